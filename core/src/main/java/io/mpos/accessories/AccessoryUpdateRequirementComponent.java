package io.mpos.accessories;

/**
 * The parts of an accessory that an update may change.
 */
public enum AccessoryUpdateRequirementComponent {
    CONFIGURATION,
    SOFTWARE,
    FIRMWARE
}
