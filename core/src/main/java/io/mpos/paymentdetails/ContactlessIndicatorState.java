package io.mpos.paymentdetails;

/**
 * The state of the contactless indicator (the four lights) that the accessory shows.
 */
public enum ContactlessIndicatorState {
    DISABLED,
    OFF,
    IDLE,
    WAITING_FOR_CARD,
    COMPLETED,
    ERROR
}
