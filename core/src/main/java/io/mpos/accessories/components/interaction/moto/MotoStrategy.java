package io.mpos.accessories.components.interaction.moto;

/**
 * The merchant's rules for mail and telephone orders.
 */
public interface MotoStrategy {

    /**
     * Whether the card's security code is asked for, for the order type and the card.
     */
    MotoInputBehaviour getCvvInputBehaviour(MotoType motoType, String maskedAccountNumber);
}
