/*
 * Classifies Verifone responses by their status and EMV sub-status for the card processing module.
 * Both predicates accept only the OK and EMV_ERROR statuses. The two mappers use
 * isEmvErrorResponse as a gate, so any response it rejects maps to UNKNOWN before its sub-status
 * is inspected.
 */
package io.mpos.accessories.verifone.utils;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public final class EmvResponseHelper
{
    public static boolean isEmvErrorResponse(VerifoneResponse response)
    {
        ResponseCode status = response.getStatus();
        StatusCode subStatus = response.getSubStatus();

        // Any other status returns false before the sub-status is switched on. A null sub-status
        // therefore throws NullPointerException only for OK or EMV_ERROR responses.
        if (status != ResponseCode.OK && status != ResponseCode.EMV_ERROR)
        {
            return false;
        }

        switch (subStatus)
        {
            case EMV_ECCASH:
            case EMV_CARDERR:
            case EMV_CARDERR_FORMAT:
            case EMV_APP_BLOCKED:
            case EMV_FALLBACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Recognizes a cardholder verification request: it returns true only for sub-status EMV_CVM
     * under an OK or EMV_ERROR status.
     */
    public static boolean isCvmResponse(VerifoneResponse response)
    {
        ResponseCode status = response.getStatus();
        StatusCode subStatus = response.getSubStatus();

        if (status != ResponseCode.OK && status != ResponseCode.EMV_ERROR)
        {
            return false;
        }

        switch (subStatus)
        {
            case EMV_CVM:
                return true;
            default:
                return false;
        }
    }

    /**
     * ECCASH, APP_BLOCKED and FALLBACK count as unsupported cards, while the two card-error
     * sub-statuses count as ICC errors.
     */
    public static AbstractCardProcessingModule.EmvErrorType getEmvErrorType(VerifoneResponse response)
    {
        if (!isEmvErrorResponse(response))
        {
            return AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
        }
        StatusCode status = response.getSubStatus();

        switch (status)
        {
            case EMV_ECCASH:
            case EMV_APP_BLOCKED:
            case EMV_FALLBACK:
                return AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
            case EMV_CARDERR:
            case EMV_CARDERR_FORMAT:
                return AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
            default:
                return AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
        }
    }

    /**
     * Groups the sub-statuses differently from the error type: FALLBACK joins the card errors as
     * ALLOWED, while ECCASH and APP_BLOCKED are NOT_ALLOWED.
     */
    public static AbstractCardProcessingModule.FallbackStatus getFallbackStatus(VerifoneResponse response)
    {
        if (!isEmvErrorResponse(response))
        {
            return AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        }
        StatusCode status = response.getSubStatus();

        switch (status)
        {
            case EMV_ECCASH:
            case EMV_APP_BLOCKED:
                return AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
            case EMV_CARDERR:
            case EMV_CARDERR_FORMAT:
            case EMV_FALLBACK:
                return AbstractCardProcessingModule.FallbackStatus.ALLOWED;
            default:
                return AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        }
    }
}
