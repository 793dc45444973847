/*
 * Sends the terminal its decision after the authorization step as one VipaDecisionCommand.
 * Offline, it sends a plain approval. Online, it reads the issuer response data from the
 * transaction's payment details and passes the ARPC item on. The module expects no responses and
 * ignores all callbacks, so nothing is reported back from here.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Collection;
import java.util.Collections;

public final class VipaOnlineArpcHandler implements VipaCommandModule {
    private IssuerAuthDataParser iccDataExtractor;
    private DefaultTransaction transaction;
    private VipaAccessoryIo accessoryIo;
    /**
     * Fixed at construction, and the only thing that chooses between the two kinds of decision.
     */
    private boolean online;

    public VipaOnlineArpcHandler(IssuerAuthDataParser iccDataExtractor, DefaultTransaction transaction, VipaAccessoryIo accessoryIo, boolean online) {
        this.iccDataExtractor = iccDataExtractor;
        this.transaction = transaction;
        this.accessoryIo = accessoryIo;
        this.online = online;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.emptyList();
    }

    @Override
    public final void start() {
        // Offline, the transaction's payment details are never read.
        if (!this.online) {
            this.accessoryIo.send(VipaDecisionCommand.createApproved());
            return;
        } else {
            VipaDecisionCommand decision;
            PaymentDetailsIccWrapper wrapper;
            // The payment details must be a DefaultPaymentDetails, or this cast throws
            // ClassCastException.
            TlvObject[] dataArpc = (wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)this.transaction.getPaymentDetails())).getDataArpc();
            IssuerAuthDataParser iccDataExtractor = this.iccDataExtractor;
            IssuerAuthDataParser.ArpcResult arpcResult;
            // Only the ARPC item of the parsed result goes into the decision command.
            decision = VipaDecisionCommand.withItem((arpcResult = IssuerAuthDataParser.parseArpcResponse(dataArpc)).getArpc());
            accessoryIo.send(decision);
        }
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        return;
    }

    @Override
    public final void handleError(VipaResponse response) {
        return;
    }

    @Override
    public final void onFailure(MposError error) {
        return;
    }
}
