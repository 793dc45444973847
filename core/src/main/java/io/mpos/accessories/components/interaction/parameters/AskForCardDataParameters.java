package io.mpos.accessories.components.interaction.parameters;

import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.TransactionType;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.accessories.components.interaction.moto.MotoStrategy;
import io.mpos.accessories.components.interaction.CardDataPrompt;

/**
 * Asks for the card's number, expiry date and CVV on the accessory's keypad.
 */
public class AskForCardDataParameters extends InteractionParameters {

    private final CardDataPrompt[] mCardDataPrompts;
    private TransactionWorkflowType mTransactionWorkflowType = TransactionWorkflowType.MOTO;
    private TransactionType mTransactionType = TransactionType.CHARGE;
    private MotoType mMotoType;
    private MotoStrategy mMotoStrategy;

    /**
     * Card data for a transaction of the workflow (a mail or telephone order, a gift card, EBT) and type; for an
     * order, its type and the merchant's rules for it.
     */
    public AskForCardDataParameters(boolean showIdleScreen, TransactionWorkflowType transactionWorkflowType, TransactionType transactionType,
                                    MotoType motoType, MotoStrategy motoStrategy) {
        this(showIdleScreen);
        mTransactionWorkflowType = transactionWorkflowType;
        mTransactionType = transactionType;
        mMotoType = motoType;
        mMotoStrategy = motoStrategy;
    }

    public TransactionWorkflowType getTransactionWorkflowType() {
        return mTransactionWorkflowType;
    }

    public TransactionType getTransactionType() {
        return mTransactionType;
    }

    public MotoType getMotoType() {
        return mMotoType;
    }

    public MotoStrategy getMotoStrategy() {
        return mMotoStrategy;
    }

    public AskForCardDataParameters(boolean showIdleScreen) {
        this(showIdleScreen, CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV);
    }

    public AskForCardDataParameters(boolean showIdleScreen, CardDataPrompt... cardDataPrompts) {
        super(showIdleScreen);
        mCardDataPrompts = cardDataPrompts;
    }

    public CardDataPrompt[] getCardDataPrompts() {
        return mCardDataPrompts;
    }
}
