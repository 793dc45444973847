/*
 * Runs one card, transaction or interaction job, chosen by args[0], against a connected accessory.
 * Each case issues an asynchronous request to the card-processing module, the interaction module
 * or an accessory component, and passes a listener. Final callbacks hand their message to print
 * together with done, which the caller waits on. Intermediate steps print only to standard output.
 * For transaction jobs, the listener built by transactionListener answers the module's
 * identification, DCC and online-authorization requests by calling back into the same module to
 * continue or abort, so run itself returns as soon as the first request is issued.
 */
package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.modules.VipaCardProcessingModule;
import io.mpos.errors.MposError;
import io.mpos.shared.CommonResult;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import static example.MiuraCardExample.print;

/**
 * The VIPA card, transaction and interaction jobs (see VipaExample): the stand-in's settings say what the card and the
 * cardholder do.
 * <pre>
 * detect-card [opt-out]                      waits for a card inserted or swiped
 * remove-card                                waits for the card, then for its removal
 * transaction AMOUNT CURRENCY [host-declines|identify|refund]   contact EMV, the host approving the ARQC
 * contactless AMOUNT CURRENCY [host-declines|refund]            a tap (card.type=tap)
 * dcc AMOUNT CURRENCY CONVERTED CURRENCY2    contact EMV with the cardholder's DCC choice
 * abort AMOUNT CURRENCY                      aborts the transaction when it asks to go online
 * pin AMOUNT CURRENCY [bypass]               online PIN, with the chip inserted at the connection: PIN block and KSN
 * events AMOUNT CURRENCY                     card status and interaction events around an online PIN
 * credit-debit / language-choice LANGUAGE... / dcc-choice AMOUNT CURRENCY CONVERTED CURRENCY2
 * ask-number [MAX_DIGITS] / card-data
 * tip AMOUNT CURRENCY [amount|percent|fixed] the tipping component of a P400
 * barcode [continuous]
 * </pre>
 */
final class VipaCardExample {

    private VipaCardExample() {
    }

    /**
     * args[0] names the job and must be present; an empty array fails on the switch. Positional
     * values follow it, and flags may appear anywhere after it. An unknown job name reaches the
     * default case and throws.
     */
    static void run(VipaPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) throws Exception {
        // The cast assumes the accessory's card module is the VIPA implementation; any other
        // module would fail here with a ClassCastException before any request is sent.
        VipaCardProcessingModule cards = (VipaCardProcessingModule) accessory.getCardProcessingModule();
        // A list view over all of args, so a flag such as "opt-out", "bypass" or "refund" matches
        // in any position, including a slot that also holds a positional value.
        List<String> options = Arrays.asList(args);
        switch (args[0]) {
            case "detect-card":
                // Listens on chip and magstripe only. The OPT_OUT_AVAILABLE trait is sent only
                // when "opt-out" is given; otherwise the trait set is empty.
                cards.detectCardOnInterface(EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE),
                        options.contains("opt-out") ? EnumSet.of(CardProcessingTrait.OPT_OUT_AVAILABLE) : EnumSet.noneOf(CardProcessingTrait.class),
                        MiuraCardExample.detectListener(done, null));
                break;
            case "remove-card":
                // the removal is awaited once the card's status has reached every handler waiting for it
                cards.detectCardOnInterface(EnumSet.of(ActiveInterface.ICC), EnumSet.noneOf(CardProcessingTrait.class), MiuraCardExample.detectListener(done, () ->
                        CompletableFuture.runAsync(() -> cards.detectCardRemoval(new CardProcessingRemoveCardListener() {
                            @Override
                            public void success(Accessory a) {
                                print(done, "remove-card: success");
                            }

                            @Override
                            public void failure(Accessory a, MposError error) {
                                print(done, "remove-card: failure " + error);
                            }
                        }, false))));
                break;
            case "transaction":
            case "contactless":
            case "dcc":
            case "abort": {
                // args[1] is the amount and args[2] the currency. A malformed amount throws
                // NumberFormatException, and an unknown currency name throws from
                // Currency.valueOf, both before the module is called.
                DefaultTransaction transaction = transaction(args, accessory);
                // Only the contactless job adds NFC, together with chip and magstripe;
                // transaction, dcc and abort listen on the chip alone.
                EnumSet<ActiveInterface> interfaces = args[0].equals("contactless")
                        ? EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE, ActiveInterface.NFC) : EnumSet.of(ActiveInterface.ICC);
                // The listener is built once, and the factory below returns the same instance for
                // whichever interface the module reports, so all interfaces share one set of
                // option flags and one done.
                CardProcessingStartTransactionListener listener = transactionListener(accessory, cards, done, args);
                // The AID filter accepts every application the card offers, and no processing
                // behaviours are requested.
                cards.startTransaction(transaction, false, aid -> true, EnumSet.noneOf(ProcessingOptions.Behavior.class), interfaces, activeInterface -> {
                    System.out.println("startTransaction: listener for " + activeInterface);
                    return listener;
                });
                break;
            }
            case "pin":
            case "events": {
                DefaultTransaction transaction = transaction(args, accessory);
                // The payment details are marked as magnetic-stripe sourced before the PIN is
                // requested.
                transaction.getPaymentDetails().setSource(io.mpos.paymentdetails.PaymentDetailsSource.MAGNETIC_STRIPE);
                // The PIN request is wrapped in a Runnable so the events job can defer it until
                // its status listeners are attached. "bypass" is passed as requestPIN's boolean
                // argument.
                Runnable requestPin = () -> cards.requestPIN(transaction, options.contains("bypass"), pinListener(done));
                // The pin job requests at once. The events job hands the request to attachEvents,
                // which runs it only after the card status reports success.
                if (args[0].equals("pin")) {
                    requestPin.run();
                } else {
                    attachEvents(accessory, requestPin);
                }
                break;
            }
            case "credit-debit":
                accessory.getInteractionModule().requestCreditDebitSelection(MiuraCardExample.creditDebitListener(done));
                break;
            case "language-choice": {
                List<Locale> languages = new ArrayList<>();
                // Every argument after the job name becomes a Locale, in order. With no arguments,
                // an empty list is sent to the module.
                for (String language : Arrays.copyOfRange(args, 1, args.length)) {
                    languages.add(new Locale(language));
                }
                accessory.getInteractionModule().requestLanguageSelection(languages, new LanguageSelectionListener() {
                    @Override
                    public void onOperationSuccess(Accessory source, Locale locale) {
                        print(done, "language-choice: success " + locale);
                    }

                    @Override
                    public void onOperationFailure(Accessory source, MposError error) {
                        print(done, "language-choice: failure " + error);
                    }

                    @Override
                    public void aborted(AbortReason reason) {
                        print(done, "language-choice: aborted " + reason);
                    }
                });
                break;
            }
            case "dcc-choice":
                // The transaction helper attaches DCC details here only when args[3] and args[4]
                // exist, because "dcc-choice" starts with "dcc". A null next makes the
                // cardholder's choice end the job.
                accessory.getInteractionModule().requestDccSelection(transaction(args, accessory), dccListener(done, null));
                break;
            case "ask-number": {
                InteractionComponent component = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
                // At least one digit is required. The maximum comes from args[1] when given, or
                // null otherwise. Byte.valueOf rejects anything outside -128..127 with
                // NumberFormatException.
                component.askForNumber(new InteractionParameters.Builder().askForNumber(InteractionPrompt.ENTER_ZIPCODE)
                        .numberOfDigits((byte) 1, args.length > 1 ? Byte.valueOf(args[1]) : null).build(), new AskForNumberListener() {
                    @Override
                    public void success(String number) {
                        print(done, "ask-number: success " + number);
                    }

                    @Override
                    public void aborted(AbortReason reason) {
                        print(done, "ask-number: aborted " + reason);
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "ask-number: failure " + error);
                    }
                });
                break;
            }
            case "card-data": {
                MotoComponent component = (MotoComponent) accessory.getAccessoryComponent(AccessoryComponentType.MOTO);
                component.askForCardDataWithParameters(new AskForCardDataParameters(true), new AskForCardDataListener() {
                    @Override
                    public void success(CardData cardData) {
                        // The cast assumes the component returns DefaultCardData, which carries
                        // the encrypted data and its KSN alongside the PAN and expiry.
                        DefaultCardData data = (DefaultCardData) cardData;
                        print(done, "card-data: success pan=" + data.getAccountNumber() + " expiry=" + data.getExpiryDate()
                                + " sred=" + data.getSredData() + " ksn=" + data.getSredKsn());
                    }

                    @Override
                    public void aborted(AbortReason reason) {
                        print(done, "card-data: aborted " + reason);
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "card-data: failure " + error);
                    }
                });
                break;
            }
            case "tip": {
                TippingAccessoryComponent tipping = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
                // Without a tipping component, the job ends with a message instead of a request.
                if (tipping == null) {
                    print(done, "tip: no tipping component (only a P400 with UI_CHANGES_Q3_2021 has one)");
                    break;
                }
                TransactionParameters transaction = new TransactionParameters(new BigDecimal(args[1]), Currency.valueOf(args[2]));
                // "percent" offers 10, 15 and 20 percent choices; "fixed" applies a fixed 10
                // percent; with neither flag, the Normal tipping screen is used. "percent" is
                // checked first when both flags are present.
                TippingParameters parameters = options.contains("percent")
                        ? new TippingParameters.PercentageChoice(Arrays.asList(new BigDecimal(10), new BigDecimal(15), new BigDecimal(20)), new TippingParameters.BasicTippingParameters.Normal(), true)
                        : options.contains("fixed") ? new TippingParameters.Fixed(new AmountOrPercentage.Percentage(new BigDecimal(10)))
                        : new TippingParameters.BasicTippingParameters.Normal();
                // askForTip is a Kotlin suspend function. runBlocking hands it the continuation
                // and blocks this thread until the tip result is returned, so the job ends
                // synchronously, unlike the callback-based jobs.
                Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> tipping.askForTip(parameters, transaction, continuation));
                // A Success result prints its wrapped value. Any other CommonResult is printed as
                // the object itself.
                print(done, "tip: " + (result instanceof CommonResult.Success ? "success " + ((CommonResult.Success<?>) result).getValue() : result));
                break;
            }
            case "barcode": {
                BarcodeAccessoryComponent scanner = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
                boolean continuous = options.contains("continuous");
                // Collects codes across scan callbacks, so the message that ends the job can list
                // everything read.
                List<String> scanned = new ArrayList<>();
                // The scanner stays on without a trigger. The mode is SINGLE unless "continuous"
                // is given.
                scanner.startScanner(new StartScanParameters(BarcodeScanTriggerType.ALWAYS_ON, true, continuous ? BarcodeScanMode.CONTINUOUS : BarcodeScanMode.SINGLE),
                        new StartScanListener() {
                            @Override
                            public void ready() {
                                System.out.println("barcode: ready");
                            }

                            @Override
                            public void scan(BarcodeDetails barcode) {
                                System.out.println("barcode: scan " + barcode.getData());
                                scanned.add(barcode.getData());
                                // In single mode, the first scan ends the job. In continuous mode,
                                // the second scan calls abort, and the job ends in aborted.
                                // Example: scans "A" then "B" bring the size to 2, and the output
                                // is "barcode: aborted after [A, B]".
                                if (!continuous) {
                                    print(done, "barcode: done " + scanned);
                                } else if (scanned.size() == 2) {
                                    scanner.abort();
                                }
                            }

                            @Override
                            public void failure(MposError error) {
                                print(done, "barcode: failure " + error);
                            }

                            @Override
                            public void aborted() {
                                print(done, "barcode: aborted after " + scanned);
                            }
                        });
                break;
            }
            default:
                throw new IllegalArgumentException("unknown VIPA job: " + args[0]);
        }
    }

    /**
     * A charge (or a refund) of the amount in the currency, processed by the accessory; DCC details for a dcc job.
     */
    static DefaultTransaction transaction(String[] args, PaymentAccessory accessory) {
        // "refund" anywhere in args makes a REFUND; otherwise the transaction is a CHARGE of
        // args[1] in args[2].
        DefaultTransaction transaction = new DefaultTransaction(new BigDecimal(args[1]), Currency.valueOf(args[2]),
                Arrays.asList(args).contains("refund") ? TransactionType.REFUND : TransactionType.CHARGE, null);
        transaction.setAccessory(accessory);
        // DCC details are attached only for jobs whose name starts with "dcc" (dcc and dcc-choice)
        // and only when args[3] (converted amount) and args[4] (converted currency) exist.
        if (args.length > 4 && args[0].startsWith("dcc")) {
            // The rate text divides the converted amount by the original amount, to 4 places with
            // HALF_UP rounding. Example: "dcc 10.00 EUR 11.50 USD" gives 11.50 / 10.00 = 1.1500,
            // so the text is "1 EUR = 1.1500 USD". A zero amount throws ArithmeticException.
            transaction.setDccDetails(new DccDetails(Currency.valueOf(args[4]), new BigDecimal(args[3]), "1 " + args[2] + " = "
                    + new BigDecimal(args[3]).divide(new BigDecimal(args[1]), 4, java.math.RoundingMode.HALF_UP) + " " + args[4]));
            // Starts as OFFERED; dccListener later moves it to APPLIED or DECLINED according to
            // the cardholder's choice.
            transaction.getDccDetails().setStatus(DccStatus.OFFERED);
        }
        return transaction;
    }

    /**
     * Builds the listener whose callbacks drive a transaction job through its steps.
     * Identification, DCC selection and online authorization are each answered by a call back into
     * the card module; approved, declined, identified and the abort result end the job.
     */
    static CardProcessingStartTransactionListener transactionListener(VipaPaymentAccessory accessory, VipaCardProcessingModule cards,
                                                                      CompletableFuture<Object> done, String[] args) {
        List<String> options = Arrays.asList(args);
        return new MiuraCardExample.PrintingTransactionListener(done) {
            @Override
            public boolean continueAfterIdentification(Accessory a, DefaultTransaction transaction) {
                // Returns false only when "identify" is given; identified then ends the job by
                // printing the card details.
                return !options.contains("identify");
            }

            @Override
            public void identified(Accessory a, DefaultTransaction transaction) {
                print(done, "identified: " + describe(transaction));
            }

            @Override
            public boolean dccSelection(Accessory a, DefaultTransaction transaction) {
                // Only the dcc job takes part in DCC selection; every other job returns false
                // here.
                if (!args[0].equals("dcc")) {
                    return false;
                }
                System.out.println("dccSelection: " + describe(transaction));
                // The cardholder prompt runs on a pool thread, so this callback can return true at
                // once. Once a choice arrives, dccListener records its status and its next step
                // continues the transaction with that selection. done is null because next is
                // always set here.
                CompletableFuture.runAsync(() -> accessory.getInteractionModule().requestDccSelection(transaction, dccListener(null, () ->
                        cards.continueTransactionWithDccSelection(transaction, continueListener("continueTransactionWithDccSelection")))));
                return true;
            }

            @Override
            public void onlineAuthorization(Accessory a, DefaultTransaction transaction) {
                System.out.println("onlineAuthorization: " + describe(transaction) + " ARQC " + MiuraCardExample.tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc()));
                // The abort job answers the online request by aborting instead, and the abort
                // listener's result ends the job.
                if (args[0].equals("abort")) {
                    cards.abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
                        @Override
                        public void success(Accessory source, DefaultTransaction t) {
                            print(done, "abortTransaction: success " + t.getAmount() + " " + t.getCurrency());
                        }

                        @Override
                        public void failure(Accessory source, DefaultTransaction t, MposError error) {
                            print(done, "abortTransaction: failure " + error);
                        }
                    });
                    return;
                }
                // The host's answer is simulated: the status is set, and an ARPC is built that
                // holds the authorisation response code "00" when approving or "05" when
                // declining, as the bytes of that two-character string.
                boolean hostApproves = !options.contains("host-declines");
                transaction.setStatus(hostApproves ? TransactionStatus.APPROVED : TransactionStatus.DECLINED);
                new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{TagAuthorisationResponseCode.wrap(
                        new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (hostApproves ? "00" : "05").getBytes()))});
                // The continue listener only prints. The job's final outcome arrives through
                // approved or declined.
                cards.continueTransactionWithOnlineAuthorization(transaction, true, continueListener("continueTransactionWithOnlineAuthorization, host " + (hostApproves ? "approves" : "declines")));
            }

            @Override
            public void approved(Accessory a, DefaultTransaction transaction) {
                print(done, "approved: " + describe(transaction) + " TC " + MiuraCardExample.tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataTc()));
            }

            @Override
            public void declined(Accessory a, DefaultTransaction transaction) {
                print(done, "declined: " + describe(transaction) + " AAC " + MiuraCardExample.tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataAac()));
            }
        };
    }

    /**
     * Prints each step's result under the given name without touching done, so these calls never
     * end a job on their own.
     */
    static CardProcessingContinueTransactionListener continueListener(String name) {
        return new CardProcessingContinueTransactionListener() {
            @Override
            public void success(Accessory a, DefaultTransaction transaction) {
                System.out.println(name + ": success");
            }

            @Override
            public void failure(Accessory a, DefaultTransaction transaction, MposError error) {
                System.out.println(name + ": failure " + error);
            }
        };
    }

    /**
     * Prints the cardholder's DCC choice; then applies a converted one and goes on (for a transaction), or ends the job.
     */
    static DccSelectionRequestListener dccListener(CompletableFuture<Object> done, Runnable next) {
        // Maps the cardholder's DCC choice to a status: converted sets APPLIED, while original,
        // timeout, abort and failure all set DECLINED.
        return new DccSelectionRequestListener() {
            @Override
            public void originalSelected(BaseTransaction transaction) {
                report("original " + transaction.getAmount() + " " + transaction.getCurrency(), transaction, DccStatus.DECLINED);
            }

            @Override
            public void convertedSelected(BaseTransaction transaction) {
                report("converted " + transaction.getDccDetails().getConvertedAmount() + " " + transaction.getDccDetails().getConvertedCurrency(), transaction, DccStatus.APPLIED);
            }

            @Override
            public void timeout(BaseTransaction transaction) {
                report("timeout", transaction, DccStatus.DECLINED);
            }

            @Override
            public void aborted(BaseTransaction transaction) {
                report("aborted", transaction, DccStatus.DECLINED);
            }

            @Override
            public void failure(BaseTransaction transaction, MposError error) {
                report("failure " + error, transaction, DccStatus.DECLINED);
            }

            // The status is set before next runs, so continueTransactionWithDccSelection sees the
            // choice. When next is given, done is not used and may be null.
            private void report(String choice, BaseTransaction transaction, DccStatus status) {
                transaction.getDccDetails().setStatus(status);
                if (next != null) {
                    System.out.println("dcc-choice: " + choice);
                    next.run();
                } else {
                    print(done, "dcc-choice: " + choice);
                }
            }
        };
    }

    /**
     * Each PIN outcome ends the job. On success only the PIN block and KSN are printed in hex; the
     * MAC data and MAC KSN go unprinted.
     */
    static CardProcessingRequestPINListener pinListener(CompletableFuture<Object> done) {
        return new CardProcessingRequestPINListener() {
            @Override
            public void success(PaymentAccessory a, DefaultTransaction transaction, byte[] pinBlock, byte[] ksn, byte[] macData, byte[] macKsn) {
                print(done, "pin: success pinBlock=" + io.mpos.specs.helper.ByteHelper.toHexShortString(pinBlock) + " ksn=" + io.mpos.specs.helper.ByteHelper.toHexShortString(ksn));
            }

            @Override
            public void cancel(PaymentAccessory a, DefaultTransaction transaction) {
                print(done, "pin: cancel");
            }

            @Override
            public void bypass(PaymentAccessory a, DefaultTransaction transaction) {
                print(done, "pin: bypass");
            }

            @Override
            public void timeout(PaymentAccessory a, DefaultTransaction transaction) {
                print(done, "pin: timeout");
            }

            @Override
            public void cardRemoved(PaymentAccessory a, DefaultTransaction transaction) {
                print(done, "pin: card removed");
            }

            @Override
            public void failure(PaymentAccessory a, DefaultTransaction transaction, MposError error) {
                print(done, "pin: failure " + error);
            }
        };
    }

    /**
     * Attaches to the card status and the interaction events, printing each, then runs the next job.
     */
    static void attachEvents(VipaPaymentAccessory accessory, Runnable next) {
        // Interaction events are attached from the card-status success callback, so next (the PIN
        // request) runs only through interactionListener after the status subscription has
        // succeeded. Updates and failures only print.
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory a, AccessoryCardEvent event) {
                System.out.println("card status: success " + event + ", card present=" + accessory.isCardPresent());
                accessory.getStatusModule().attachToInteractionEventsUpdates(MiuraCardExample.interactionListener(next));
            }

            @Override
            public void update(Accessory a, AccessoryCardEvent event) {
                System.out.println("card status: update " + event);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                System.out.println("card status: failure " + error);
            }
        });
    }

    /**
     * Reads the DCC status from the transaction's DCC details, so those details must be set on the
     * transaction being described.
     */
    static String describe(DefaultTransaction transaction) {
        return MiuraCardExample.describe(transaction) + " dcc=" + transaction.getDccDetails().getStatus();
    }
}
