package io.mpos.accessories.components.interaction.moto;

/**
 * How a mail or telephone order came.
 */
public enum MotoType {
    MAIL_ORDER,
    TELEPHONE_ORDER
}
