/*
 * Parameters for asking the cardholder to confirm a prompt, built through Builder from the prompt
 * lines and whether to show the idle screen afterwards. The keys and the centering can't be
 * configured: every instance accepts OK and CANCEL and centers its text.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.ConfirmationKey;

import java.util.EnumSet;

/**
 * Asks for a key press under a text, centered; OK and CANCEL answer.
 */
public class AskForConfirmationInteractionParameters extends InteractionParameters {

    private final String[] mPrompt;
    private final EnumSet<ConfirmationKey> mConfirmationKeys;
    private final boolean mCenterText;

    private AskForConfirmationInteractionParameters(Builder builder) {
        super(builder.mShowIdleScreen);
        mPrompt = builder.mPrompt;
        // A new set is made for each instance, so a caller that changes the returned set changes
        // only this instance.
        mConfirmationKeys = EnumSet.of(ConfirmationKey.OK, ConfirmationKey.CANCEL);
        mCenterText = true;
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
        /**
         * Defaults to true, so the idle screen comes back after the confirmation unless
         * showIdleScreen(false) is called.
         */
        private boolean mShowIdleScreen = true;

        public Builder(String[] prompt) {
            mPrompt = prompt;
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
