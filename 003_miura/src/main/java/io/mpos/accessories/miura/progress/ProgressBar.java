/*
 * Holds two separate parts. Static helpers map an interaction prompt to three display-message
 * codes for the reader's screen. An instance tracks progress against a total and renders it as a
 * text bar and a percentage. statusCodesFor prefers codes supplied by the command over codes
 * derived from the prompt. Call setTotal before reading the bar, because a zero total reads as
 * 100%.
 */
package io.mpos.accessories.miura.progress;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.miura.obfuscated.DisplayMessage;

import java.util.Arrays;

public class ProgressBar {

	// renders e.g. "[========>       ]" together with a percentage text

	private final int width;

	private int total;

	private int progress;

	/**
	 * Returns null for a null prompt; otherwise returns the amount code, the empty code and the
	 * prompt's screen code, in that order.
	 */
	public static int[] statusCodes(InteractionPrompt prompt) {
		if (prompt == null) {
			return null;
		}
		int screen = screenFor(prompt).getCode();
		return new int[] {DisplayMessage.AMOUNT.getCode(), DisplayMessage.EMPTY.getCode(), screen};

	}

	public static int[] statusCodesFor(InteractionPrompt _promptForClient, int[] statusCodesCommand, boolean shouldShowAmount) {
		if (statusCodesCommand != null) {
			// Codes supplied by the command win. copyOf to length 3 truncates longer arrays and
			// pads shorter ones with zeros, for example {5} becomes {5, 0, 0}.
			return Arrays.copyOf(statusCodesCommand, 3);
		}
        else if (_promptForClient != null) {

            DisplayMessage status0;
            // The first slot differs from EMPTY only for amount entry when the amount should be
            // shown, and for street or zip code entry.
            switch (_promptForClient) {
                case ENTER_AMOUNT: {
                    status0 = shouldShowAmount ? DisplayMessage.AMOUNT : DisplayMessage.EMPTY;
                    break;
                }
                case ENTER_STREET:
                case ENTER_ZIPCODE: {
                    status0 = DisplayMessage.PLEASE_ENTER;
                    break;
                }
                case EMPTY:
                case AMOUNT:
                case ENTER_TIP:
                case ENTER_MOBILE_NUMBER:
                case ENTER_TABLE_NUMBER:
                case ENTER_TOTAL_AMOUNT:
                default:
                    status0 = DisplayMessage.EMPTY;
            }


            int statusCodes0 = status0.getCode();
            int statusCodes1 = screenFor(_promptForClient).getCode();
            // When the codes are derived from the prompt, the third slot is always 0.
            int statusCodes2 = 0;
            return new int[] {statusCodes0, statusCodes1, statusCodes2};
        }
        else {
            return null;
        }
	}

    private static DisplayMessage screenFor(InteractionPrompt interactionPrompt) {

        if (interactionPrompt == null) {
            return null;
        }
        else switch (interactionPrompt) {
            case ENTER_AMOUNT: return DisplayMessage.ASK_FOR_AMOUNT;
            case ENTER_STREET: return DisplayMessage.ASK_FOR_STREET;
            case ENTER_ZIPCODE: return DisplayMessage.ASK_FOR_POSTCODE;
            case EMPTY: return DisplayMessage.EMPTY;
            case AMOUNT: return DisplayMessage.AMOUNT;
            case ENTER_TIP: return DisplayMessage.ASK_FOR_TIP_AMOUNT;
            case ENTER_MOBILE_NUMBER: return DisplayMessage.ASK_FOR_MOBILE_NUMBER;
            case ENTER_TABLE_NUMBER: return DisplayMessage.ASK_FOR_TABLE_NUMBER;
            case ENTER_TOTAL_AMOUNT: return DisplayMessage.ASK_FOR_TOTAL_AMOUNT;
            default:
                return DisplayMessage.EMPTY;
        }
    }

	/**
	 * Stores the requested width minus two. For example, new ProgressBar(20) keeps 18, and render
	 * then draws 16 inner characters between the two brackets.
	 */
	public ProgressBar(int width) {
		this.width = width - 2;
	}

	public void setTotal(int amount) {
		this.total = amount;
	}

	public String render() {
		int n = percent();
		// Worked example: stored width 18, total 200, progress 50 gives percent 25 and doneWidth
		// 16*25/100 = 4, so the bar has four '=', then '>', then 11 spaces.
		int doneWidth = ((width - 2) * n) / 100;
		// Once progress reaches the total, the head marker is drawn as '=' instead of '>'. At 100%
		// doneWidth equals the loop length, so every inner cell is '='.
		boolean last = progress >= total;

		StringBuilder result = new StringBuilder();

		result.append("[");

		for (int offs = 0; offs < width - 2; offs++) {
			if (offs < doneWidth) {
				result.append("=");
			} else if (offs == doneWidth) {
				result.append(last ? "=" : ">");
			} else {
				result.append(" ");
			}
		}

		result.append("]");

		return result.toString();
	}

	public String percentText() {
		int n = percent();
		return Integer.toString(n) + "%";
	}

	public void advance(int amount) {
		this.progress += amount;
	}

	public int percent() {
		// A zero total counts as complete, which also avoids dividing by zero, and progress beyond
		// the total is capped at 100. Otherwise integer division truncates, for example 1 of 3
		// gives 33.
		if (total == 0 || progress > total) {
			return 100;
		}
		return (progress * 100) / total;
	}

}
