/*
 * Sends the issuer's online response for an EMV transaction to the accessory in a single command
 * and reports the chain complete straight after sending. It reads the ARPC TLV list from the
 * transaction's payment details and picks out the authorisation response code, the issuer
 * authentication data and both issuer script templates. Whatever was found is passed to
 * IssuerScriptCommand. No response class is declared, so canHandle always returns false and
 * processResponse never sees a reply for this chain.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.IssuerScriptCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;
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
import io.mpos.transactions.TransactionStatus;

/**
 * Sends the online result (ARPC data and issuer scripts) of the transaction to the accessory
 * and completes right away without waiting for a response.
 */
public class EmvContinueChainHandler extends AbstractMiuraChainHandler {

    private final DefaultTransaction transaction;

    public EmvContinueChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener, DefaultTransaction transaction) {
        super(accessory, listener);
        this.transaction = transaction;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                // no response
        };
    }

    @Override
    public void processResponse(MiuraResponse response) {
        // ignored
    }

    @Override
    public void start() {
        sendOnlineResult();
    }

    private void sendOnlineResult() {

        // The cast requires the payment details to be a DefaultPaymentDetails; any other type
        // throws ClassCastException here.
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());

        TlvObject[] arpc = iccWrapper.getDataArpc();
        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "arpc=" + arpc);
        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "print: " + TLVHelper.prettyPrint(arpc));

        // find tags
        TagAuthorisationResponseCode authResponseCode = null;
        {
            PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, arpc);
            if (tlv != null) {
                authResponseCode = TagAuthorisationResponseCode.wrap(tlv);
                Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authTag=" + authResponseCode);
            }
        }

        TagIssuerAuthenticationData authData = null;
        {
            PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, arpc);
            if (tlv != null) {
                authData = TagIssuerAuthenticationData.wrap(tlv);
                Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authData=" + authData);
            }
        }

        TagIssuerScriptTemplate1 scriptTemplate1 = null;
        {
            // Script templates are searched as any TLV and only wrapped when constructed, so a
            // primitive item with the same tag is treated as absent.
            TlvObject tlv = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, arpc);
            if (tlv != null && tlv.isConstructed()) {
                scriptTemplate1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) tlv);
                Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script1=" + scriptTemplate1);
            }
        }

        TagIssuerScriptTemplate2 scriptTemplate2 = null;
        {
            TlvObject tlv = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, arpc);
            if (tlv != null && tlv.isConstructed()) {
                scriptTemplate2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) tlv);
                Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script2=" + scriptTemplate2);
            }
        }

        // A transaction still in PENDING status sets the command's usePinService flag; any other
        // status clears it.
        boolean usePinService = transaction.getStatus() == TransactionStatus.PENDING;

        IssuerScriptCommand command = new IssuerScriptCommand(usePinService, authResponseCode, scriptTemplate1, scriptTemplate2, authData);
        accessory.sendData(command.toMessage().serialize());

        // Completion is signalled right after sending, without waiting for the accessory to
        // confirm.
        if (listener != null) {
            listener.onChainCompleted(this);
        }
    }


    @Override
    public void notifyError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

}
