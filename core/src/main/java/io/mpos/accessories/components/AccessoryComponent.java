package io.mpos.accessories.components;

public interface AccessoryComponent {

    AccessoryComponentType getType();
}
