package io.mpos.accessories.components.interaction.callbacks;

/**
 * The end of an entry that carries no value and may be skipped.
 */
public enum SkippableReturn {
    Accepted,
    Skipped,
    Aborted
}
