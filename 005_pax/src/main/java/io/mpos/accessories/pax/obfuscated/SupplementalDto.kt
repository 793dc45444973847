/*
 * Serializable settings object holding maps of contact verification overrides, contactless CVM
 * overrides and customization strings. Each map defaults to empty, so absent fields decode as
 * empty maps. Fixed serial names keep the encoded type names stable.
 */
package io.mpos.accessories.pax.obfuscated

import com.visa.utils.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.mpos.accessories.pax.dto.SupplementalDto")
internal data class SupplementalDto(
    private val contactCapabilitiesOverride: Map<String, CardHolderVerificationMethod> = mapOf(),
    val contactlessCvmOverrides: Map<String, CvmOverride> = mapOf(),
    val customization: Map<String, String> = mapOf(),

    ) {
    enum class CardHolderVerificationMethod {
        PIN_ONLINE,
        PIN_OFFLINE_PLAINTEXT,
        PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE,
        PIN_OFFLINE_ENCIPHERED,
        PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE,
        SIGNATURE,
        CUSTOMER_DEVICE,
        NO_CVM;
    }

    /**
     * maxValue goes through BigDecimalSerializer because kotlinx has no built-in BigDecimal
     * serializer. The overrides map replaces one verification method with another.
     */
    @Serializable
    @SerialName("io.mpos.accessories.pax.dto.SupplementalDto.CvmOverride")
    internal data class CvmOverride(
        @Serializable(with = BigDecimalSerializer::class)
        val maxValue: BigDecimal,
        val overrides: Map<CardHolderVerificationMethod, CardHolderVerificationMethod>,
    )

    companion object {
    }
}
