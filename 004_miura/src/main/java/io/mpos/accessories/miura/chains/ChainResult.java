/*
 * Outcome values a chain can record; handlers start at RESULT_OK.
 */
package io.mpos.accessories.miura.chains;

public enum ChainResult {

    RESULT_OK,

    FAILED,

    ERROR,

    CANCELED

}
