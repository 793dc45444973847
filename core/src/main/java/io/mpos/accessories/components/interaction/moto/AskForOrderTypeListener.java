package io.mpos.accessories.components.interaction.moto;

public interface AskForOrderTypeListener {

    /**
     * @param orderType the order type chosen, or null if the accessory does not ask
     */
    void success(String orderType);
}
