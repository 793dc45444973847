package io.mpos.accessories.components.interaction.moto;

/**
 * Whether an entry of a mail or telephone order is asked for.
 */
public enum MotoInputBehaviour {
    MANDATORY,
    OPTIONAL,
    DISABLED
}
