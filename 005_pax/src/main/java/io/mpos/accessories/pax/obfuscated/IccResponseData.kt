package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper

/**
 * The host's answer to an online transaction, from its ARPC data: the authorisation response code (8A, as text),
 * the issuer authentication data (91) and the issuer scripts (71, 72), in hex; null what the answer lacks.
 */
class IccResponseData(transaction: DefaultTransaction) {
    private val arpc: Array<TlvObject> = PaymentDetailsIccWrapper(transaction.paymentDetails).dataArpc ?: emptyArray()

    private fun find(tag: Int) = TLVHelper.findFirstItemInArray(ByteHelper.intToStrippedByteArray(tag), arpc)

    val authResponseCode: String?
        get() = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x8A), arpc)?.let { String(it.value, Charsets.US_ASCII) }

    val authData: String?
        get() = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x91), arpc)?.let { ByteHelper.toHexShortString(it.value) }

    val script1: String?
        get() = find(0x71)?.let { ByteHelper.toHexShortString(it.serialize()) }

    val script2: String?
        get() = find(0x72)?.let { ByteHelper.toHexShortString(it.serialize()) }
}
