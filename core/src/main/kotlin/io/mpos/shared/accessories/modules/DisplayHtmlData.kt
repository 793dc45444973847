package io.mpos.shared.accessories.modules

/**
 * Text for a styled screen: its lines (header, message, the card technologies), the page type, and a footer.
 */
class DisplayHtmlData private constructor(val text: Array<String>?, val htmlType: DisplayHtmlDataType, val footerText: String) {

    class Builder(private val text: Array<String>?, private val htmlType: DisplayHtmlDataType, private val footerText: String = "") {
        fun build() = DisplayHtmlData(text, htmlType, footerText)
    }
}
