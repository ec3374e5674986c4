/*
 * List-kind parameters pairing the items and label with decoded keys, plus a static decoded string
 * constant.
 */
package app.keys

class ReaderParams(items: List<String>, label: String) : BaseParams(
    ParamKind.LIST,
    StringDecoder.decodeString("", '4', '\u0003') to items,
    StringDecoder.decodeString("", 'a', '\u0004') to label
) {
    companion object {
        @JvmField
        val EMPTY_TEXT: String = StringDecoder.decodeWithKey("", '\b', '\u00f9', '\u0001')
    }
}
