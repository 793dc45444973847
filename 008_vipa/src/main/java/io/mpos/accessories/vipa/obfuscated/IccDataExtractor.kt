/*
 * Copies card data from a flat list of TLV items onto an IccInformation: SRED data and its key
 * serial number as strings, plus a masked track 2 and masked account number. Only the first item
 * with each tag is used, and a missing tag leaves its field unchanged.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.provider.CardHelper
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.mpivipa.TagMpiVipaTrack2

object IccDataExtractor {
    @JvmStatic
    fun applyCardData(iccInfo: IccInformation, tlvItems: List<TlvObject>) {
        val sredData = TLVHelper.findFirstPrimitiveItemInArray(SredDataTlv.TAG_BYTES, tlvItems)
        if (sredData != null) {
            iccInfo.sredData = SredDataTlv.fromPrimitive(sredData).valueAsString
        }

        val sredKsn = TLVHelper.findFirstPrimitiveItemInArray(SredKeySerialNumberTlv.TAG_BYTES, tlvItems)
        if (sredKsn != null) {
            iccInfo.sredKSN = SredKeySerialNumberTlv.fromPrimitive(sredKsn).valueAsString
        }

        val track2 = TLVHelper.findFirstPrimitiveItemInArray(MagstripeTrack2.tag, tlvItems)
        if (track2 != null) {
            val track2String = MagstripeTrack2.fromTlv(track2).valueAsString!!
            applyTrack2Data(track2String, iccInfo)
        }

        // When both track 2 tags are present, this one runs second, so its masked track 2
        // overwrites the first. The account number from the first tag stays, because
        // applyTrack2Data sets it only while it is null.
        val track2Vipa = TLVHelper.findFirstPrimitiveItemInArray(TagMpiVipaTrack2.TAG_BYTES, tlvItems)
        if (track2Vipa != null) {
            val track2String = TagMpiVipaTrack2.wrap(track2Vipa).valueAsString!!
            applyTrack2Data(track2String, iccInfo)
        }
    }

    private fun applyTrack2Data(track2: String, iccInfo: IccInformation) {
        iccInfo.maskedTrack2 = CardHelper.maskTrack2Data(track2)
        if (iccInfo.maskedAccountNumber == null) {
            val accountNumber = CardHelper.parseAccountNumberFromTrack2(track2)
            iccInfo.maskedAccountNumber = CardHelper.maskAccountNumber(accountNumber)
        }
    }
}
