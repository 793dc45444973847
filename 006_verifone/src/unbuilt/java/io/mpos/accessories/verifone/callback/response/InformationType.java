/*
 * Kinds of information a callback can ask for, with Unknown as the fallback when none is
 * recognized.
 */
package io.mpos.accessories.verifone.callback.response;

public enum InformationType {
    Unknown,
    MerchantInformation,
    DomesticLocal
}
