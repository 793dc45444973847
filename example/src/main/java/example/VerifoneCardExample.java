/*
 * Runs one card job on a Verifone E105 accessory that is already connected, as a chain of
 * asynchronous callbacks where each listener starts the next step. Every job begins with
 * detectCard, and the listener from detectListener runs a follow-up Runnable once a card is seen:
 * waiting for removal, starting a transaction or requesting a PIN. The transaction jobs also
 * install a workflow interaction that answers application selection, and transactionListener
 * reacts to each transaction stage, feeding a host response back at online authorisation. All
 * paths report through the shared future done, while a bus subscriber prints display and key
 * events the whole time.
 */
package example;

import com.squareup.otto.Subscribe;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.transactions.TransactionAction;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The Verifone E105 card jobs, on an accessory that VerifoneExample has connected to the E105 stand-in. What the card
 * and the cardholder do comes from the stand-in's settings (card.type, card.apps, card.decision, card.cvm, pin,
 * pin.entry, key).
 * <pre>
 * detect-card                             waits for a chip or a swipe (masked PAN, SRED track 2 and its KSN)
 * remove-card                             detects the chip, then waits until it is taken out
 * transaction AMOUNT CURRENCY [OPTION]    EMV chip transaction: the application (chosen through the workflow, by
 *                                         the OPTION's number if the card offers several), the card's PIN progress,
 *                                         online authorisation that the host approves (or declines with OPTION
 *                                         decline), then the card taken out; OPTION identify stops at the card read
 * abort AMOUNT CURRENCY                   starts a chip transaction and aborts it when it asks to go online
 * pin AMOUNT CURRENCY                     online PIN for a swiped card: PIN block and KSN, digit progress on the bus
 * </pre>
 */
final class VerifoneCardExample {

    private VerifoneCardExample() {
    }

    /**
     * args[0] picks the job. run only starts the job and returns; the outcome reaches the caller
     * later through done, from the callbacks.
     */
    static void run(VerifoneE105PaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        AbstractCardProcessingModule cards = accessory.getCardProcessingModule();
        // The anonymous subscriber stays registered for the rest of the run, so every display
        // update, such as the PIN digit count during PIN entry, and every key press is printed
        // alongside the listener output.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void displayed(AccessoryDisplayedTextUpdateBusEvent event) {
                PinInformation pin = event.getPinDisplayUpdateSupport().getPinInformation();
                System.out.println("display " + event.getType() + ": " + pin.getStatus() + " " + pin.getPinDigits() + " digits");
            }

            @Subscribe
            public void key(AccessoryKeyPressedBusEvent event) {
                System.out.println("key: " + event.getKeyEvent());
            }
        });
        switch (args[0]) {
            case "detect-card":
                cards.detectCard(detectListener(done, null));
                break;
            case "remove-card":
                // The removal wait is passed as the follow-up, so it starts only after a chip has
                // been detected.
                cards.detectCard(detectListener(done, () -> MiuraCardExample.awaitRemoval(cards, done)));
                break;
            case "transaction":
            case "abort": {
                DefaultTransaction transaction = MiuraCardExample.transaction(args);
                // Missing fourth argument becomes the empty string, so the later equals checks on
                // option never see null.
                String option = args.length > 3 ? args[3] : "";
                // Worked example: option "2" gives index 1, the second application offered;
                // "decline", "identify" or no option give index 0; "0" gives index -1, which makes
                // get throw and ends the run below.
                int index = option.matches("\\d+") ? Integer.parseInt(option) - 1 : 0;
                // Installed before detectCard so it is in place when the transaction asks for
                // application selection. The support object is cast to the application-selection
                // type, so any other workflow action would throw ClassCastException here.
                accessory.setWorkflowInteraction((action, support) -> {
                    List<ApplicationInformation> offered = ((DefaultApplicationSelectionTransactionActionSupport) support).getApplications();
                    ApplicationInformation chosen;
                    try {
                        chosen = offered.get(index);
                    } catch (IndexOutOfBoundsException e) { // no application of that number: the run ends with the error
                        done.completeExceptionally(e);
                        return;
                    }
                    System.out.println("workflow " + action + ": " + names(offered) + " -> " + chosen.getApplicationName());
                    // Answers the pending APPLICATION_SELECTION action with the chosen
                    // application, which lets the transaction go on.
                    accessory.getInteractionModule().continueWithAction(TransactionAction.APPLICATION_SELECTION,
                            new TransactionActionApplicationSelectionResponse(chosen));
                });
                // The transaction starts only once detection succeeds; the abort flag is true only
                // for the job named abort, and option is passed on unchanged.
                cards.detectCard(detectListener(done, () -> cards.startTransaction(transaction,
                        transactionListener(accessory, done, args[0].equals("abort"), option), 1)));
                break;
            }
            case "pin": {
                DefaultTransaction transaction = MiuraCardExample.transaction(args);
                cards.detectCard(detectListener(done, () -> cards.requestPIN(transaction, MiuraCardExample.pinListener(done))));
                break;
            }
            default:
                // The exception leaves run before done is awaited, so the caller gets it directly.
                throw new IllegalArgumentException("unknown verifone job: " + String.join(" ", args));
        }
    }

    /**
     * Overrides the stages of MiuraCardExample.PrintingTransactionListener that this job drives.
     * option is compared as an exact string: "identify" stops after the card read and "decline"
     * makes the host decline; any other value, including a number, approves.
     */
    static CardProcessingStartTransactionListener transactionListener(VerifoneE105PaymentAccessory accessory, CompletableFuture<Object> done,
                                                                      boolean abort, String option) {
        AbstractCardProcessingModule cards = accessory.getCardProcessingModule();
        return new MiuraCardExample.PrintingTransactionListener(done) {
            @Override
            public void appSelection(Accessory a, DefaultTransaction transaction, List<ApplicationInformation> applications) {
                System.out.println("appSelection: " + names(applications));
                // The selection is requested through the interaction module, and its answer is fed
                // back with continueTransactionWithAppSelection. Success only prints, because the
                // transaction carries on through the later callbacks; failure is reported through
                // done.
                accessory.getInteractionModule().requestApplicationSelection(applications, new String[]{"Select application"},
                        (Accessory source, List<ApplicationInformation> offered, ApplicationInformation chosen) ->
                                cards.continueTransactionWithAppSelection(transaction, chosen, new GenericOperationSuccessFailureListener() {
                                    @Override
                                    public void onOperationSuccess(Object source, Object result) {
                                        System.out.println("continueTransactionWithAppSelection: success " + chosen.getApplicationName());
                                    }

                                    @Override
                                    public void onOperationFailure(Object source, MposError error) {
                                        MiuraCardExample.print(done, "continueTransactionWithAppSelection: failure " + error);
                                    }
                                }));
            }

            @Override
            public void pinUpdate(Accessory a, DefaultTransaction transaction, PinInformation pin) {
                System.out.println("pinUpdate: " + pin.getStatus() + " " + pin.getPinDigits() + " digits");
            }

            @Override
            public boolean continueAfterIdentification(Accessory a, DefaultTransaction transaction) {
                System.out.println("continueAfterIdentification: " + describe(transaction) + " -> " + !option.equals("identify"));
                // Returning false ends the transaction after identification, which happens only
                // for option "identify"; identified then prints the card data and waits for
                // removal.
                return !option.equals("identify");
            }

            @Override
            public void identified(Accessory a, DefaultTransaction transaction) {
                System.out.println("identified: " + describe(transaction));
                MiuraCardExample.awaitRemoval(cards, done);
            }

            @Override
            public void onlineAuthorization(Accessory a, DefaultTransaction transaction) {
                // The wrapper gives typed access to the ICC data of the payment details: the ARQC
                // here, then the ARPC set below.
                PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
                System.out.println("onlineAuthorization: " + describe(transaction) + " ARQC " + MiuraCardExample.tags(icc.getDataArqc()));
                // In abort mode the transaction is aborted at the online step. The return skips
                // the host response and continueTransactionWithOnlineAuthorization, so the
                // transaction is never sent on.
                if (abort) {
                    cards.abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
                        @Override
                        public void success(Accessory a, DefaultTransaction t) {
                            System.out.println("abortTransaction: success");
                            MiuraCardExample.awaitRemoval(cards, done);
                        }

                        @Override
                        public void failure(Accessory a, DefaultTransaction t, MposError error) {
                            MiuraCardExample.print(done, "abortTransaction: failure " + error);
                        }
                    });
                    return;
                }
                boolean hostApproves = !option.equals("decline");
                // Authorisation response code as two ASCII characters: "00" when the host
                // approves, "05" when it declines. For example, option decline gives the bytes
                // 0x30 0x35 under tag TagAuthorisationResponseCode.
                icc.setDataArpc(new TlvObject[]{new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (hostApproves ? "00" : "05").getBytes())});
                // hostApproves is passed along with the listener so that the final outcome can be
                // reported against what the host answered.
                cards.continueTransactionWithOnlineAuthorization(transaction, MiuraCardExample.onlineAuthorizationListener(done, hostApproves));
            }

            @Override
            public void approved(Accessory a, DefaultTransaction transaction) {
                // The certificate the card produced for an approval (TC) is printed before the
                // removal wait.
                System.out.println("approved: TC " + MiuraCardExample.tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataTc()));
                MiuraCardExample.awaitRemoval(cards, done);
            }

            @Override
            public void declined(Accessory a, DefaultTransaction transaction) {
                // The certificate the card produced for a decline (AAC) is printed before the
                // removal wait.
                System.out.println("declined: AAC " + MiuraCardExample.tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataAac()));
                MiuraCardExample.awaitRemoval(cards, done);
            }
        };
    }

    /**
     * Adds only the way a swiped card is printed (masked PAN, name, service code, SRED track data
     * and its KSN) to MiuraCardExample.detectListener. next is the step to run after detection,
     * and null for detect-card.
     */
    static CardProcessingDetectCardListener detectListener(CompletableFuture<Object> done, Runnable next) {
        return MiuraCardExample.detectListener(done, magstripe -> "pan=" + magstripe.getMaskedAccountNumber() + " name=" + magstripe.getCardholderName()
                + " serviceCode=" + magstripe.getServiceCode() + " sred=" + magstripe.getSredData() + " ksn=" + magstripe.getSredKSN(), next);
    }

    /**
     * Builds one summary line from the payment details. The card fields are added only when ICC
     * information exists, and the PIN block with its KSN only when PIN data is present.
     */
    static String describe(DefaultTransaction transaction) {
        PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        IccInformation card = icc.getIccInformation();
        return transaction.getAmount() + " " + transaction.getCurrency() + " source=" + transaction.getPaymentDetails().getSource()
                + " scheme=" + transaction.getPaymentDetails().getScheme() + " application=" + icc.getApplicationName()
                + " verification=" + transaction.getPaymentDetails().getCustomerVerification()
                + (card == null ? "" : " pan=" + card.getMaskedAccountNumber() + " name=" + card.getCardholderName()
                + " psn=" + card.getCardSequenceNumber() + " sred=" + card.getSredData() + " ksn=" + card.getSredKSN()
                + (card.getPinData() == null ? "" : " pinBlock=" + card.getPinData() + " pinKsn=" + card.getPinKSN()));
    }

    /**
     * Joins the application names with ", " inside brackets, adding the separator only after the
     * first name. For example, two applications named A and B give "[A, B]", and an empty list
     * gives "[]".
     */
    static String names(List<ApplicationInformation> applications) {
        StringBuilder names = new StringBuilder();
        for (ApplicationInformation application : applications) {
            names.append(names.length() == 0 ? "" : ", ").append(application.getApplicationName());
        }
        return "[" + names + "]";
    }
}
