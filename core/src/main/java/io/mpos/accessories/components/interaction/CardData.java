package io.mpos.accessories.components.interaction;

/**
 * Card data keyed in on the accessory (mail or telephone order).
 */
public interface CardData {

    String getAccountNumber();

    /**
     * The expiry date as MMYY.
     */
    String getExpiryDate();

    String getCvv();
}
