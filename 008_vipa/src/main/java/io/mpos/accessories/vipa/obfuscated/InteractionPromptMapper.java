/*
 * Translates an interaction prompt into the numeric VIPA input prompt code.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.vipa.InputPrompt;

public final class InteractionPromptMapper {
	
	public static int toVipaPromptCode(InteractionPrompt interactionPrompt) {
		
		// A null prompt skips the switch, and any prompt other than ENTER_EAN, ENTER_STREET or
		// ENTER_ZIPCODE falls to default. Both cases yield the EMPTY code rather than an
		// exception.
		InputPrompt inputPrompt = InputPrompt.EMPTY;
		if (interactionPrompt != null) {
			switch (interactionPrompt) {
			case ENTER_EAN:
				inputPrompt = InputPrompt.EAN;
				break;
			case ENTER_STREET:
				inputPrompt = InputPrompt.ENTER_STREET;
				break;
			case ENTER_ZIPCODE:
				inputPrompt = InputPrompt.ENTER_ZIPCODE;
				break;
			default:
				inputPrompt = InputPrompt.EMPTY;
				break;
			}
		}
		return inputPrompt.getCode();
	}

}
