/*
 * Builder-made, read-only bundle of what a prompt needs in order to be localized; the builder
 * starts from English, a line width of 0 and no arguments, and build copies its current fields
 * into a new instance.
 */
package io.mpos.shared.localization;

import io.mpos.accessories.payment.PaymentAccessory;

import java.util.Locale;

/**
 * A prompt with its arguments, and the locale and line width of the accessory that shows it.
 */
public class LocalizationPromptParameters {

    private final LocalizationPrompt mPrompt;
    private final Locale mLocale;
    private final int mLineWidth;
    private final String[] mArguments;

    private LocalizationPromptParameters(Builder builder) {
        mPrompt = builder.mPrompt;
        mLocale = builder.mLocale;
        mLineWidth = builder.mLineWidth;
        mArguments = builder.mArguments;
    }

    public LocalizationPrompt getPrompt() {
        return mPrompt;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public String[] getArguments() {
        return mArguments;
    }

    public static class Builder {

        private final LocalizationPrompt mPrompt;
        private Locale mLocale = Locale.ENGLISH;
        /**
         * Only initFromPaymentAccessory sets this, so it stays 0 unless that method is called.
         */
        private int mLineWidth;
        private String[] mArguments = new String[0];

        public Builder(LocalizationPrompt prompt) {
            mPrompt = prompt;
        }

        /**
         * Takes the accessory's locale and its display's line width.
         */
        public Builder initFromPaymentAccessory(PaymentAccessory accessory) {
            // Reads the locale from the accessory and the width from its display module; a later
            // locale call overrides the locale taken here, and calling this after locale replaces
            // that locale.
            mLocale = accessory.getLocale();
            mLineWidth = accessory.getDisplayModule().getLineWidth();
            return this;
        }

        public Builder locale(Locale locale) {
            mLocale = locale;
            return this;
        }

        /**
         * Replaces any earlier arguments with the array given; called with no arguments, it leaves
         * an empty array.
         */
        public Builder arguments(String... arguments) {
            mArguments = arguments;
            return this;
        }

        public LocalizationPromptParameters build() {
            return new LocalizationPromptParameters(this);
        }
    }
}
