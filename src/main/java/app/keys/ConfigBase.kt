/*
 * A Config whose values keep the given entries in their given order.
 */
package app.keys

open class ConfigBase(override val kind: Config.Kind, vararg entries: Pair<String, Any>) : Config {
    override val values: Map<String, Any> = linkedMapOf(*entries)
}
