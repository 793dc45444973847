/*
 * Classifies a device response by its SW1 status and SW2 result code. An EMV error is recognised
 * only when SW1 is OK or EMV_ERROR and SW2 is one of five card or application codes. The error
 * type and fallback lookups both check this first and return UNKNOWN otherwise, then map the same
 * five codes to their own categories.
 */
package io.mpos.accessories.verifone.support;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Utility class for dealing with EMV transaction results (mainly results reported in the SW1/SW2 bytes).
 */
public final class EmvResults {

    /**
     * Any other SW1 gives false even when SW2 matches, and any other SW2 falls through the switch,
     * leaving false.
     */
    public static boolean isEmvError(VerifoneResponse verifoneResponse) {
        ResponseCode sw1 = verifoneResponse.getSw1();
        ResultCode sw2 = verifoneResponse.getSw2();

        boolean emvError = false;

        if (sw1 == ResponseCode.OK || sw1 == ResponseCode.EMV_ERROR) {
            switch (sw2) {
                case EMV_ECCASH:
                case EMV_CARDERR:
                case EMV_CARDERR_FORMAT:
                case EMV_APP_BLOCKED:
                case EMV_FALLBACK:
                    emvError = true;
                    break;
            }
        }

        return emvError;
    }

    /**
     * True only for SW2 EMV_CVM, behind the same SW1 gate as isEmvError.
     */
    public static boolean isCvmRequired(VerifoneResponse verifoneResponse) {
        ResponseCode sw1 = verifoneResponse.getSw1();
        ResultCode sw2 = verifoneResponse.getSw2();

        boolean cvmRequired = false;

        if (sw1 == ResponseCode.OK || sw1 == ResponseCode.EMV_ERROR) {
            switch (sw2) {
                case EMV_CVM:
                    cvmRequired = true;
                    break;
            }
        }

        return cvmRequired;
    }

    /**
     * Card read errors map to CARD_ICC_ERROR and the other three error codes map to
     * CARD_NOT_SUPPORTED. For example, SW1 EMV_ERROR with SW2 EMV_FALLBACK passes isEmvError and
     * yields CARD_NOT_SUPPORTED.
     */
    public static AbstractCardProcessingModule.EmvErrorType getEmvErrorType(VerifoneResponse verifoneResponse) {
        if (!isEmvError(verifoneResponse)) {
            return AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
        }

        AbstractCardProcessingModule.EmvErrorType emvErrorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
        ResultCode sw2 = verifoneResponse.getSw2();

        switch (sw2) {
            case EMV_CARDERR:
            case EMV_CARDERR_FORMAT:
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                break;
            case EMV_ECCASH:
            case EMV_APP_BLOCKED:
            case EMV_FALLBACK:
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                break;
        }

        return emvErrorType;
    }

    /**
     * Card read errors and EMV_FALLBACK allow fallback, while EMV_ECCASH and EMV_APP_BLOCKED do
     * not. The EMV_FALLBACK example therefore gives ALLOWED, even though its error type is
     * CARD_NOT_SUPPORTED.
     */
    public static AbstractCardProcessingModule.FallbackStatus getFallbackStatus(VerifoneResponse verifoneResponse) {
        if (!isEmvError(verifoneResponse)) {
            return AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        }

        AbstractCardProcessingModule.FallbackStatus fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        ResultCode sw2 = verifoneResponse.getSw2();

        switch (sw2) {
            case EMV_CARDERR:
            case EMV_CARDERR_FORMAT:
            case EMV_FALLBACK:
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case EMV_ECCASH:
            case EMV_APP_BLOCKED:
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
        }

        return fallbackStatus;
    }

}
