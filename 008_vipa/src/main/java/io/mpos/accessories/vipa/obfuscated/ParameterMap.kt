package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.util.parseLocale
import java.util.Locale

class ParameterMap @JvmOverloads constructor(bytes: ByteArray = ByteArray(0)) {

    /**
     * Holds only keys that match a VipaFeature name. Each flag below is true only for the exact
     * value "1"; missing or other values read as false.
     */
    private val values: Map<VipaFeature, String>

    init {
        // Bytes are decoded with the platform default charset. An empty array gives an empty map,
        // so every flag is false and no locales are listed.
        val stringParameterMap = PropertiesParser.parse(String(bytes))
        // Unknown keys in the parsed properties are discarded.
        values = VipaFeature.getAll()
            .mapNotNull { feature ->
                stringParameterMap[feature.name]?.let {
                    feature to it
                }
            }
            .associate { it }
    }

    /**
     * @return true if the online PIN is part of the EMV transaction. False otherwise
     */
    val isOnlinePinPartOfEmvTrans: Boolean
        get() = values[VipaFeature.ONLINE_PIN_PART_OF_EMV_TRANS] == "1"

    /**
     * @return true if the full refund transaction flag is set. False otherwise
     */
    val isPwFullRefundTransaction: Boolean
        get() = values[VipaFeature.PW_FULL_REFUND_TRANSACTION] == "1"

    /**
     * @return true if the application selection is displayed externally. False otherwise
     */
    val isAppSelDispExternal: Boolean
        get() = values[VipaFeature.APP_SEL_DISP_EXTERNAL] == "1"

    /**
     * Comma-separated list. Entries for which parseLocale returns null are skipped, and a missing
     * value gives an empty list.
     */
    val pwSupportedLocales: List<Locale>
        get() = values[VipaFeature.PW_SUPPORTED_LANGUAGES_LIST]
            ?.split(",")
            ?.mapNotNull { parseLocale(it) }
            ?: emptyList()
}
