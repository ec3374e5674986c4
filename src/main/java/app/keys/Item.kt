/*
 * Item is another name for Event, so the two are the same type.
 */
package app.keys

typealias Item = Event
