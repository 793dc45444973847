package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.ConfirmationKey;

import java.util.EnumSet;

/**
 * Asks for a key press under a text: which keys answer, and whether the text is centered.
 */
public class AskForConfirmationInteractionParameters extends InteractionParameters {

    private final String[] mPrompt;
    private final EnumSet<ConfirmationKey> mConfirmationKeys;
    private final boolean mCenterText;

    private AskForConfirmationInteractionParameters(Builder builder) {
        super(builder.mShowIdleScreen);
        mPrompt = builder.mPrompt;
        mConfirmationKeys = builder.mConfirmationKeys;
        mCenterText = builder.mCenterText;
    }

    public String[] getPrompt() {
        return mPrompt;
    }

    public EnumSet<ConfirmationKey> getConfirmationKeys() {
        return mConfirmationKeys;
    }

    public boolean isCenterText() {
        return mCenterText;
    }

    public static class Builder {

        private final String[] mPrompt;
        private EnumSet<ConfirmationKey> mConfirmationKeys = EnumSet.of(ConfirmationKey.OK, ConfirmationKey.CANCEL);
        private boolean mCenterText = true;
        private boolean mShowIdleScreen = true;

        public Builder(String[] prompt) {
            mPrompt = prompt;
        }

        public Builder confirmationKeys(EnumSet<ConfirmationKey> confirmationKeys) {
            mConfirmationKeys = confirmationKeys;
            return this;
        }

        public Builder centerText(boolean centerText) {
            mCenterText = centerText;
            return this;
        }

        public Builder showIdleScreen(boolean showIdleScreen) {
            mShowIdleScreen = showIdleScreen;
            return this;
        }

        public AskForConfirmationInteractionParameters build() {
            return new AskForConfirmationInteractionParameters(this);
        }
    }
}
