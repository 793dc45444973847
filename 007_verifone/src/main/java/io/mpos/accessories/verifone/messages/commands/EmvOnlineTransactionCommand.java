/*
 * Builds the EMV online-transaction message that carries the authorisation response data back.
 * buildTlv reads the payment details of the transaction and takes its ARPC items. From these it
 * assembles a TLV container: a status item first, then whichever of the response code, issuer
 * authentication data and the two issuer script templates are present. getPayload serializes that
 * container, and toBytes sends it as the payload of the IJack EMV_ONLINE_TRANSACTION message. The
 * container is rebuilt on every call, so it reflects the status and details of the transaction at
 * the time it is sent.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionStatus;

public class EmvOnlineTransactionCommand extends VerifoneCommand {

    private static final byte[] statusTag = { (byte) 0xdf, 0x50 };

    private static final byte[] issuerAuthTag = { (byte) 0xdf, 0x52 };

    private static final byte[] issuerScriptTag1 = { (byte) 0xdf, 0x53 };

    private static final byte[] issuerScriptTag2 = { (byte) 0xdf, 0x54 };

    private final DefaultTransaction transaction;

    public EmvOnlineTransactionCommand(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    public byte[] getPayload() {
        return buildTlv().serialize().clone();
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_ONLINE_TRANSACTION.getCommandMessage();
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(getPayload());
    }

    private ConstructedTlv buildTlv() {
        ConstructedTlv data = new ConstructedTlv(
                new byte[]{ DataObjectType.TLV.getValue() });

        // The cast requires the payment details to be a DefaultPaymentDetails; any other type
        // throws ClassCastException.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();

        TlvObject[] reponseTlvs = new PaymentDetailsIccWrapper(paymentDetails).getDataArpc();

        // The status byte is 0x01 only when the transaction is still PENDING. Every other status,
        // including null, gives 0x00.
        PrimitiveTlv statusTlv = new PrimitiveTlv(statusTag, new byte[]{ TransactionStatus.PENDING.equals(this.transaction.getStatus()) ? (byte) 0x01 : (byte) 0x00 });
        data.addItems(statusTlv);

        // Auth Response Code
        TlvObject arpcResponseCodeTlv = TLVHelper.findFirstItemInArray(TagAuthorisationResponseCode.TAG_BYTES, reponseTlvs);
        // The response code item is added with its own EMV tag unchanged, while the items below
        // are re-wrapped under internal tags.
        if (arpcResponseCodeTlv != null) {
            data.addItems(arpcResponseCodeTlv);
            Log.d("VerifoneE105EMVContinueOnlineTransactionCommand", "auth response code=" + ByteHelper.toHexShortString(arpcResponseCodeTlv.serialize()));
        }

        // Issuer Auth Data
        TlvObject issuerAuthDataTlv = TLVHelper.findFirstItemInArray(TagIssuerAuthenticationData.TAG_BYTES, reponseTlvs);
        if (issuerAuthDataTlv != null) {
            // The whole serialized item, tag and length included, becomes the value of the
            // internal tag. The nested bytes therefore keep their original EMV tag inside the
            // wrapper.
            PrimitiveTlv issuerAuthDataInternalTlv = new PrimitiveTlv(issuerAuthTag, issuerAuthDataTlv.serialize());
            data.addItems(issuerAuthDataInternalTlv);
            Log.d("VerifoneE105EMVContinueOnlineTransactionCommand", "issuer auth data=" + ByteHelper.toHexShortString(issuerAuthDataTlv.serialize()));
        }

        TlvObject issuerScriptTemplate1Tlv = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, reponseTlvs);
        // Absent items are skipped. When the response carries none of these tags, the container
        // holds only the status item, or the status and the response code.
        if (issuerScriptTemplate1Tlv != null) {
            PrimitiveTlv issuerScriptTemplate1InternalTlv = new PrimitiveTlv(issuerScriptTag1, issuerScriptTemplate1Tlv.serialize());
            data.addItems(issuerScriptTemplate1InternalTlv);
            Log.d("VerifoneE105EMVContinueOnlineTransactionCommand", "issuer script template 1=" + ByteHelper.toHexShortString(issuerScriptTemplate1Tlv.serialize()));
        }

        TlvObject issuerScriptTemplate2Tlv = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, reponseTlvs);
        if (issuerScriptTemplate2Tlv != null) {
            PrimitiveTlv issuerScriptTemplate2InternalTlv = new PrimitiveTlv(issuerScriptTag2, issuerScriptTemplate2Tlv.serialize());
            data.addItems(issuerScriptTemplate2InternalTlv);
            Log.d("VerifoneE105EMVContinueOnlineTransactionCommand", "issuer script template 2=" + ByteHelper.toHexShortString(issuerScriptTemplate2Tlv.serialize()));
        }

        return data;
    }

}
