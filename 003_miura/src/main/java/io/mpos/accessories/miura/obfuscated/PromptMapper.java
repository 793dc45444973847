package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.InteractionPrompt;

import java.util.Arrays;

/**
 *  This class maps an InteractionPrompt to the corresponding displayMessageCodes. The resulting codes are needed for
 *  some functions that can not use InteractionPrompts.
 */
public final class PromptMapper {
    /**
     *  Maps a prompt to display codes. If the prompt is null, null is returned.
     *
     * @param prompt the prompt to map
     * @return an array of three message codes: the AMOUNT code, the EMPTY code and the ask code of the prompt.
     */
    public static int[] toDisplayCodes(InteractionPrompt prompt) {
        if (prompt == null) {
            return null;
        }

        // The order is fixed: AMOUNT, then EMPTY, then the ask code. For example ENTER_TIP gives
        // {0x58, 0x00, 0x2B}.
        int askCode = toAskCode(prompt).getCode();
        return new int[]{DisplayMessage.AMOUNT.getCode(), DisplayMessage.EMPTY.getCode(), askCode};
    }

    /**
     *  This function resolves the displayMessageCodes. If both the display codes and the prompt are null,
     *  null is returned.
     *
     * @param prompt will be mapped to the corresponding display codes if displayMessageCodes is null.
     * @param displayMessageCodes a copy of length 3 is returned if set.
     * @param showAmountOnReader defines how an ENTER_AMOUNT will show on the reader.
     * @return an array of three message codes: the amount label code, the ask code and 0.
     */
    public static int[] resolveDisplayCodes(InteractionPrompt prompt, int[] displayMessageCodes, boolean showAmountOnReader) {
        if (displayMessageCodes != null) {
            // The copy always has length 3. Shorter input is padded with 0 and longer input is cut
            // off, and the caller's array is left untouched. When codes are given, the prompt and
            // showAmountOnReader are ignored.
            return Arrays.copyOf(displayMessageCodes, 3);

        } else if(prompt != null){
            DisplayMessage amountLabel = prompt == null ? null : toAmountLabel(prompt, showAmountOnReader);
            int amountLabelCode = amountLabel.getCode();
            int askCode = toAskCode(prompt).getCode();
            // For example ENTER_STREET gives {0x38, 0x52, 0}. ENTER_AMOUNT gives {0x58, 0x1C, 0}
            // when showAmountOnReader is set and {0x00, 0x1C, 0} when it is not.
            return new int[]{amountLabelCode, askCode, 0};

        } else {
            return null;
        }
    }


    /**
     * Maps an interaction prompt to an ask-code for display.
     *
     * @param prompt to convert
     * @return the corresponding code
     */
    private static DisplayMessage toAskCode(InteractionPrompt prompt) {
        if (prompt == null) {
            return null;
        }
        // Prompts not listed here fall back to EMPTY, so a non-null prompt never maps to null.
        switch (prompt) {
            case AMOUNT:
                return DisplayMessage.AMOUNT;
            case EMPTY:
                return DisplayMessage.EMPTY;
            case ENTER_AMOUNT:
                return DisplayMessage.ASK_FOR_AMOUNT;
            case ENTER_MOBILE_NUMBER:
                return DisplayMessage.ASK_FOR_MOBILE_NUMBER;
            case ENTER_STREET:
                return DisplayMessage.ASK_FOR_STREET;
            case ENTER_TABLE_NUMBER:
                return DisplayMessage.ASK_FOR_TABLE_NUMBER;
            case ENTER_TIP:
                return DisplayMessage.ASK_FOR_TIP_AMOUNT;
            case ENTER_TOTAL_AMOUNT:
                return DisplayMessage.ASK_FOR_TOTAL_AMOUNT;
            case ENTER_ZIPCODE:
                return DisplayMessage.ASK_FOR_POSTCODE;
            default:
                return DisplayMessage.EMPTY;
        }
    }

    /**
     * This function maps a prompt to the label shown next to the amount. ENTER_AMOUNT gets the AMOUNT label if
     * enabled, street and zip code prompts get PLEASE_ENTER, all other prompts get EMPTY.
     *
     * @param prompt the prompt to map
     * @param enableAmountLabel if set the predefined label 'amount' will be set.
     * @return the DisplayMessage for the label. <code>EMPTY</code> is returned if an empty label should be used.
     */
    private static DisplayMessage toAmountLabel(InteractionPrompt prompt, boolean enableAmountLabel) {
        if (prompt == null) {
            return null;
        }

        DisplayMessage resolvedMessage = DisplayMessage.EMPTY;
        switch (prompt) {
            case ENTER_AMOUNT:
               if(enableAmountLabel) {
                    resolvedMessage = DisplayMessage.AMOUNT;
                }
                break;
            case ENTER_STREET:
            case ENTER_ZIPCODE:
                resolvedMessage = DisplayMessage.PLEASE_ENTER;
                break;
            case EMPTY:
            case AMOUNT:
            case ENTER_TIP:
            case ENTER_MOBILE_NUMBER:
            case ENTER_TABLE_NUMBER:
            case ENTER_TOTAL_AMOUNT:
            default:
                resolvedMessage = DisplayMessage.EMPTY;
                break;
        }
        return resolvedMessage;
    }
}
