/*
 * Prompts that a number entry can be asked under, from an EAN to a zip code.
 */
package io.mpos.accessories.components.interaction;

public enum InteractionPrompt {
    EMPTY,
    ENTER_EAN,
    AMOUNT,
    ENTER_AMOUNT,
    ENTER_MOBILE_NUMBER,
    ENTER_STREET,
    ENTER_TABLE_NUMBER,
    ENTER_TIP,
    ENTER_TOTAL_AMOUNT,
    ENTER_ZIPCODE
}
