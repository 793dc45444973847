/*
 * After online authorisation, sends the issuer's reply data to the accessory as a single
 * IssuerScriptCommand. start() takes the ARPC TLV items from the transaction's payment details. It
 * picks out the authorisation response code, the issuer authentication data and both issuer script
 * templates, and adds a flag that says whether the transaction is still PENDING. The listener gets
 * success as soon as the frame is sent. handledMessages() is empty, so resolveMessage never wraps
 * anything and accepts() is always false for this handler.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.IssuerScriptCommand;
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

import java.util.Arrays;

public class EmvContinueAfterOnlineChainHandler extends AbstractMiuraChainHandler {

    /**
     * Read when start() runs, for its payment details and its status.
     */
    private final DefaultTransaction transaction;

    public EmvContinueAfterOnlineChainHandler(final MiuraPaymentAccessory accessory,
                                              final ChainHandlerCallback listener,
                                              final DefaultTransaction transaction) {
        super(accessory, listener);
        this.transaction = transaction;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[0];
    }

    /**
     * Empty because no response is ever wrapped for this handler.
     */
    @Override
    public void handleResponse(MiuraResponse response) {
        // nothing to do here
    }

    @Override
    public void start() {
        sendContinueAfterOnline();
    }

    /**
     * The payment details must be a DefaultPaymentDetails; otherwise the cast throws
     * ClassCastException before anything is sent.
     */
    private void sendContinueAfterOnline() {
        // now we send the ARPC info to the Miura as an IssuerScript command
        // retrieve the ARPC info from online auth reply

        TlvObject[] arpc = new PaymentDetailsIccWrapper(
                (DefaultPaymentDetails)transaction.getPaymentDetails()).getDataArpc();

        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "arpc=" + Arrays.toString(arpc));
        Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "print: " + TLVHelper.prettyPrint(arpc));

        TagAuthorisationResponseCode authTag = null;
        // Each tag is optional. Only the first match in the ARPC items is used, and a tag that is
        // not found stays null and is passed to the command as null.
        PrimitiveTlv t1 = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, arpc);
        if (t1 != null) {
            authTag = TagAuthorisationResponseCode.wrap(t1);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authTag=" + authTag);
        }

        TagIssuerAuthenticationData authData = null;
        PrimitiveTlv t2 = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, arpc);
        if (t2 != null) {
            authData = TagIssuerAuthenticationData.wrap(t2);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "authData=" + authData);
        }

        TagIssuerScriptTemplate1 scriptTag1 = null;
        TlvObject t3 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, arpc);
        // A script template is used only when the item found is constructed; a primitive item with
        // the same tag is skipped, leaving null.
        if (t3 != null && t3.isConstructed()) {
            scriptTag1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) t3);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script1=" + scriptTag1);
        }

        TagIssuerScriptTemplate2 scriptTag2 = null;
        TlvObject t4 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, arpc);
        if (t4 != null && t4.isConstructed()) {
            scriptTag2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) t4);
            Log.t("MiuraEmvContinueAfterOnlineTransactionChainHandler", "script2=" + scriptTag2);
        }

        // Any status other than PENDING sends validAuth as false.
        boolean validAuth = transaction.getStatus() == TransactionStatus.PENDING;

        IssuerScriptCommand command = new IssuerScriptCommand(validAuth, authTag, scriptTag1, scriptTag2, authData);
        CommandBlockFrame frame = command.toFrame();

        accessory.sendData(frame.serialize());

        // Success is reported right after sendData, without waiting for any reply from the
        // accessory.
        if(listener != null) {
            listener.onSuccess(this);
        }
    }

    @Override
    public void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onError(this, error);
        }
    }
}
