package io.mpos.shared.accessories.modules.listener;

import io.mpos.specs.helper.ByteHelper;
import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingRequestPINListener {

    /**
     * The PIN block and its KSN. Two generations: this one, and the newer one with the KSN as bytes and MAC data; a
     * listener implements one, and each call reaches it through the other.
     */
    default void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String pinKsn) {
        success(accessory, transaction, pinBlock, ByteHelper.fromHexString(pinKsn), null, null);
    }

    default void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, byte[] pinKsn, byte[] macData, byte[] macKsn) {
        success(accessory, transaction, pinBlock, ByteHelper.toHexShortString(pinKsn));
    }

    void cancel(Accessory accessory, DefaultTransaction transaction);

    void bypass(Accessory accessory, DefaultTransaction transaction);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);

    /**
     * The cardholder entered no PIN in time; by default as cancelled.
     */
    default void timeout(Accessory accessory, DefaultTransaction transaction) {
        cancel(accessory, transaction);
    }

    /**
     * The card was taken out during the PIN entry; by default as cancelled.
     */
    default void cardRemoved(Accessory accessory, DefaultTransaction transaction) {
        cancel(accessory, transaction);
    }
}
