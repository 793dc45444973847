package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.InteractionPrompt;

/**
 * What an interaction on the accessory asks: built with {@link Builder}.
 */
public abstract class InteractionParameters {

    private final boolean mShowIdleScreen;

    protected InteractionParameters(boolean showIdleScreen) {
        mShowIdleScreen = showIdleScreen;
    }

    /**
     * Whether the accessory shows its idle screen once the interaction is over.
     */
    public boolean isShowIdleScreen() {
        return mShowIdleScreen;
    }

    public static class Builder {

        public AskForNumberInteractionParameters.Builder askForNumber(InteractionPrompt prompt) {
            return new AskForNumberInteractionParameters.Builder(prompt);
        }

        /**
         * Asks for a number under the accessory's own prompts of these indexes.
         */
        public AskForNumberInteractionParameters.Builder askForNumber(int[] promptIndexes) {
            return new AskForNumberInteractionParameters.Builder(promptIndexes);
        }

        public AskForConfirmationInteractionParameters.Builder askForConfirmation(String[] prompt) {
            return new AskForConfirmationInteractionParameters.Builder(prompt);
        }
    }
}
