/*
 * Enumerates four connection interfaces, each paired with a display label string held in a
 * package-visible field.
 */
package io.mpos.accessories.miura.messages.response;

public enum ConnectionInterface {

    HARDWARE("Hardware"),
    SMART_CARD("Smartcard"),
    CONTACT_LESS("Contactless"),
    SERIAL("Serial");

    String label;

    ConnectionInterface(String label) {
        this.label = label;
    }

}
