package io.mpos.accessories.vipa;

public enum InputPrompt {
    /**
     * No prompt.
     */
    EMPTY(0x00),

    /**
     * Prompts for an EAN.
     */
    EAN(0xE0),

    /**
     * Prompts for the zip code.
     */
    ENTER_ZIPCODE(0x7E),

    /**
     * Similar to {@link InputPrompt#ENTER_ZIPCODE}, but prompting the street.
     */
    ENTER_STREET(0x7F);

    /**
     * Prompt code sent to the terminal. Each constant fixes its own value, so reordering the
     * constants does not change what is sent.
     */
    private final int code;

    InputPrompt(int code) {
        this.code = code;
    }

    /**
     * Returns the prompt's Vipa code.
     *
     * @return The code.
     */
    public final int getCode() {
        return this.code;
    }
}
