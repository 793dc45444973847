/*
 * Builds and sends the issuer-script command that hands host response data to the accessory after
 * online authorisation, then reports completion right away. When includeArpc is set, sendRequest
 * reads the ARPC TLV list from the transaction's ICC payment details. It picks out the
 * authorisation response code, the issuer authentication data and both issuer script templates,
 * and packs them into an IssuerScriptCommand. Otherwise it sends the same command flagged false
 * with no data. No reply is awaited: getResponseClasses is empty and handleResponse ignores
 * everything, so the listener is told of completion as soon as the frame is written.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.BaseCommand;
import io.mpos.accessories.miura.messages.commands.IssuerScriptCommand;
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

public final class MiuraArpcChainHandler extends MiuraResponseHandler {

    private final DefaultTransaction transaction;

    /**
     * Chooses between sending the host data from the payment details and sending an empty
     * issuer-script command.
     */
    private boolean includeArpc;

    public MiuraArpcChainHandler(final MiuraPaymentAccessory accessory, final CompletionListener listener, final boolean includeArpc, final DefaultTransaction transaction) {
        super(accessory, listener);
        this.includeArpc = includeArpc;
        this.transaction = transaction;
    }

    @Override
    public Class[] getResponseClasses() {
        // No response types are listed, because this handler finishes as soon as its command is
        // sent.
        return new Class[0];
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        // do nothing
    }

    @Override
    public void sendRequest() {
        final CommandBlockFrame packet;
        if (includeArpc) {

            // The transaction's payment details must be a DefaultPaymentDetails, or this cast
            // throws ClassCastException.
            final PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            TlvObject[] dataArpcTlvs = iccWrapper.getDataArpc();
            final String arpcTrace = "arpc=" + Arrays.toString(dataArpcTlvs);
            final String printTrace = "print: " + TLVHelper.prettyPrint(dataArpcTlvs);

            // Each lookup returns null when its tag is absent, and the matching command argument
            // then stays null. For example, if only the response code and template 1 are present,
            // the command gets authTag and script1Data, and null for the other two.
            final PrimitiveTlv authresponsecode = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpcTlvs);
            TagAuthorisationResponseCode authTag = null;
            if (authresponsecode != null) {
                authTag = TagAuthorisationResponseCode.wrap(authresponsecode);
                final String authTagTrace = "authTag=" + authTag;
            }

            final PrimitiveTlv authData = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, dataArpcTlvs);
            TagIssuerAuthenticationData issuerAuthenticationData = null;
            if (authData != null) {
                issuerAuthenticationData = TagIssuerAuthenticationData.wrap(authData);
                final String authDataTrace = "authData=" + issuerAuthenticationData;
            }

            final TlvObject script1Tag = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, dataArpcTlvs);
            TagIssuerScriptTemplate1 script1Data = null;
            // A template is wrapped only when the found TLV is constructed; a primitive TLV
            // carrying that tag is passed on as null.
            if (script1Tag != null && script1Tag.isConstructed()) {
                script1Data = TagIssuerScriptTemplate1.wrap((ConstructedTlv) script1Tag);
                final String script1Trace = "script1=" + script1Data;
            }

            final TlvObject script2Tag = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, dataArpcTlvs);
            TagIssuerScriptTemplate2 script2DataTag = null;
            if (script2Tag != null && script2Tag.isConstructed()) {
                script2DataTag = TagIssuerScriptTemplate2.wrap((ConstructedTlv) script2Tag);
                final String script2Trace = "script2=" + script2DataTag;
            }

            // The leading true marks that host data is included, in contrast to the false,
            // all-null command in the else branch.
            final BaseCommand command = new IssuerScriptCommand(true, authTag, script1Data, script2DataTag, issuerAuthenticationData);
            packet = command.toFrame();

        } else {
            final BaseCommand command = new IssuerScriptCommand(false, null, null, null, null);
            packet = command.toFrame();
        }
        accessory.sendData(packet.serialize());

        // Completion is signalled straight after sendData, with no confirmation from the
        // accessory; the listener is optional.
        if (listener != null) {
            listener.onCompleted(this);
        }
    }

    @Override
    public void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }
}
