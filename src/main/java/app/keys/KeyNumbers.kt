/*
 * A metric event whose numbers map holds one fixed key name with the value 1.
 */
package app.keys

class KeyNumbers(): NumericEvent(Event.Type.METRIC) {
    companion object {
        val keyName = StringDecoder.decodeWithKey("", '\u00a5', '{', '\u0003')
    }

    override val numbers: Map<String, Number>
        get() = mapOf(keyName to 1)
}
