/*
 * A TaskResult whose outcome is fixed by the flag it is made with.
 */
package app.keys

class SimpleResult(override val isSuccess: Boolean) : TaskResult
