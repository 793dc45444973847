package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

public interface CardProcessingRequestPINListener {

    /*
     * Two generations: the older takes the Accessory and the KSN as hex, the newer the PaymentAccessory, the KSN as
     * bytes and the MAC data, and tells a timeout and a card removed apart; a listener implements one, and each call
     * reaches it through the other.
     */

    default void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String pinKsn) {
        success((PaymentAccessory) accessory, transaction, pinBlock, pinKsn == null ? null : ByteHelper.fromHexString(pinKsn), null, null);
    }

    default void cancel(Accessory accessory, DefaultTransaction transaction) {
        cancel((PaymentAccessory) accessory, transaction);
    }

    default void bypass(Accessory accessory, DefaultTransaction transaction) {
        bypass((PaymentAccessory) accessory, transaction);
    }

    default void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
        failure((PaymentAccessory) accessory, transaction, error);
    }

    default void success(PaymentAccessory accessory, DefaultTransaction transaction, byte[] pinBlock, byte[] pinKsn, byte[] macData, byte[] macKsn) {
        success((Accessory) accessory, transaction, pinBlock, pinKsn == null ? null : ByteHelper.toHexShortString(pinKsn));
    }

    default void cancel(PaymentAccessory accessory, DefaultTransaction transaction) {
        cancel((Accessory) accessory, transaction);
    }

    default void bypass(PaymentAccessory accessory, DefaultTransaction transaction) {
        bypass((Accessory) accessory, transaction);
    }

    default void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
        failure((Accessory) accessory, transaction, error);
    }

    /** The PIN was not entered in time; a listener of the older generation takes it as cancelled. */
    default void timeout(PaymentAccessory accessory, DefaultTransaction transaction) {
        cancel(accessory, transaction);
    }

    /** The card was taken out during the PIN entry; a listener of the older generation takes it as cancelled. */
    default void cardRemoved(PaymentAccessory accessory, DefaultTransaction transaction) {
        cancel(accessory, transaction);
    }
}
