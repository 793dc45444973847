/*
 * Implements the app-side screens that the PAX payment accessory's components call back into for
 * the MOTO, gift-card, EBT and tipping flows, answering every prompt from the job's argument
 * array. Each entry method builds a local screens object, keeps it in the static screens field,
 * hands the accessory a WeakReference to it, looks up the matching component and starts its first
 * ask. The listeners then chain the next ask and end by passing a message and the shared future to
 * finish. SecureField pairs a suspended card-number or CVV continuation with the keyboard action
 * the terminal reports, whichever of the two arrives first.
 */
package example;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.EbtInteraction;
import io.mpos.accessories.components.interaction.ExpiryDate;
import io.mpos.accessories.components.interaction.GenericInteraction;
import io.mpos.accessories.components.interaction.GiftCardInteraction;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.components.interaction.MotoInteraction;
import io.mpos.accessories.components.interaction.ScreenCoordinates;
import io.mpos.accessories.components.interaction.SecureKeyboardAction;
import io.mpos.accessories.components.interaction.callbacks.SkippableReturn;
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn;
import io.mpos.accessories.components.interaction.callbacks.ValueReturn;
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener;
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.components.interaction.tipping.TipResult;
import io.mpos.accessories.components.interaction.tipping.TippingInteraction;
import io.mpos.accessories.pax.PaxPaymentAccessory;
import io.mpos.accessories.pax.obfuscated.PaxEbtComponent;
import io.mpos.errors.MposError;
import io.mpos.shared.CommonResult;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;
import io.mpos.shared.util.SuspendCall;
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static example.PaxCardExample.finish;
import static example.PaxTerminalExample.say;

/**
 * The app's screens that the PAX components ask through (MOTO, gift card, EBT, tip), answering from the job's input;
 * the card number and CVV are typed on the terminal's secure keyboard, whose accept key ends their screens.
 */
final class PaxInteractions {

    /**
     * Only static entry points are used, so no instance is ever made.
     */
    private PaxInteractions() {
    }

    /** Kept here, as the accessory holds the screens weakly. */
    private static Object screens;

    /**
     * The secure field's screen, for the card number of each component's screens: it waits for the secure keyboard's
     * accept (or abort), which may come first.
     */
    private abstract static class SecureField implements GenericInteraction {
        /**
         * Last keyboard action not yet consumed by an answer; an answer resets it to null, so an
         * old accept is not reused by a later field.
         */
        private SecureKeyboardAction action;
        /**
         * The pending answer when await ran before the keyboard action; at most one field waits at
         * a time, and a new await replaces it.
         */
        private Runnable waiting;

        /**
         * Stores the action before running any pending answer, because the answer reads the stored
         * action to choose its result. Whatever action arrives releases the pending answer, which
         * resumes with aborted only for AbortInput and with accepted for anything else.
         */
        @Override
        public synchronized void secureKeyboardActionTriggered(SecureKeyboardAction action) {
            say("secure keyboard: " + action);
            this.action = action;
            if (waiting != null) {
                // Taken and cleared before running, so each pending answer runs at most once.
                Runnable run = waiting;
                waiting = null;
                run.run();
            }
        }

        /** Answers accepted once the action comes (aborted on AbortInput). */
        synchronized void await(SecureKeyboardAction accept, Continuation<Object> callback, Object accepted, Object aborted) {
            // The answer consumes the stored action, resetting it to null, then resumes the
            // continuation with the aborted value for AbortInput and the accepted value otherwise.
            Runnable answer = () -> {
                SecureKeyboardAction taken = this.action;
                this.action = null;
                callback.resumeWith(taken == SecureKeyboardAction.AbortInput ? aborted : accepted);
            };
            // If the expected accept or an abort has already arrived, answer at once; otherwise
            // park the answer for the next action. Both methods lock this object, so an action
            // cannot arrive between the check and the parking.
            if (action == accept || action == SecureKeyboardAction.AbortInput) {
                answer.run();
            } else {
                waiting = answer;
            }
        }

        /**
         * The card-number field is placed at the FIELD coordinates, and the answer is given at
         * once.
         */
        @Override
        public void prepareForPanInput(Continuation<? super ScreenCoordinates> callback) {
            raw(callback).resumeWith(FIELD);
        }

        /**
         * Suspends until AcceptPan or AbortInput, mapped to Accepted carrying Unit or to Aborted.
         */
        @Override
        public void processPanInput(Continuation<? super ValueReturn<Unit>> callback) {
            await(SecureKeyboardAction.AcceptPan, raw(callback), new ValueReturn.Accepted<>(Unit.INSTANCE), ValueReturn.Aborted.INSTANCE);
        }

        @Override
        public void panInputLengthChanged(int length) {
            say("card number field: " + length + " digits");
        }
    }

    /**
     * Shared by the card-number and CVV prepare calls of every screens class, so both secure
     * fields appear at the same place.
     */
    private static final ScreenCoordinates FIELD = new ScreenCoordinates(40, 320, 640, 96);

    /** The secure field's look in the app's screens: stroke colour and width, corner radius, paddings. */
    private static final SecureFieldUiConfiguration LOOK = new SecureFieldUiConfiguration(0xFF336699, 2, 8, 12, 12, 8, 8);

    /**
     * Unchecked cast that lets any continuation be resumed with a plain Object; nothing checks the
     * value at runtime, so each caller must pass a value of the continuation's declared type.
     */
    @SuppressWarnings("unchecked")
    private static <T> Continuation<Object> raw(Continuation<T> callback) {
        return (Continuation<Object>) (Continuation<?>) callback;
    }

    /**
     * Runs the MOTO flow. args[1] chooses mail or telephone order, args[2] and args[3] are the
     * postcode and street number, args[4] is the expiry as MMYY, args[5] and args[6], joined with
     * a space, are the amount text for the confirmation, and an optional args[7] of nocvv turns
     * the CVV off. After registering the screens it asks for a secure-field look, and both the
     * answer and a skip lead on to askOrder.
     */
    static void moto(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        class MotoScreens extends SecureField implements MotoInteraction {
            @Override
            public void collectOrderType(Continuation<? super ValueReturn<? extends MotoType>> callback) {
                // Any value other than mail selects telephone order.
                raw(callback).resumeWith(new ValueReturn.Accepted<>(args[1].equals("mail") ? MotoType.MAIL_ORDER : MotoType.TELEPHONE_ORDER));
            }

            @Override
            public void collectPostCode(boolean secure, Continuation<? super SkippableValueReturn<String>> callback) {
                raw(callback).resumeWith(new SkippableValueReturn.Accept<>(args[2]));
            }

            @Override
            public void collectStreetNumber(boolean secure, Continuation<? super SkippableValueReturn<String>> callback) {
                raw(callback).resumeWith(new SkippableValueReturn.Accept<>(args[3]));
            }

            @Override
            public void collectExpiryDate(Continuation<? super ValueReturn<ExpiryDate>> callback) {
                // The first two characters of args[4] give the month, and the remaining
                // characters, added to 2000, give the year. Input that is too short or not numeric
                // throws here.
                raw(callback).resumeWith(new ValueReturn.Accepted<>(new ExpiryDate(2000 + Integer.parseInt(args[4].substring(2)), Integer.parseInt(args[4].substring(0, 2)))));
            }

            @Override
            public void prepareForCvvInput(boolean secure, Continuation<? super ScreenCoordinates> callback) {
                raw(callback).resumeWith(FIELD);
            }

            @Override
            public void processCvvInput(Continuation<? super SkippableReturn> callback) {
                // The CVV field is released only by AcceptCvv or AbortInput, which map to the
                // SkippableReturn constants.
                await(SecureKeyboardAction.AcceptCvv, raw(callback), SkippableReturn.Accepted, SkippableReturn.Aborted);
            }

            @Override
            public void cvvInputLengthChanged(int length, boolean isTextInput) {
                say("CVV field: " + length + " digits");
            }

            @Override
            public void showConfirmationScreen(String transactionAmount, String basketAmount, Continuation<? super ValueReturn<Unit>> callback) {
                say("confirm " + transactionAmount);
                raw(callback).resumeWith(new ValueReturn.Accepted<>(Unit.INSTANCE));
            }

            @Override
            public void collectSecureFieldUiConfiguration(Continuation<? super ValueReturn<? extends SecureFieldUiConfiguration>> callback) {
                // Answers the look request with LOOK.
                raw(callback).resumeWith(new ValueReturn.Accepted<>(LOOK));
            }

            @Override
            public void reviewMotoData(CardData cardData, String formattedCardNumber, String formattedBillingAddress, Continuation<? super ValueReturn<Unit>> callback) {
                say("review: " + cardData + ", order " + formattedCardNumber + ", " + formattedBillingAddress);
                raw(callback).resumeWith(new ValueReturn.Accepted<>(Unit.INSTANCE));
            }
        }
        // The static field must hold the screens before the accessory gets only a weak reference;
        // otherwise they could be garbage-collected while the flow still waits on them.
        MotoInteraction interaction = new MotoScreens();
        screens = interaction;
        accessory.setMotoInteraction(new WeakReference<>(interaction));
        // The cast relies on the accessory returning a MotoComponent for the MOTO type.
        MotoComponent moto = (MotoComponent) accessory.getAccessoryComponent(AccessoryComponentType.MOTO);
        // Both outcomes continue to askOrder; only success applies the returned look first.
        moto.askForUiConfiguration(new io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener() {
            @Override
            public void success(SecureFieldUiConfiguration configuration) {
                moto.setUiConfiguration(configuration);
                askOrder(moto, args, done);
            }

            @Override
            public void skip() {
                askOrder(moto, args, done);
            }
        });
    }

    /**
     * Asks for the order type, then, through askNumber, for the postcode and then the street
     * number. Each next step is nested in the previous step's callback, so they run strictly in
     * order. The joined postcode and street become the address that askCard passes to the review.
     */
    private static void askOrder(MotoComponent moto, String[] args, CompletableFuture<Object> done) {
        moto.askForOrderType(new AskForOrderTypeListener() {
            @Override
            public void success(String orderType) {
                say("order type: " + orderType);
                // The address is postcode, a space, then street number; nocvv counts only when an
                // eighth argument is present.
                askNumber(moto, InteractionPrompt.ENTER_ZIPCODE, done, postCode -> askNumber(moto, InteractionPrompt.ENTER_STREET, done,
                        street -> askCard(moto, orderType, postCode + " " + street, args[5] + " " + args[6], args.length > 7 && args[7].equals("nocvv"), done)));
            }

            @Override
            public void aborted(AbortReason reason) {
                finish(done, "order type: aborted");
            }
        });
    }

    /**
     * Generic number prompt. On success it prints the number and hands it to then; on abort or
     * failure it ends the job with the prompt's name, so then never runs.
     */
    private static void askNumber(MotoComponent moto, InteractionPrompt prompt, CompletableFuture<Object> done, java.util.function.Consumer<String> then) {
        moto.askForNumber(new AskForNumberInteractionParameters.Builder(prompt).build(), new AskForNumberListener() {
            @Override
            public void success(String number) {
                say(prompt + ": " + number);
                then.accept(number);
            }

            @Override
            public void aborted(AbortReason reason) {
                finish(done, prompt + ": aborted");
            }

            @Override
            public void failure(MposError error) {
                finish(done, prompt + ": failure " + error);
            }
        });
    }

    /** The card data, its review, then the confirmation of the amount. */
    private static void askCard(MotoComponent moto, String orderType, String address, String amount, boolean noCvv, CompletableFuture<Object> done) {
        // orderType is the string that askForOrderType returned and must name a MotoType constant,
        // or valueOf throws IllegalArgumentException.
        MotoType type = MotoType.valueOf(orderType);
        // The lambda decides the CVV rule for each card: DISABLED when nocvv was given, MANDATORY
        // otherwise. The steps chain as card data, then review with the address, then confirmation
        // of the amount. The confirmation gets no next step, so whatever key it returns ends the
        // job.
        moto.askForCardDataWithParameters(new AskForCardDataParameters(true, TransactionWorkflowType.MOTO, TransactionType.CHARGE, type,
                (motoType, maskedAccountNumber) -> noCvv ? MotoInputBehaviour.DISABLED : MotoInputBehaviour.MANDATORY),
                cardDataListener(done, cardData -> moto.askForReview(cardData, orderType, address, confirmationListener("review", done,
                        () -> moto.askForConfirmation(new AskForConfirmationInteractionParameters.Builder(new String[]{amount, amount}).build(),
                                confirmationListener("confirmation", done, null))))));
    }

    /** Prints the key, then goes on to the next step on OK, or ends the job. */
    private static AskForConfirmationListener confirmationListener(String what, CompletableFuture<Object> done, Runnable next) {
        // The flow continues only with a non-null next and the OK key. OK at the last step, or any
        // other key at any step, is passed to finish.
        return new AskForConfirmationListener() {
            @Override
            public void success(ConfirmationKey confirmationKey) {
                if (next == null || confirmationKey != ConfirmationKey.OK) {
                    finish(done, what + ": " + confirmationKey);
                } else {
                    say(what + ": " + confirmationKey);
                    next.run();
                }
            }

            @Override
            public void failure(MposError error) {
                finish(done, what + ": failure " + error);
            }
        };
    }

    /** Prints the card data, then hands it to the next step, or ends the job. */
    private static AskForCardDataListener cardDataListener(CompletableFuture<Object> done, java.util.function.Consumer<CardData> next) {
        // With a null next, success is the end of the job: gift card and EBT pass null, while MOTO
        // passes the review step.
        return new AskForCardDataListener() {
            @Override
            public void success(CardData cardData) {
                if (next == null) {
                    finish(done, "card data: " + cardData);
                } else {
                    say("card data: " + cardData);
                    next.accept(cardData);
                }
            }

            @Override
            public void aborted(AbortReason reason) {
                finish(done, "card data: aborted " + reason);
            }

            @Override
            public void failure(MposError error) {
                finish(done, "card data: failure " + error);
            }
        };
    }

    /**
     * Gift-card flow. It asks the interaction component for an EAN, then for card data under the
     * GIFT_CARD workflow; the extended account number screen answers with args[1], and the card
     * data ends the job.
     */
    static void giftCard(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        class GiftCardScreens extends SecureField implements GiftCardInteraction {
            @Override
            public void collectGiftcardExtendedAccountNumber(boolean secure, Continuation<? super SkippableValueReturn<String>> callback) {
                raw(callback).resumeWith(new SkippableValueReturn.Accept<>(args[1]));
            }
        }
        // As in moto, the screens are held strongly before the accessory is given its weak
        // reference.
        GiftCardInteraction interaction = new GiftCardScreens();
        screens = interaction;
        accessory.setGiftCardInteraction(new WeakReference<>(interaction));
        InteractionComponent giftCards = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
        giftCards.askForNumber(new AskForNumberInteractionParameters.Builder(InteractionPrompt.ENTER_EAN).build(), new AskForNumberListener() {
            @Override
            public void success(String number) {
                say("EAN: " + number);
                // Card data is requested only once the EAN has been answered.
                giftCards.askForCardDataWithParameters(new AskForCardDataParameters(true, TransactionWorkflowType.GIFT_CARD, TransactionType.CHARGE, null, null),
                        cardDataListener(done, null));
            }

            @Override
            public void aborted(AbortReason reason) {
                finish(done, "EAN: aborted");
            }

            @Override
            public void failure(MposError error) {
                finish(done, "EAN: failure " + error);
            }
        });
    }

    /**
     * EBT flow. A single card-data request is made under the EBT workflow. The screens answer the
     * expiry, voucher number and authorization code from args[1], args[2] and args[3] as
     * successful Kotlin Results, and accept the review without checks.
     */
    static void ebt(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        class EbtScreens extends SecureField implements EbtInteraction {
            @Override
            public void collectExpiryDate(Continuation<? super kotlin.Result<String>> callback) {
                // The expiry is passed as raw text, unlike the MOTO screen, which parses it into
                // an ExpiryDate.
                raw(callback).resumeWith(SuspendCall.resultOf(args[1]));
            }

            @Override
            public void collectVoucherNumber(Continuation<? super kotlin.Result<String>> callback) {
                say("voucher number: " + args[2]);
                raw(callback).resumeWith(SuspendCall.resultOf(args[2]));
            }

            @Override
            public void collectAuthorizationCode(Continuation<? super kotlin.Result<String>> callback) {
                say("authorization code: " + args[3]);
                raw(callback).resumeWith(SuspendCall.resultOf(args[3]));
            }

            @Override
            public void reviewEbtCardData(CardData cardData, String cardMask, String lastFourDigits, Continuation<? super kotlin.Result<Unit>> callback) {
                say("review: card " + cardMask + lastFourDigits + ", expiry " + cardData.getExpiryDate());
                raw(callback).resumeWith(SuspendCall.resultOf(Unit.INSTANCE));
            }

            @Override
            public void collectSecureFieldUiConfiguration(Continuation<? super ValueReturn<? extends SecureFieldUiConfiguration>> callback) {
                raw(callback).resumeWith(new ValueReturn.Accepted<>(LOOK));
            }
        }
        EbtInteraction interaction = new EbtScreens();
        screens = interaction;
        accessory.setEbtInteraction(new WeakReference<>(interaction));
        // Cast to the PAX-specific EBT component type.
        PaxEbtComponent ebt = (PaxEbtComponent) accessory.getAccessoryComponent(AccessoryComponentType.EBT);
        ebt.askForCardDataWithParameters(new AskForCardDataParameters(true, TransactionWorkflowType.EBT, TransactionType.CHARGE, null, null),
                cardDataListener(done, null));
    }

    /**
     * Tipping flow. args[1] and args[2] give the base amount and currency, and args[3] is the
     * value the tip screen returns. An optional args[4] picks the kind (total, percent, or
     * anything else for a plain tip), and an optional args[5] sets a maximum amount; without
     * args[5] no maximum is passed.
     */
    static void tip(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        BigDecimal entry = new BigDecimal(args[3]);
        String kind = args.length > 4 ? args[4] : "tip";
        AmountOrPercentage max = args.length > 5 ? new AmountOrPercentage.Amount(new BigDecimal(args[5])) : null;
        // For percent, the choices are 10, 15 and the entry value on top of normal tip parameters:
        // with args[3] of 12 the choices are 10, 15 and 12, and the screen answers 12.
        TippingParameters parameters = kind.equals("total")
                ? new TippingParameters.BasicTippingParameters.Total(null, max, false, false, null, null, false)
                : kind.equals("percent") ? new TippingParameters.PercentageChoice(List.of(new BigDecimal(10), new BigDecimal(15), entry),
                new TippingParameters.BasicTippingParameters.Normal(null, max, false, false, null, null), false)
                : new TippingParameters.BasicTippingParameters.Normal(null, max, false, false, null, null);
        // The tip screen resumes at once with entry, whatever parameters it is given.
        TippingInteraction interaction = (tippingParameters, transactionParameters, callback) -> {
            say("tip screen (" + kind + ") on " + transactionParameters.getAmount() + " " + transactionParameters.getCurrency() + ": " + entry);
            callback.resumeWith(entry);
        };
        screens = interaction;
        accessory.setTippingInteraction(new WeakReference<>(interaction));
        TippingAccessoryComponent tipping = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
        // askForTip is a suspend function called from Java. Its result comes either through this
        // continuation's resumeWith or straight back as the return value when it did not suspend.
        Object answered = tipping.askForTip(parameters, new TransactionParameters(new BigDecimal(args[1]), Currency.valueOf(args[2])), new Continuation<CommonResult<? extends TipResult, ? extends MposError>>() {
            @Override
            public CoroutineContext getContext() {
                // An empty context has no dispatcher, so resumption runs on whichever thread
                // resumes it.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                finish(done, "tip: " + result);
            }
        });
        // COROUTINE_SUSPENDED means the answer will come through resumeWith. Any other return
        // value is the finished result and is reported here, so only one of the two paths calls
        // finish.
        if (answered != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            finish(done, "tip: " + answered);
        }
    }
}
