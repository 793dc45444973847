/*
 * Enumerates four VIPA feature constants. getAll returns all of them, in declaration order, as a
 * new array.
 */
package io.mpos.accessories.vipa.obfuscated;

/**
 * VIPA features
 */
public enum VipaFeature {
	
	ONLINE_PIN_PART_OF_EMV_TRANS,
	APP_SEL_DISP_EXTERNAL,
	PW_SUPPORTED_LANGUAGES_LIST,
	PW_FULL_REFUND_TRANSACTION;
	
	public static VipaFeature[] getAll() {
		return values().clone();
	}
	
}
