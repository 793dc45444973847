/*
 * Runs one card, interaction or component job on a connected Miura accessory and blocks until the
 * job's last callback completes the shared future done, mostly through print, or 60 seconds pass.
 * run picks the job and wires listeners that print each callback. Chained steps pass control along
 * through callbacks, so the listener that ends a job is the one that completes done. Chip
 * transactions run identification, an online answer built in onlineAuthorization, then approval or
 * decline and a wait for card removal. Status feeds attach one after another, and several jobs end
 * by aborting a zero EUR transaction.
 */
package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.components.input.AskForTipListener2;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.CommonResult;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The Miura card jobs (cards, transactions, PIN, interaction, status feeds, components), on an accessory that
 * MiuraExample has connected to the Miura reader stand-in. What the card and the cardholder do comes from the
 * stand-in's settings (card.type, card.decision, card.cvm, pin.entry, key, number, account, tip.percent, card.cvv).
 * <pre>
 * detect-card [opt-out]                   waits for a chip or a swipe (masked track 2, SRED data); the key cancels
 * transaction AMOUNT CURRENCY [decline]   EMV chip transaction; the host approves (or declines) what goes online
 * transaction AMOUNT CURRENCY identify    only identifies the card: the transaction stops at the application chosen
 * contactless AMOUNT CURRENCY [decline]   contactless transaction (startNFCTransaction)
 * abort AMOUNT CURRENCY                   starts a chip transaction and aborts it when it asks to go online
 * remove-card                             detects the card, ends with it (abort) and waits until it is taken out
 * pin AMOUNT CURRENCY [bypass]            online PIN for a swiped card: PIN block and KSN, or cancel / bypass
 * confirm                                 waits for the confirmation key (keypad switched on by the key feed)
 * credit-debit                            credit or debit selection on the reader
 * feeds                                   attaches the battery, card, key, PIN and accessory status feeds, then ends with the card
 * ask-number [DIGITS [DECIMALS]]          interaction component: asks for a number
 * ask-confirmation LINE...                interaction component: shows the lines, waits for OK or cancel
 * read-card                               card component: reads a swiped card
 * tip AMOUNT CURRENCY [SUGGESTED] [older] tipping component: asks for a tip on the amount (the newer askForTip, or the older)
 * card-data                               MOTO component: the card's PAN, expiry and CVV typed on the reader
 * </pre>
 */
final class MiuraCardExample {

    private MiuraCardExample() {
    }

    /**
     * args[0] names the job and later arguments are its input. Every branch arranges for a
     * callback to complete done, and the timed get at the end turns a job that never finishes into
     * a TimeoutException.
     */
    static void run(MiuraPaymentAccessory accessory, String[] args) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The casts assume the accessory's modules are the Miura ones; the card and interaction
        // modules are taken once, before the job is chosen.
        MiuraCardProcessingModule cards = (MiuraCardProcessingModule) accessory.getCardProcessingModule();
        MiuraInteractionModule interaction = (MiuraInteractionModule) accessory.getInteractionModule();
        // Chip and swipe are the interfaces listened on for detection; the contactless job passes
        // the same set to startNFCTransaction.
        EnumSet<ActiveInterface> chipAndSwipe = EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE);
        switch (args[0]) {
            case "detect-card":
                // Any second argument, whatever it says, turns the boolean on. With no next step,
                // the detect listener ends the job on the first card.
                cards.detectCardOnInterface(chipAndSwipe, args.length > 1, detectListener(done, null));
                break;
            case "transaction":
            case "contactless":
            case "abort": {
                DefaultTransaction transaction = transaction(args);
                // args[3] selects the variant: "decline" makes the host decline, "identify" stops
                // after identification, and anything else or nothing approves all the way. For
                // "transaction 10.00 EUR identify", hostApproves stays true and identifyOnly is
                // true, so continueAfterIdentification answers false.
                String option = args.length > 3 ? args[3] : "";
                CardProcessingStartTransactionListener listener = transactionListener(cards, done, args[0].equals("abort"),
                        !option.equals("decline"), option.equals("identify"));
                // The PIN and interaction feeds are attached before the transaction starts, so
                // their listeners are in place for events raised while it runs.
                attachPinUpdates(accessory, null);
                attachInteractionUpdates(accessory);
                if (args[0].equals("contactless")) {
                    cards.startNFCTransaction(transaction, chipAndSwipe, listener);
                } else {
                    // Chip and abort jobs both use startTransaction; they differ only in the abort
                    // flag given to the listener.
                    cards.startTransaction(transaction, listener, 1);
                }
                break;
            }
            case "remove-card":
                // Once a card is detected, the job aborts a zero EUR transaction, and the abort
                // listener then waits for removal if the accessory reports a card present. The
                // array's first element is ignored, since transaction reads only indexes 1 and 2.
                cards.detectCardOnInterface(chipAndSwipe, false, detectListener(done, () ->
                        cards.abortTransaction(transaction(new String[]{"", "0", "EUR"}), abortListener(cards, done))));
                break;
            case "pin": {
                DefaultTransaction transaction = transaction(args);
                attachPinUpdates(accessory, null);
                attachInteractionUpdates(accessory);
                // Only the magnetic stripe is listened on, because the PIN here is requested for a
                // swiped card.
                cards.detectCardOnInterface(EnumSet.of(ActiveInterface.MAGSTRIPE), false, new CardProcessingDetectCardListener() {
                    @Override
                    public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripe) {
                        System.out.println("detect-card: success " + cardType + " " + describe(magstripe));
                        // The payment details are filled before requestPIN: source magnetic
                        // stripe, a scheme taken from the masked track 2's first digit, and the
                        // stripe data itself. ";4..." gives VISA, ";5..." gives MASTERCARD, and
                        // anything else gives UNKNOWN.
                        DefaultPaymentDetails details = transaction.getPaymentDetails();
                        details.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
                        details.setScheme(magstripe.getMaskedTrack2().startsWith(";4") ? PaymentDetailsScheme.VISA
                                : magstripe.getMaskedTrack2().startsWith(";5") ? PaymentDetailsScheme.MASTERCARD : PaymentDetailsScheme.UNKNOWN);
                        new PaymentDetailsMagstripeWrapper(details).setMagstripeInformation(magstripe);
                        // Bypass is allowed only when args[3] is exactly "bypass"; the PIN
                        // listener ends the job on every outcome.
                        cards.requestPIN(transaction, args.length > 3 && args[3].equals("bypass"), pinListener(done));
                    }

                    @Override
                    public void cancel(Accessory accessory, CancelReason reason) {
                        print(done, "detect-card: cancel " + reason);
                    }

                    @Override
                    public void failure(Accessory accessory, MposError error) {
                        print(done, "detect-card: failure " + error);
                    }
                });
                break;
            }
            case "confirm":
                // The confirmation request is made first, then the key feed is attached with no
                // next step. Attaching it ends nothing, so only the confirmation listener
                // completes done.
                interaction.requestConfirmation(confirmListener(done));
                attachKeyUpdates(accessory, null);
                break;
            case "credit-debit":
                interaction.requestCreditDebitSelection(creditDebitListener(done));
                break;
            case "feeds":
                // The battery feed's success starts the chain: card, keys, PIN, accessory status,
                // then an abort of a zero EUR transaction whose listener ends the job. A failure
                // at any link only prints, which leaves done to the 60-second limit.
                accessory.getStatusModule().attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
                    @Override
                    public void success(Accessory source, AccessoryBatteryState state, int level) {
                        System.out.println("battery: success " + state + " " + level + "%");
                        attachCardUpdates(accessory, () -> attachKeyUpdates(accessory, () -> attachPinUpdates(accessory, () ->
                                attachAccessoryUpdates(accessory, () -> cards.abortTransaction(transaction(new String[]{"", "0", "EUR"}), abortListener(cards, done))))));
                    }

                    @Override
                    public void update(Accessory accessory, AccessoryBatteryState state, int level) {
                        // Updates only print and never complete done, so they keep arriving for as
                        // long as the job runs.
                        System.out.println("battery: update " + state + " " + level + "%");
                    }

                    @Override
                    public void failure(Accessory accessory, MposError error) {
                        System.out.println("battery: failure " + error);
                    }
                });
                break;
            case "ask-number": {
                InteractionComponent component = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
                // DIGITS and DECIMALS default to 3 and 0: "ask-number 5 2" gives numberFormat(5,
                // 2), and "ask-number" gives numberFormat(3, 0). A non-numeric argument throws
                // NumberFormatException before anything is asked.
                component.askForNumber(new InteractionParameters.Builder().askForNumber(InteractionPrompt.ENTER_TABLE_NUMBER)
                        .numberFormat(args.length > 1 ? Integer.parseInt(args[1]) : 3, args.length > 2 ? Integer.parseInt(args[2]) : 0)
                        .build(), new AskForNumberListener() {
                    @Override
                    public void success(String number) {
                        print(done, "ask-number: success " + number);
                    }

                    @Override
                    public void aborted() {
                        print(done, "ask-number: aborted");
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "ask-number: failure " + error);
                    }
                });
                break;
            }
            case "ask-confirmation": {
                InteractionComponent component = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
                // Every argument after the job name becomes one line; with none, the single line
                // "Confirm?" is shown.
                String[] lines = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"Confirm?"};
                component.askForConfirmation(new InteractionParameters.Builder().askForConfirmation(lines).build(), new AskForConfirmationListener() {
                    @Override
                    public void success(ConfirmationKey key) {
                        print(done, "ask-confirmation: success " + key);
                    }

                    @Override
                    public void aborted() {
                        print(done, "ask-confirmation: aborted");
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "ask-confirmation: failure " + error);
                    }
                });
                break;
            }
            case "read-card":
                ((CardComponent) accessory.getAccessoryComponent(AccessoryComponentType.CARD)).readCard(new ReadCardParameters(true), new ReadCardListener() {
                    @Override
                    public void success(CardDetails details) {
                        // The details are cast to DefaultCardDetails to reach the stripe data;
                        // describe gives an empty text when there is none.
                        print(done, "read-card: success " + describe(((DefaultCardDetails) details).getMagstripeInformation()));
                    }

                    @Override
                    public void aborted() {
                        print(done, "read-card: aborted");
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "read-card: failure " + error);
                    }
                });
                break;
            case "tip": {
                TippingAccessoryComponent tipping = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
                // args[3] is the suggested tip unless it is the word "older". "tip 10 EUR older"
                // has no suggestion, while "tip 10 EUR 2 older" suggests 2 on the older path. A
                // non-numeric value throws NumberFormatException.
                BigDecimal suggested = args.length > 3 && !args[3].equals("older") ? new BigDecimal(args[3]) : null;
                // The path depends on "older" appearing anywhere in args, not at a fixed position.
                if (!Arrays.asList(args).contains("older")) { // the newer generation, as VIPA's and PAX's
                    // The suggestion becomes a fixed Amount default, with no maximum, both
                    // confirmation screens off and the number format left null.
                    TippingParameters tip = new TippingParameters.BasicTippingParameters.Normal(suggested == null ? null : new AmountOrPercentage.Amount(suggested), null, false, false, null, null);
                    TransactionParameters transaction = new TransactionParameters(new BigDecimal(args[1]), Currency.valueOf(args[2]));
                    // runBlocking drives the suspending askForTip from Java: the lambda hands the
                    // continuation it receives to askForTip, and this thread waits until the
                    // CommonResult comes back.
                    Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> tipping.askForTip(tip, transaction, continuation));
                    // A Success prints its value; anything else, such as an Error, is printed
                    // through its own toString.
                    print(done, "tip: " + (result instanceof CommonResult.Success ? "success " + ((CommonResult.Success<?>) result).getValue() : result));
                    // done is already complete at this point, so the wait after the switch returns
                    // at once.
                    break;
                }
                // The older path takes amount and currency directly and sets a suggested amount
                // only when one was given. Its listener reports success with the currency code
                // from args[2].
                AskForTipParameters.Builder parameters = new AskForTipParameters.Builder(new BigDecimal(args[1]), Currency.valueOf(args[2]));
                if (suggested != null) {
                    parameters.suggestedAmount(suggested);
                }
                tipping.askForTip(parameters.build(), new AskForTipListener2() {
                    @Override
                    public void success(BigDecimal amount) {
                        print(done, "tip: success " + amount + " " + args[2]);
                    }

                    @Override
                    public void aborted() {
                        print(done, "tip: aborted");
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "tip: failure " + error);
                    }
                });
                break;
            }
            case "card-data":
                ((MotoComponent) accessory.getAccessoryComponent(AccessoryComponentType.MOTO)).askForCardDataWithParameters(
                        new AskForCardDataParameters(true), new AskForCardDataListener() {
                    @Override
                    public void success(CardData card) {
                        // the reader gives the typed fields encrypted (SRED data), its key serial number and the masked PAN
                        print(done, "card-data: success sred=" + card.getAccountNumber() + " ksn=" + card.getExpiryDate() + " pan=" + card.getCvv());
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
            default:
                // The whole argument list is joined into the message, so both the job name and its
                // input show.
                throw new IllegalArgumentException("unknown miura job: " + String.join(" ", Arrays.asList(args)));
        }
        // A job whose callbacks never complete done ends here with a TimeoutException after 60
        // seconds, which run passes on to its caller.
        done.get(60, TimeUnit.SECONDS);
        // args[1] counts seconds: "feeds 30" sleeps 30 000 ms after done. A non-numeric value
        // throws NumberFormatException.
        if (args[0].equals("feeds") && args.length > 1) {
            // the feeds stay attached: changes made at the stand-in's console arrive as updates
            Thread.sleep(Integer.parseInt(args[1]) * 1000L);
        }
    }

    /**
     * A charge of the amount in the currency, for a provider whose whitelist gives the Miura reader a terminal id.
     */
    static DefaultTransaction transaction(String[] args) {
        // Each scheme the whitelist knows gets its own terminal id; Map.of makes the map
        // unmodifiable.
        Map<PaymentDetailsScheme, String> terminalIds = Map.of(PaymentDetailsScheme.VISA, "VISA0001", PaymentDetailsScheme.MASTERCARD, "MCRD0001");
        WhitelistAccessory miura = new WhitelistAccessory(AccessoryFamily.MIURA_MPI, terminalIds, null, null, null);
        // Only args[1] (amount) and args[2] (currency) are read, so callers may pass any first
        // element; the transaction is always a CHARGE.
        return new DefaultTransaction(new BigDecimal(args[1]), Currency.valueOf(args[2]), TransactionType.CHARGE,
                new DefaultProvider(new ResourceHandler(Collections.singletonList(miura))));
    }

    /**
     * Builds the start listener of a chip or contactless job on top of
     * PrintingTransactionListener. abort aborts at the online step, hostApproves picks the host's
     * answer, and identifyOnly stops after identification.
     */
    static CardProcessingStartTransactionListener transactionListener(MiuraCardProcessingModule cards, CompletableFuture<Object> done,
                                                                      boolean abort, boolean hostApproves, boolean identifyOnly) {
        return new PrintingTransactionListener(done) {
            @Override
            public boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction) {
                System.out.println("continueAfterIdentification: " + describe(transaction) + " -> " + !identifyOnly);
                // The answer decides whether the transaction goes on past identification;
                // identified is the callback that ends such a job.
                return !identifyOnly;
            }

            @Override
            public void identified(Accessory accessory, DefaultTransaction transaction) {
                // Ends an identify-only job with the transaction's description.
                print(done, "identified: " + describe(transaction));
            }

            @Override
            public void onlineAuthorization(Accessory accessory, DefaultTransaction transaction) {
                // tags keeps only the listed tags of the ARQC data, and a missing ARQC prints
                // nothing after the label.
                System.out.println("onlineAuthorization: " + describe(transaction) + " ARQC " + tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc()));
                // In the abort job no host answer is given: the transaction is aborted here, and
                // abortListener decides whether to wait for the card.
                if (abort) {
                    cards.abortTransaction(transaction, abortListener(cards, done));
                    return;
                }
                // The host's answer is one TLV under the authorisation response code tag. Its
                // value is the bytes of "00" when hostApproves and "05" otherwise.
                new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{TagAuthorisationResponseCode.wrap(new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (hostApproves ? "00" : "05").getBytes()))});
                // This listener only prints on success; the outcome then reaches this start
                // listener as approved or declined, and those callbacks end the job.
                cards.continueTransactionWithOnlineAuthorization(transaction, true, onlineAuthorizationListener(done, hostApproves));
            }

            @Override
            public void approved(Accessory accessory, DefaultTransaction transaction) {
                System.out.println("approved: " + describe(transaction) + " TC " + tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataTc()));
                // Approved and declined both print the transaction's cryptogram tags, then wait
                // for removal only when the card was read by chip.
                awaitRemoval(cards, done, transaction);
            }

            @Override
            public void declined(Accessory accessory, DefaultTransaction transaction) {
                System.out.println("declined: " + describe(transaction) + " AAC " + tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataAac()));
                awaitRemoval(cards, done, transaction);
            }
        };
    }

    /**
     * A transaction's listener that prints how the transaction ends when the card gives no outcome (another card,
     * cancelled, an EMV error, a failure), and ends the job.
     */
    abstract static class PrintingTransactionListener implements CardProcessingStartTransactionListener {

        /**
         * The future shared with run; each callback below completes it through print.
         */
        final CompletableFuture<Object> done;

        PrintingTransactionListener(CompletableFuture<Object> done) {
            this.done = done;
        }

        @Override
        public void alternativeCard(Accessory accessory, DefaultTransaction transaction, CardType cardType, MagstripeInformation magstripe) {
            print(done, "alternativeCard: " + cardType + " " + describe(magstripe));
        }

        @Override
        public void cancel(Accessory accessory, DefaultTransaction transaction, CancelReason reason) {
            print(done, "cancel: " + reason);
        }

        @Override
        public void emvError(Accessory accessory, DefaultTransaction transaction, EmvErrorType type, FallbackStatus fallback) {
            print(done, "emvError: " + type + " fallback " + fallback);
        }

        @Override
        public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
            print(done, "failure: " + error);
        }
    }

    /**
     * Success only prints, because the outcome still comes through the start listener; a failure
     * ends the job.
     */
    static CardProcessingContinueTransactionListener onlineAuthorizationListener(CompletableFuture<Object> done, boolean hostApproves) {
        return new CardProcessingContinueTransactionListener() {
            @Override
            public void success(Accessory accessory, DefaultTransaction transaction) {
                System.out.println("continueTransactionWithOnlineAuthorization: success, host " + (hostApproves ? "approved" : "declined"));
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                print(done, "continueTransactionWithOnlineAuthorization: failure " + error);
            }
        };
    }

    /**
     * After a chip transaction, waits until the card is taken out.
     */
    static void awaitRemoval(AbstractCardProcessingModule cards, CompletableFuture<Object> done, DefaultTransaction transaction) {
        // Any source but ICC ends the job at once; only a chip card is waited on until it is taken
        // out.
        if (transaction.getPaymentDetails().getSource() != PaymentDetailsSource.ICC) {
            done.complete(null);
        } else {
            awaitRemoval(cards, done);
        }
    }

    /**
     * Waits until the card is taken out.
     */
    static void awaitRemoval(AbstractCardProcessingModule cards, CompletableFuture<Object> done) {
        // Completes done whether the card is removed or removal detection fails.
        cards.detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(Accessory accessory) {
                print(done, "detectCardRemoval: success, card removed");
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                print(done, "detectCardRemoval: failure " + error);
            }
        });
    }

    /**
     * A successful abort does not end the job by itself: the job either waits for a card still
     * inside or ends through the transaction's source.
     */
    static CardProcessingAbortTransactionListener abortListener(MiuraCardProcessingModule cards, CompletableFuture<Object> done) {
        return new CardProcessingAbortTransactionListener() {
            @Override
            public void success(Accessory accessory, DefaultTransaction transaction) {
                System.out.println("abortTransaction: success");
                // The accessory is cast to MiuraPaymentAccessory to read its mCardPresent flag.
                // When the flag is false, the transaction's source decides instead, as in the
                // overload above.
                if (((MiuraPaymentAccessory) accessory).mCardPresent) {
                    awaitRemoval(cards, done); // a card is inserted: it is taken out
                } else {
                    awaitRemoval(cards, done, transaction);
                }
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                print(done, "abortTransaction: failure " + error);
            }
        };
    }

    static CardProcessingDetectCardListener detectListener(CompletableFuture<Object> done, Runnable next) {
        // Prints stripe data with describe.
        return detectListener(done, MiuraCardExample::describe, next);
    }

    /**
     * Prints the card detected (a swiped card's data as magstripeText gives it), then runs the next step, or ends the job.
     */
    static CardProcessingDetectCardListener detectListener(CompletableFuture<Object> done, Function<MagstripeInformation, String> magstripeText,
                                                           Runnable next) {
        return new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripe) {
                // A chip card's callback brings no stripe data, so only the card type is printed.
                System.out.println("detect-card: success " + cardType + (magstripe == null ? "" : " " + magstripeText.apply(magstripe)));
                // Without a next step, detection ends the job; with one, completing done is left
                // to that step.
                if (next == null) {
                    done.complete(null);
                } else {
                    next.run();
                }
            }

            @Override
            public void cancel(Accessory accessory, CancelReason reason) {
                print(done, "detect-card: cancel " + reason);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                print(done, "detect-card: failure " + error);
            }
        };
    }

    static CardProcessingRequestPINListener pinListener(CompletableFuture<Object> done) {
        return new CardProcessingRequestPINListener() {
            @Override
            public void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String pinKsn) {
                // The PIN block is printed in hex next to its KSN; every outcome of the PIN
                // request ends the job.
                print(done, "requestPIN: success block=" + ByteHelper.toHexShortString(pinBlock) + " ksn=" + pinKsn);
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction) {
                print(done, "requestPIN: cancel");
            }

            @Override
            public void bypass(Accessory accessory, DefaultTransaction transaction) {
                print(done, "requestPIN: bypass");
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                print(done, "requestPIN: failure " + error);
            }
        };
    }

    static InteractionConfirmationListener confirmListener(CompletableFuture<Object> done) {
        return new InteractionConfirmationListener() {
            @Override
            public void success(Accessory accessory, InteractionResult result) {
                print(done, "confirm: success " + result);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                print(done, "confirm: failure " + error);
            }
        };
    }

    static InteractionCreditDebitSelectionListener creditDebitListener(CompletableFuture<Object> done) {
        return new InteractionCreditDebitSelectionListener() {
            @Override
            public void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type type) {
                print(done, "credit-debit: success " + type);
            }

            @Override
            public void aborted(Accessory accessory) {
                print(done, "credit-debit: aborted");
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                print(done, "credit-debit: failure " + error);
            }
        };
    }

    /**
     * next runs without a null check once the feed is attached, so callers must pass one; updates
     * keep printing afterwards.
     */
    static void attachCardUpdates(MiuraPaymentAccessory accessory, Runnable next) {
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryCardEvent event) {
                System.out.println("card: success " + event);
                next.run();
            }

            @Override
            public void update(Accessory accessory, AccessoryCardEvent event) {
                System.out.println("card: update " + event);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                System.out.println("card: failure " + error);
            }
        });
    }

    static void attachKeyUpdates(MiuraPaymentAccessory accessory, Runnable next) {
        accessory.getStatusModule().attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                System.out.println("keys: success");
                // Keys and PIN accept a null next, which the confirm and transaction jobs pass.
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void update(Accessory accessory, AccessoryKeyEvent event) {
                System.out.println("keys: update " + event);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                System.out.println("keys: failure " + error);
            }
        });
    }

    static void attachPinUpdates(MiuraPaymentAccessory accessory, Runnable next) {
        accessory.getStatusModule().attachToPinUpdates(new AccessoryPinUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                System.out.println("pin: success");
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void update(Accessory accessory, AccessoryPinEvent event, int digits) {
                System.out.println("pin: update " + event + " " + digits);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                System.out.println("pin: failure " + error);
            }
        });
    }

    /**
     * As with attachCardUpdates, next must not be null; here it is the abort that ends the feeds
     * chain.
     */
    static void attachAccessoryUpdates(MiuraPaymentAccessory accessory, Runnable next) {
        accessory.getStatusModule().attachToAccessoryStatusUpdates(new AccessoryStatusUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                System.out.println("accessory: success");
                next.run();
            }

            @Override
            public void update(Accessory accessory, AccessoryState state) {
                System.out.println("accessory: update " + state);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                System.out.println("accessory: failure " + error);
            }
        });
    }

    /**
     * An empty next step: attaching the feed neither ends the job nor starts anything.
     */
    static void attachInteractionUpdates(MiuraPaymentAccessory accessory) {
        accessory.getStatusModule().attachToInteractionEventsUpdates(interactionListener(() -> {
        }));
    }

    /**
     * Prints the interaction events (the PIN entry's), then runs the next job once attached.
     */
    static AccessoryInteractionUpdateEventListener interactionListener(Runnable next) {
        return new AccessoryInteractionUpdateEventListener() {
            @Override
            public void success(Accessory accessory) {
                System.out.println("interaction: success");
                // next runs once, when the feed is attached, not for each event.
                next.run();
            }

            @Override
            public void update(Accessory accessory, AccessoryInteractionUpdateEvent event, int pinDigits) {
                System.out.println("interaction: update " + event + " " + pinDigits);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                System.out.println("interaction: failure " + error);
            }
        };
    }

    static String describe(DefaultTransaction transaction) {
        // Reads the chip data through PaymentDetailsIccWrapper. Without IccInformation, only
        // amount, source, scheme, application and verification are printed, and the PIN block and
        // KSN appear only when PIN data is present.
        DefaultPaymentDetails details = transaction.getPaymentDetails();
        PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(details);
        IccInformation card = icc.getIccInformation();
        return transaction.getAmount() + " " + transaction.getCurrency() + " source=" + details.getSource() + " scheme=" + details.getScheme()
                + " application=" + icc.getApplicationName() + " verification=" + details.getCustomerVerificationDetailed()
                + (card == null ? "" : " pan=" + card.getMaskedAccountNumber() + " expiry=" + card.getExpirationDate()
                + " name=" + card.getCardholderName() + (card.getPinData() == null ? "" : " pinBlock=" + card.getPinData() + " pinKsn=" + card.getPinKSN()));
    }

    static String describe(MagstripeInformation magstripe) {
        // A null stripe gives an empty text, so callers can print the result without checking.
        return magstripe == null ? "" : "track2=" + magstripe.getMaskedTrack2() + " sred=" + magstripe.getSredData() + " ksn=" + magstripe.getSredKSN();
    }

    static String tags(TlvObject[] tags) {
        StringBuilder text = new StringBuilder();
        // A null array prints nothing. Each tag's hex name is compared with the fixed list, and
        // only the listed ones are appended as NAME=VALUE, each after a space.
        for (TlvObject tag : tags == null ? new TlvObject[0] : tags) {
            if (Arrays.asList("9F26", "9F27", "9F36", "9F02", "5F2A", "9F34", "9F10", "8A").contains(ByteHelper.toHexShortString(tag.getTagBytes()))) {
                text.append(' ').append(ByteHelper.toHexShortString(tag.getTagBytes())).append('=').append(ByteHelper.toHexShortString(tag.getValueBytes()));
            }
        }
        // trim drops the leading space, so two matching tags give "NAME=VALUE NAME=VALUE", and
        // none gives an empty string.
        return text.toString().trim();
    }

    static void print(CompletableFuture<Object> done, String line) {
        // Prints, then completes done. Only the first completion counts, because
        // CompletableFuture.complete ignores later calls, so a later outcome still prints but does
        // not change the result.
        System.out.println(line);
        done.complete(null);
    }
}
