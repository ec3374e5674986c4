/*
 * Records an IDENTIFY event with one entry, the subscriber id.
 */
package app.keys

class IdentifyEvent(subscriberId: Int) : Event(Type.IDENTIFY, "subscriberId" to subscriberId)
