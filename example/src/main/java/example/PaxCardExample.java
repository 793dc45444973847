/*
 * Runs the card jobs on a terminal accessory that is already connected. run dispatches on args[0],
 * starts one asynchronous card-processing or component call with a listener, and returns without
 * waiting. The caller waits on done, which the listeners complete, mostly through finish. For a
 * transaction, one listener answers each step the module raises from the job's arguments: the
 * application, the Interac account, the currency conversion and the online authorisation. After
 * the outcome it waits for card removal while a card is still present. The remaining helpers build
 * the transaction and turn stripe data, TLV lists and payment details into output text.
 */
package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.pax.PaxPaymentAccessory;
import io.mpos.accessories.pax.modules.PaxCardProcessingModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static example.PaxTerminalExample.say;

/**
 * The PAX card jobs, on an accessory that PaxTerminalExample has connected. What the card and the cardholder do on
 * the terminal comes from the stand-in's settings (card.type, card.decision, card.cvm, pin.entry, manual.*); what the
 * cardholder answers in the app's screens (the MOTO, gift card, EBT and tip screens) from the job's input.
 * <pre>
 * detect-card                             waits for a chip or a swipe (masked track 2, SRED data and KSN)
 * read-card                               card component: reads a swiped card
 * remove-card                             detects the inserted card, then waits until it is taken out
 * transaction AMOUNT CURRENCY [decline] [dcc AMOUNT CURRENCY] [account TYPE]  card transaction on chip, contactless or
 *                                         swipe: application, the currency conversion offered (the cardholder takes it),
 *                                         the Interac account, online authorisation (the host approves or declines)
 * pin AMOUNT CURRENCY                     online PIN: PIN block and KSN, or the cardholder's bypass or cancel
 * abort AMOUNT CURRENCY                   starts a transaction and aborts it when it asks for the application
 * moto mail|telephone POSTCODE STREET MMYY AMOUNT CURRENCY [nocvv]  MOTO component: order, address, card on the secure
 *                                         keyboard, review, the amount confirmed
 * giftcard EAN                            interaction component: the gift card's EAN, then its card number
 * ebt MMYY VOUCHER AUTHCODE               EBT component: card number, expiry, voucher and its code, review
 * tip AMOUNT CURRENCY ENTRY [total|percent] [MAXTIP]  tipping component: the tip from what the cardholder keys
 * </pre>
 */
final class PaxCardExample {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PaxCardExample() {
    }

    /**
     * Returns as soon as the job's call is started. Amount jobs read args[1] as the amount and
     * args[2] as the currency. An unknown job throws IllegalArgumentException at once and leaves
     * done incomplete.
     */
    static void run(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) throws Exception {
        AbstractCardProcessingModule cards = accessory.getCardProcessingModule();
        // Card detection listens on chip and swipe only, while the transaction job below opens
        // every interface.
        EnumSet<ActiveInterface> chipAndSwipe = EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE);
        switch (args[0]) {
            case "detect-card":
                // With no follow-up, a successful detection completes done with the card type
                // itself.
                cards.detectCardOnInterface(chipAndSwipe, EnumSet.noneOf(CardProcessingTrait.class), detectListener(done, null));
                break;
            case "remove-card":
                // The removal wait starts only from the detection's success callback, so it never
                // runs before a card has been seen. done is then completed by the removal
                // listener.
                cards.detectCardOnInterface(chipAndSwipe, EnumSet.noneOf(CardProcessingTrait.class),
                        detectListener(done, () -> cards.detectCardRemoval(removeListener(done), false)));
                break;
            case "read-card":
                ((CardComponent) accessory.getAccessoryComponent(AccessoryComponentType.CARD)).readCard(new ReadCardParameters(false), new ReadCardListener() {
                    @Override
                    public void success(CardDetails cardDetails) {
                        finish(done, "read card: " + magstripe(((DefaultCardDetails) cardDetails).getMagstripeInformation()));
                    }

                    @Override
                    public void aborted() {
                        finish(done, "read card: aborted");
                    }

                    @Override
                    public void failure(MposError error) {
                        finish(done, "read card: failure " + error);
                    }
                });
                break;
            case "transaction":
            case "abort": {
                // The transaction is registered with the module before the listener and the
                // options are built from args.
                DefaultTransaction transaction = transaction(args);
                cards.setNewTransaction(transaction);
                List<String> options = Arrays.asList(args);
                // Index 0 is the job name, so a value above 0 means "dcc" appears among the
                // operands.
                int dcc = options.indexOf("dcc");
                if (dcc > 0) {
                    // the conversion the SDK found for the card, offered to the cardholder
                    transaction.setDccDetails(new DccDetails(Currency.valueOf(args[dcc + 2]), new BigDecimal(args[dcc + 1]), null));
                    // OFFERED is the status that dccSelection looks for before it applies the
                    // conversion.
                    transaction.getDccDetails().setStatus(DccStatus.OFFERED);
                }
                // "account savings" yields SAVINGS. Upper-casing with Locale.ROOT keeps the enum
                // name independent of the default locale, and without the option CHEQUING is used.
                // The host approves unless "decline" appears anywhere in args.
                int account = options.indexOf("account");
                CardProcessingStartTransactionListener listener = transactionListener(accessory, transaction, done, args[0].equals("abort"),
                        !options.contains("decline"), account > 0 ? InteracAccountType.valueOf(args[account + 1].toUpperCase(Locale.ROOT)) : InteracAccountType.CHEQUING);
                // Every interface is opened. The factory returns the same listener whichever
                // interface the card arrives on, and logs which one asked.
                cards.startTransaction(transaction, true, null, EnumSet.noneOf(ProcessingOptions.Behavior.class),
                        EnumSet.allOf(ActiveInterface.class), activeInterface -> {
                            say("listener for " + activeInterface);
                            return listener;
                        });
                break;
            }
            case "pin":
                // The transaction is built from args but not registered with setNewTransaction,
                // unlike the transaction job.
                cards.requestPIN(transaction(args), true, pinListener(done));
                break;
            case "moto":
                // The screen jobs get the accessory, the full args and done.
                PaxInteractions.moto(accessory, args, done);
                break;
            case "giftcard":
                PaxInteractions.giftCard(accessory, args, done);
                break;
            case "ebt":
                PaxInteractions.ebt(accessory, args, done);
                break;
            case "tip":
                PaxInteractions.tip(accessory, args, done);
                break;
            default:
                throw new IllegalArgumentException("unknown pax job: " + args[0]);
        }
    }

    /**
     * Prints the line and completes done with it. A CompletableFuture completes once only, so
     * later finish calls print but leave the first outcome in place.
     */
    static void finish(CompletableFuture<Object> done, String line) {
        say(line);
        done.complete(line);
    }

    static DefaultTransaction transaction(String[] args) {
        // The whitelist maps only the VISA scheme and passes null for configuration, software and
        // firmware. It reaches the transaction through a provider. args[1] must parse as a
        // BigDecimal.
        WhitelistAccessory pax = new WhitelistAccessory(AccessoryFamily.PAX, Map.of(PaymentDetailsScheme.VISA, "VISA0001"), null, null, null);
        return new DefaultTransaction(new BigDecimal(args[1]), Currency.valueOf(args[2]), TransactionType.CHARGE,
                new DefaultProvider(new ResourceHandler(Collections.singletonList(pax))));
    }

    static String magstripe(MagstripeInformation info) {
        // Tolerates null, which the alternative-card path can pass straight in.
        return info == null ? "no stripe data" : "account " + info.getMaskedAccountNumber() + ", masked track 2 " + info.getMaskedTrack2()
                + ", SRED " + info.getSredData() + ", KSN " + info.getSredKSN();
    }

    static String tags(TlvObject[] tlv) {
        // null gives "-". Otherwise each item becomes tag=value in hex, items are joined by
        // spaces, and trim drops the last space.
        if (tlv == null) {
            return "-";
        }
        StringBuilder text = new StringBuilder();
        for (TlvObject item : tlv) {
            text.append(ByteHelper.toHexShortString(item.getTagBytes())).append('=').append(ByteHelper.toHexShortString(item.getValueBytes())).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Each optional part is appended only when present. The card's account, name and expiry are
     * added only when ICC information exists. The PIN block and KSN are added only when PIN data
     * exists, and the AID only when an application identifier exists.
     */
    static String describe(DefaultTransaction transaction) {
        DefaultPaymentDetails details = transaction.getPaymentDetails();
        PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(details);
        IccInformation information = icc.getIccInformation();
        return transaction.getAmount() + " " + transaction.getCurrency() + ", " + details.getSource() + ", " + details.getScheme()
                + ", CVM " + details.getCustomerVerificationDetailed()
                + (information == null ? "" : ", account " + information.getMaskedAccountNumber() + ", " + information.getCardholderName()
                + ", expiry " + information.getExpirationDate() + (information.getPinData() == null ? "" : ", PIN block " + information.getPinData()
                + " KSN " + information.getPinKSN()))
                + (icc.getApplicationIdentifier() == null ? "" : ", AID " + ByteHelper.toHexShortString(icc.getApplicationIdentifier()));
    }

    /**
     * When then is given, it replaces completing done on success, so the follow-up becomes
     * responsible for done. Cancel and failure always finish.
     */
    static CardProcessingDetectCardListener detectListener(CompletableFuture<Object> done, Runnable then) {
        return new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripeInformation) {
                say("detect card: " + cardType + (magstripeInformation == null ? "" : ", " + magstripe(magstripeInformation)));
                if (then != null) {
                    then.run();
                } else {
                    done.complete(cardType);
                }
            }

            @Override
            public void cancel(Accessory accessory, CancelReason cancelReason) {
                finish(done, "detect card: cancel " + cancelReason);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                finish(done, "detect card: failure " + error);
            }
        };
    }

    /**
     * On success it also reports isCardPresent, read after the removal.
     */
    static CardProcessingRemoveCardListener removeListener(CompletableFuture<Object> done) {
        return new CardProcessingRemoveCardListener() {
            @Override
            public void success(Accessory accessory) {
                finish(done, "card removed, card present: " + ((PaxPaymentAccessory) accessory).isCardPresent());
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                finish(done, "remove card: failure " + error);
            }
        };
    }

    /**
     * Each of the four outcomes ends the job with its own line.
     */
    static CardProcessingRequestPINListener pinListener(CompletableFuture<Object> done) {
        return new CardProcessingRequestPINListener() {
            @Override
            public void success(PaymentAccessory accessory, DefaultTransaction transaction, byte[] pinBlock, byte[] pinKsn, byte[] macData, byte[] macKsn) {
                finish(done, "PIN: block " + ByteHelper.toHexShortString(pinBlock) + ", KSN " + ByteHelper.toHexShortString(pinKsn));
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction) {
                finish(done, "PIN: cancelled");
            }

            @Override
            public void bypass(Accessory accessory, DefaultTransaction transaction) {
                finish(done, "PIN: bypassed");
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                finish(done, "PIN: failure " + error);
            }
        };
    }

    /**
     * abort makes the listener abort at the first of application selection or online
     * authorisation. hostApproves picks the host's answer, and accountType is given when the
     * module asks for the Interac account. The listener's outcome callbacks complete done, either
     * directly or through the removal listener.
     */
    static CardProcessingStartTransactionListener transactionListener(PaxPaymentAccessory paxAccessory, DefaultTransaction transaction,
                                                                      CompletableFuture<Object> done, boolean abort, boolean hostApproves,
                                                                      InteracAccountType accountType) {
        // The module is captured once so that every callback continues through the same module.
        AbstractCardProcessingModule cards = paxAccessory.getCardProcessingModule();
        return new CardProcessingStartTransactionListener() {
            @Override
            public void appSelection(Accessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applications) {
                StringBuilder names = new StringBuilder();
                // Lists every application as name and identifier, separated by "; ".
                applications.forEach(app -> names.append(app.getApplicationName()).append(' ').append(app.getApplicationIdentifier()).append("; "));
                say("application selection: " + names);
                // abort hands off to the abort listener and skips the application choice.
                if (abort) {
                    abort(transaction);
                    return;
                }
                // Always takes the first application offered. On success it only logs, because the
                // outcome arrives later through approved, declined or the other outcome callbacks.
                cards.continueTransactionWithAppSelection(transaction, applications.get(0), new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {
                    @Override
                    public void onOperationSuccess(PaymentAccessory source, DefaultTransaction result) {
                        say("application chosen: " + applications.get(0).getApplicationName());
                    }

                    @Override
                    public void onOperationFailure(PaymentAccessory source, MposError error) {
                        finish(done, "application selection: failure " + error);
                    }
                });
            }

            @Override
            public void accountSelection() {
                say("account selection: " + accountType);
                ((PaxCardProcessingModule) cards).continueTransactionWithAccountSelection(transaction, accountType);
            }

            @Override
            public boolean dccSelection(Accessory accessory, DefaultTransaction transaction) {
                DccDetails dcc = transaction.getDccDetails();
                // Returns false without continuing unless a conversion was offered. Otherwise it
                // returns true after the module is told to continue.
                if (dcc.getStatus() != DccStatus.OFFERED) {
                    return false;
                }
                // Marking it APPLIED before continuing records that the cardholder takes the
                // conversion.
                dcc.setStatus(DccStatus.APPLIED);
                say("DCC selection: " + dcc.getConvertedAmount() + " " + dcc.getConvertedCurrency() + " taken for " + transaction.getAmount() + " " + transaction.getCurrency());
                // The success callback is left empty because the transaction carries on into later
                // callbacks; only a failure ends the job.
                cards.continueTransactionWithDccSelection(transaction, new CardProcessingContinueTransactionListener() {
                    @Override
                    public void success(Accessory accessory, DefaultTransaction transaction) {
                    }

                    @Override
                    public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                        finish(done, "DCC selection: failure " + error);
                    }
                });
                return true;
            }

            @Override
            public void pinUpdate(Accessory accessory, DefaultTransaction transaction, PinInformation pinInformation) {
                // Only logs the PIN entry's progress; nothing is answered back.
                say("PIN: " + pinInformation.getStatus() + " " + pinInformation.getPinDigits());
            }

            @Override
            public void switchToShopperLanguage(List<java.util.Locale> supportedLocales, List<java.util.Locale> languages, Runnable continueAction) {
                say("card languages " + languages + ", supported " + supportedLocales);
                // Continues at once without changing any language.
                continueAction.run();
            }

            @Override
            public boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction) {
                // Returning true lets the transaction go on after the card is identified.
                return true;
            }

            @Override
            public void identified(Accessory accessory, DefaultTransaction transaction) {
                // Finishes done with the card's details. Outcomes reported after this only print,
                // because done already holds this line.
                finish(done, "identified: " + describe(transaction));
            }

            @Override
            public void onlineAuthorization(Accessory accessory, DefaultTransaction transaction) {
                // Logs the payment details and the ARQC tags before the host's answer is decided.
                say("online authorization: " + describe(transaction) + ", ARQC " + tags(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc()));
                if (abort) {
                    abort(transaction);
                    return;
                }
                // The status is set and an authorisation response is attached in a single TLV:
                // "00" when approving and "05" when declining, sent as the bytes of those two
                // characters.
                transaction.setStatus(hostApproves ? TransactionStatus.APPROVED : TransactionStatus.DECLINED);
                new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                        new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (hostApproves ? "00" : "05").getBytes())});
                say("host " + (hostApproves ? "approves (00)" : "declines (05)"));
                // Continues with the answer attached. Its success only logs, and the transaction's
                // outcome still comes through approved or declined.
                cards.continueTransactionWithOnlineAuthorization(transaction, true, new CardProcessingContinueTransactionListener() {
                    @Override
                    public void success(Accessory accessory, DefaultTransaction transaction) {
                        say("online authorization completed");
                    }

                    @Override
                    public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                        finish(done, "online authorization: failure " + error);
                    }
                });
            }

            /** The caller's abort: the transaction is marked aborted (as the SDK does while it aborts), the modules reset. */
            private void abort(DefaultTransaction transaction) {
                // The order is status first, then the module reset, then the abort call. The abort
                // listener completes done.
                transaction.setStatus(TransactionStatus.ABORTED);
                paxAccessory.resetModules();
                cards.abortTransaction(transaction, abortListener(done));
            }

            private void ended(String outcome, DefaultTransaction transaction) {
                say(outcome + ": " + describe(transaction));
                // While a card is still in the reader, the removal listener completes done once it
                // is taken out. Otherwise done completes with the outcome word.
                if (paxAccessory.isCardPresent()) {
                    cards.detectCardRemoval(removeListener(done), false);
                } else {
                    done.complete(outcome);
                }
            }

            @Override
            public void approved(Accessory accessory, DefaultTransaction transaction) {
                // Approved and declined share one ending: print the details, then wait for removal
                // or complete.
                ended("approved", transaction);
            }

            @Override
            public void declined(Accessory accessory, DefaultTransaction transaction) {
                ended("declined", transaction);
            }

            @Override
            public void alternativeCard(Accessory accessory, DefaultTransaction transaction, CardType cardType, MagstripeInformation magstripeInformation) {
                // The card cannot go this way, so the job ends with its type and stripe data,
                // which may be absent.
                finish(done, "alternative card: " + cardType + ", " + magstripe(magstripeInformation));
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction, CancelReason cancelReason) {
                // Cancel, EMV error and failure each end the job with their reason.
                finish(done, "cancel: " + cancelReason);
            }

            @Override
            public void emvError(Accessory accessory, DefaultTransaction transaction, EmvErrorType emvErrorType, FallbackStatus fallbackStatus) {
                finish(done, "EMV error: " + emvErrorType + ", fallback " + fallbackStatus);
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                finish(done, "failure: " + error);
            }
        };
    }

    /**
     * Reports the result of abortTransaction, the last step of the abort path.
     */
    static CardProcessingAbortTransactionListener abortListener(CompletableFuture<Object> done) {
        return new CardProcessingAbortTransactionListener() {
            @Override
            public void success(Accessory accessory, DefaultTransaction transaction) {
                finish(done, "aborted");
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                finish(done, "abort: failure " + error);
            }
        };
    }
}
