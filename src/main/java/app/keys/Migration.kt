/*
 * One migration step whose outcome is given as a TaskResult.
 */
package app.keys

interface Migration {
    fun migrate(): TaskResult
}
