package io.mpos.accessories.miura.obfuscated;

/**
 * The result of an interaction task.
 */
public enum InteractionResult2 {
    RESULT_OK, FAILED, ERROR, CANCELED, TIMED_OUT
}
