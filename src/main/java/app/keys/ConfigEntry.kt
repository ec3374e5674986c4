package app.keys

class ConfigEntry(value: List<String>) : ConfigBase(
    Config.Kind.LIST,
    StringDecoder.decodeWithKey("", '\u00fd', '\u00f7', '\u0000') to value
)
{
    companion object
    {
        @JvmField
        val TYPE: String = StringDecoder.decode("", '\u00cc', '\u0000')
    }
}
