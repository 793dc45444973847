package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Asks for a number: the prompt (a known one, or the indexes of the accessory's own prompts), its digits before
 * and after the decimal point, a default, and an amount shown on top.
 */
public class AskForNumberInteractionParameters extends InteractionParameters {

    private final InteractionPrompt mInteractionPrompt;
    private final int[] mPromptIndexes;
    private final int mIntegerDigits;
    private final int mFractionDigits;
    private final BigDecimal mDefaultNumber;
    private final BigDecimal mAmount;
    private final Currency mCurrency;
    private final boolean mAutoConfirm;
    private final InteractionPrompt mAuxiliaryInteractionPrompt;
    private final Byte mMinimumNumberOfDigits;
    private final Byte mMaximumNumberOfDigits;

    private AskForNumberInteractionParameters(Builder builder) {
        super(builder.mShowIdleScreen);
        mInteractionPrompt = builder.mInteractionPrompt;
        mPromptIndexes = builder.mPromptIndexes;
        mIntegerDigits = builder.mIntegerDigits;
        mFractionDigits = builder.mFractionDigits;
        mDefaultNumber = builder.mDefaultNumber;
        mAmount = builder.mAmount;
        mCurrency = builder.mCurrency;
        mAutoConfirm = builder.mAutoConfirm;
        mAuxiliaryInteractionPrompt = builder.mAuxiliaryInteractionPrompt;
        mMinimumNumberOfDigits = builder.mMinimumNumberOfDigits;
        mMaximumNumberOfDigits = builder.mMaximumNumberOfDigits != null || mIntegerDigits + mFractionDigits == 0
                ? builder.mMaximumNumberOfDigits : Byte.valueOf((byte) (mIntegerDigits + mFractionDigits));
    }

    public InteractionPrompt getInteractionPrompt() {
        return mInteractionPrompt;
    }

    public int[] getPromptIndexes() {
        return mPromptIndexes;
    }

    public int getIntegerDigits() {
        return mIntegerDigits;
    }

    public int getFractionDigits() {
        return mFractionDigits;
    }

    public BigDecimal getDefaultNumber() {
        return mDefaultNumber;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public boolean isDisplayAmount() {
        return mAmount != null && mCurrency != null;
    }

    public boolean isAutoConfirm() {
        return mAutoConfirm;
    }

    /**
     * A second prompt, shown below the first.
     */
    public InteractionPrompt getAuxiliaryInteractionPrompt() {
        return mAuxiliaryInteractionPrompt;
    }

    /**
     * The fewest digits accepted, or null for any number.
     */
    public Byte getMinimumNumberOfDigits() {
        return mMinimumNumberOfDigits;
    }

    /**
     * The most digits accepted: as set, else the digits of the number format; null for no limit.
     */
    public Byte getMaximumNumberOfDigits() {
        return mMaximumNumberOfDigits;
    }

    public static class Builder {

        private InteractionPrompt mInteractionPrompt;
        private int[] mPromptIndexes;
        private int mIntegerDigits;
        private int mFractionDigits;
        private BigDecimal mDefaultNumber;
        private BigDecimal mAmount;
        private Currency mCurrency;
        private boolean mAutoConfirm;
        private boolean mShowIdleScreen = true;
        private InteractionPrompt mAuxiliaryInteractionPrompt;
        private Byte mMinimumNumberOfDigits;
        private Byte mMaximumNumberOfDigits;

        public Builder(InteractionPrompt prompt) {
            mInteractionPrompt = prompt;
        }

        public Builder(int[] promptIndexes) {
            mPromptIndexes = promptIndexes;
        }

        public Builder numberFormat(int integerDigits, int fractionDigits) {
            mIntegerDigits = integerDigits;
            mFractionDigits = fractionDigits;
            return this;
        }

        public Builder defaultNumber(BigDecimal defaultNumber) {
            mDefaultNumber = defaultNumber;
            return this;
        }

        public Builder displayAmountOnTop(BigDecimal amount, Currency currency) {
            mAmount = amount;
            mCurrency = currency;
            return this;
        }

        public Builder autoConfirm(boolean autoConfirm) {
            mAutoConfirm = autoConfirm;
            return this;
        }

        public Builder auxiliaryInteractionPrompt(InteractionPrompt prompt) {
            mAuxiliaryInteractionPrompt = prompt;
            return this;
        }

        public Builder numberOfDigits(Byte minimum, Byte maximum) {
            mMinimumNumberOfDigits = minimum;
            mMaximumNumberOfDigits = maximum;
            return this;
        }

        public Builder showIdleScreen(boolean showIdleScreen) {
            mShowIdleScreen = showIdleScreen;
            return this;
        }

        public AskForNumberInteractionParameters build() {
            return new AskForNumberInteractionParameters(this);
        }
    }
}
