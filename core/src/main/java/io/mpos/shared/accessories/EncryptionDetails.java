package io.mpos.shared.accessories;

/**
 * The accessory's encryption states: overall, for card data (SRED) and for PINs.
 */
public class EncryptionDetails {

    private EncryptionDetailsState mGenericState;
    private EncryptionDetailsState mSredState;
    private EncryptionDetailsState mPinState;

    public EncryptionDetails() {
    }

    public EncryptionDetails(EncryptionDetailsState genericState, EncryptionDetailsState sredState, EncryptionDetailsState pinState) {
        mGenericState = genericState;
        mSredState = sredState;
        mPinState = pinState;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    public void setGenericState(EncryptionDetailsState genericState) {
        mGenericState = genericState;
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setSredState(EncryptionDetailsState sredState) {
        mSredState = sredState;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public void setPinState(EncryptionDetailsState pinState) {
        mPinState = pinState;
    }

    /**
     * The states overall, for card data and for PINs; the state of the accessory's own key, which some accessories
     * tell too, is not kept (nothing reads it).
     */
    public EncryptionDetails(EncryptionDetailsState genericState, EncryptionDetailsState sredState, EncryptionDetailsState pinState,
                             EncryptionDetailsState keyState) {
        this(genericState, sredState, pinState);
    }
}
