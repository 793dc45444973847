package io.mpos.accessories.components.card.parameters;

public class ReadCardParameters {

    private final boolean mShowIdleScreen;

    public ReadCardParameters(boolean showIdleScreen) {
        mShowIdleScreen = showIdleScreen;
    }

    /**
     * Whether the accessory shows its idle screen once the card is read.
     */
    public boolean isShowIdleScreen() {
        return mShowIdleScreen;
    }
}
