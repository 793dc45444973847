/*
 * Sends the transaction result to the Miura accessory and reports success right away. For an
 * approved transaction, it reads the ARPC TLV array from the payment details and picks out the
 * authorisation response code, the issuer authentication data and issuer script templates 1 and 2.
 * Each of these is optional and passed as null when absent. A declined result sends false with all
 * four fields null. Because getResponseClasses is empty, no response ever matches, so the listener
 * is notified only from start.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.TransactionResultCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;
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

import java.util.Arrays;

/**
 * {@link IssuerScriptHandler} sends the transaction result to the accessory
 * <p/>
 * When approved, the issuer data (authorisation response code, authentication data and scripts) is taken from the arpc data of the transaction.
 */
public final class IssuerScriptHandler extends AbstractMiuraHandler {

    /**
     * The transaction supplies the payment details, from which the ARPC data is read.
     */
    private final DefaultTransaction transaction;

    /**
     * Set once in the constructor; it selects the approved or the declined form of the result
     * command.
     */
    private boolean approved;

    public IssuerScriptHandler(MiuraPaymentAccessory accessory, ResultListener listener,
                               boolean approved, DefaultTransaction transaction) {
        super(accessory, listener);
        this.approved = approved;
        this.transaction = transaction;
    }

    @Override
    public final Class[] getResponseClasses() {
        // An empty list makes wrapResponse return null for every response, so matchesResponse is
        // false for all responses and processResponse is never reached through matching.
        return new Class[]{};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        //do nothing
    }

    @Override
    public final void start() {
        final TransactionResultCommand command;
        if (approved) {
            // Casts the payment details to DefaultPaymentDetails, so other implementations would
            // throw ClassCastException here.
            final PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            final TlvObject[] arpc = wrapper.getDataArpc();
            new StringBuilder().append("arpc=").append(Arrays.toString(arpc));
            new StringBuilder().append("print: ").append(TLVHelper.prettyPrint(arpc));

            TagAuthorisationResponseCode authTag = null;
            TagIssuerAuthenticationData authData = null;

            // Takes the first primitive item with the tag; when it is not found, authTag stays
            // null and the command carries no response code.
            final PrimitiveTlv arc = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, arpc);
            if (arc != null) {
                authTag = TagAuthorisationResponseCode.wrap(arc);
                new StringBuilder().append("authTag=").append(authTag);
            }

            final PrimitiveTlv issuerAuthData = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, arpc);
            if (issuerAuthData != null) {
                authData = TagIssuerAuthenticationData.wrap(issuerAuthData);
                new StringBuilder().append("authData=").append(authData);
            }

            TagIssuerScriptTemplate1 scriptTemplate1 = null;
            TagIssuerScriptTemplate2 scriptTemplate2 = null;

            // Only a constructed TLV is wrapped as a script template; a primitive item with the
            // same tag is ignored, leaving the template null.
            final TlvObject templateTlv1 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, arpc);
            if (templateTlv1 != null && templateTlv1.isConstructed()) {
                scriptTemplate1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) templateTlv1);
                new StringBuilder().append("script1=").append(scriptTemplate1);
            }

            final TlvObject templateTlv2 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, arpc);
            if (templateTlv2 != null && templateTlv2.isConstructed()) {
                scriptTemplate2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) templateTlv2);
                new StringBuilder().append("script2=").append(scriptTemplate2);
            }

            command = new TransactionResultCommand(true, authTag, scriptTemplate1, scriptTemplate2, authData);
        } else {
            command = new TransactionResultCommand(false, null, null, null, null);
        }

        // Success is reported immediately after sending, without waiting for any reply from the
        // accessory.
        accessory.sendData(command.toFrame().serialize());
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    /**
     * Public here, unlike the protected onError in the other handlers, so outside callers can
     * route errors to this handler's listener.
     */
    @Override
    public final void onError(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
