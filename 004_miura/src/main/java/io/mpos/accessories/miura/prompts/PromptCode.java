/*
 * Reader prompt identifiers, each carrying the integer code that getCode returns.
 */
package io.mpos.accessories.miura.prompts;

public enum PromptCode {

	EMPTY(0), ASK_FOR_TIP_AMOUNT(0x2b), ASK_FOR_TABLE_NUMBER(0x14), ASK_FOR_MOBILE_NUMBER(0x23), ASK_FOR_AMOUNT(0x1c);

	private int code;

	private PromptCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

}
