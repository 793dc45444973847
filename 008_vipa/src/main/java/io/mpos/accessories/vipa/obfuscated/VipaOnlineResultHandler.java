/*
 * Sends the terminal the final transaction command, built from the issuer response stored in the
 * transaction's payment details. start parses the ARPC data once and then branches on the online
 * flag. Offline, it sends either a default command or one built from the ARPC item. Online, it
 * also parses issuer scripts and sends one command with the approval decision, the ARPC, the
 * authorization data and both scripts. The module expects no responses and ignores all callbacks.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Collection;
import java.util.Collections;

public final class VipaOnlineResultHandler implements VipaCommandModule {
    private IssuerAuthDataParser iccDataExtractor;
    private DefaultTransaction transaction;
    private VipaAccessoryIo accessoryIo;
    /**
     * Chooses between the offline and online command paths. It is set only in the constructor.
     */
    private boolean online;

    public VipaOnlineResultHandler(IssuerAuthDataParser iccDataExtractor, DefaultTransaction transaction, VipaAccessoryIo accessoryIo, boolean online) {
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
        IssuerAuthDataParser.IssuerScriptData scriptData;
        PaymentDetailsIccWrapper wrapper;
        // Parsed before the branch, so both paths read the payment details, which must be a
        // DefaultPaymentDetails or the cast throws.
        TlvObject[] dataArpc = (wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)this.transaction.getPaymentDetails())).getDataArpc();
        IssuerAuthDataParser iccDataExtractor = this.iccDataExtractor;
        IssuerAuthDataParser.ArpcResult arpcResult = IssuerAuthDataParser.parseArpcResponse(dataArpc);
        if (!this.online) {
            PrimitiveTlv tlv = arpcResult.getArpc();
            // With no ARPC item offline, the default command is sent instead of one built from the
            // item.
            if (tlv == null) {
                this.accessoryIo.send(TransactionCommand.createDefault());
                return;
            }
            this.accessoryIo.send(TransactionCommand.fromTlv(tlv));
            return;
        } else {
            iccDataExtractor = this.iccDataExtractor;
            // Issuer scripts are parsed only on the online path. The offline commands do not carry
            // them.
            scriptData = IssuerAuthDataParser.parseIssuerScripts(dataArpc);
            boolean approved;
            // Only APPROVED, PENDING and ACCEPTED count as approved. All other statuses, and any
            // status not listed, fall to the default as not approved. For example, a DECLINED
            // transaction sends approved set to false, together with whatever ARPC and scripts
            // were parsed.
            switch (this.transaction.getStatus()) {
                case APPROVED:
                case PENDING:
                case ACCEPTED:
                    approved = true;
                    break;
                case ABORTED:
                case DECLINED:
                case ERROR:
                case INCONCLUSIVE:
                case INITIALIZED:
                case UNKNOWN:
                default:
                    approved = false;
                    break;
            }
            // The approval flag, ARPC, authorization data and the two scripts reach the terminal
            // together in this single command.
            this.accessoryIo.send(TransactionCommand.fromDecision(approved, arpcResult.getArpc(), scriptData.getAuthData(), scriptData.getScript1(), scriptData.getScript2()));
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
