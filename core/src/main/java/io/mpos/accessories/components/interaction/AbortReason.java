package io.mpos.accessories.components.interaction;

public enum AbortReason {
    USER_ABORTED,
    ABORTED_BY_CALLER,
    TIMED_OUT
}
