package io.mpos.accessories;

/**
 * An accessory whose card entry can run in an accessibility mode (for visually impaired cardholders).
 */
public interface AccessibilityModeFriendlyAccessory {

    boolean isAccessibilityModeSupported();

    boolean isAccessibilityModeEnabled();

    /**
     * @return whether the mode is on now
     */
    boolean setAccessibilityModeEnabled(boolean enable);
}
