/*
 * Why an interaction was aborted: the user cancelled, or it ran out of time.
 */
package io.mpos.accessories.components.interaction;

public enum AbortReason {
    USER_ABORTED,
    TIMED_OUT
}
