/*
 * Builds the online-transaction message that passes the host's authorisation result back to the
 * device. The ARPC items are read from the transaction's payment details. A one-byte result flag
 * is added first, then the response code is copied unchanged. Issuer authentication data and both
 * issuer script templates are each nested under a device-specific tag. getTlvBytes serializes the
 * container, and buildCommand sends that as the message body.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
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

public class OnlineTransactionCommand extends BaseCommand {

    /**
     * Device tags for the online result flag and for the three issuer items; the response code
     * keeps its own EMV tag.
     */
    private final static byte[] onlineResultTag = new byte[] { (byte)0xdf, 0x50 };
    private final static byte[] issuerAuthTag = new byte[] { (byte)0xdf, 0x52 };
    private final static byte[] issuerScriptTemplate1Tag = new byte[] { (byte)0xdf, 0x53 };
    private final static byte[] issuerScriptTemplate2Tag = new byte[] { (byte)0xdf, 0x54 };

    /**
     * Read again on every build, so the status and payment details present at build time decide
     * the payload.
     */
    private final DefaultTransaction transaction;

    public OnlineTransactionCommand(final DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Builds the container again on every call, and the clone hands the caller an array of its
     * own.
     */
    public byte[] getTlvBytes() {
        return buildResponseTlv().serialize().clone();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_ONLINE_TRANSACTION.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(getTlvBytes());
    }

    private ConstructedTlv buildResponseTlv() {
        ConstructedTlv responseTlv = new ConstructedTlv(
                new byte[] { TagType.TLV.getCode() }
        );
        // The payment details must be a DefaultPaymentDetails, otherwise the cast throws
        // ClassCastException; every lookup below searches this ARPC array.
        final TlvObject[] dataArpc = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataArpc();

        // The flag is 1 only when the status is PENDING; any other status, null included, gives 0.
        PrimitiveTlv onlineResultItem = new PrimitiveTlv(
                onlineResultTag,
                new byte[] { (TransactionStatus.PENDING.equals(transaction.getStatus()) ? (byte)1 : 0) }
        );
        responseTlv.addItems(new TlvObject[] { onlineResultItem });

        // The response code is added as found, keeping its original tag and encoding; if it is
        // missing, nothing is added.
        TlvObject authorisationResponseCode = TLVHelper.findFirstItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpc);
        if (authorisationResponseCode != null) {
            responseTlv.addItems(new TlvObject[] { authorisationResponseCode });
            Log.d(
                    "VerifoneE105EMVContinueOnlineTransactionCommand",
                    "auth response code=" + ByteHelper.toHexShortString(authorisationResponseCode.serialize())
            );
        }
        // The serialized issuer item becomes the value of a new DF52 item, so the device receives
        // it under its own tag.
        TlvObject issuerAuthenticationData = TLVHelper.findFirstItemInArray(TagIssuerAuthenticationData.TAG_BYTES, dataArpc);
        if (issuerAuthenticationData != null) {
            responseTlv.addItems(new TlvObject[] { new PrimitiveTlv(
                    issuerAuthTag,
                    issuerAuthenticationData.serialize()
            ) });
            Log.d(
                    "VerifoneE105EMVContinueOnlineTransactionCommand",
                    "issuer auth data=" + ByteHelper.toHexShortString(issuerAuthenticationData.serialize())
            );
        }
        // Nested the same way under DF53, and skipped if the item is absent.
        TlvObject issuerScriptTemplate1 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, dataArpc);
        if (issuerScriptTemplate1 != null) {
            responseTlv.addItems(new TlvObject[] { new PrimitiveTlv(
                    issuerScriptTemplate1Tag,
                    issuerScriptTemplate1.serialize()
            ) });
            Log.d(
                    "VerifoneE105EMVContinueOnlineTransactionCommand",
                    "issuer script template 1=" + ByteHelper.toHexShortString(issuerScriptTemplate1.serialize())
            );
        }
        // Nested the same way under DF54, and skipped if the item is absent.
        TlvObject issuerScriptTemplate2 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, dataArpc);
        if (issuerScriptTemplate2 != null) {
            responseTlv.addItems(new TlvObject[] { new PrimitiveTlv(
                    issuerScriptTemplate2Tag,
                    issuerScriptTemplate2.serialize()
            ) });
            Log.d(
                    "VerifoneE105EMVContinueOnlineTransactionCommand",
                    "issuer script template 2=" + ByteHelper.toHexShortString(issuerScriptTemplate2.serialize())
            );
        }
        // Items appear in this order: result flag, response code, issuer auth data, template 1,
        // template 2, with any missing item left out.
        return responseTlv;
    }
}
