/*
 * An analytics event of type COMPLETE that carries no properties.
 */
package app.keys

class CompleteEvent : Event(Type.COMPLETE)
