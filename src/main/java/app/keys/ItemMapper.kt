/*
 * Maps items one at a time through mapItem and drops any item for which it returns null. mapAll
 * keeps input order, returns an empty list for empty input, and is reused for event filtering.
 */
package app.keys

internal interface ItemMapper : EventPlugin {

    fun mapItem(item: Item): Item?

    override fun filterEvents(events: Iterable<Event>): Iterable<Event> = mapAll(events)

    fun mapAll(items: Iterable<Item>): List<Item> {
        val list = ArrayList<Item>()

        items.forEach {
            val mapped: Item? = mapItem(it)
            if (mapped != null) {
                list.add(mapped)
            }
        }

        return list
    }

}
