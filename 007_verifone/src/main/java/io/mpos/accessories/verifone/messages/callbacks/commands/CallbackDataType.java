/*
 * Locality classes that LocalityCallback assigns; Unknown is the default when no tag matches.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

public enum CallbackDataType {

    Unknown,

    MerchantInformation,

    DomesticLocal;

}
