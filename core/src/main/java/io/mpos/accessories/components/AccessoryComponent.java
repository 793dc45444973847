package io.mpos.accessories.components;

public interface AccessoryComponent {

    AccessoryComponentType getType();

    boolean isBusy();

    /**
     * Stops the component's job; a component whose jobs cannot be stopped keeps this default, which does nothing.
     */
    default void abort() {
    }
}
