package io.mpos.shared.localization;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The texts that accessories show, line by line. The texts are English for every locale.
 */
public final class LocalizationServer {

    private static final LocalizationServer INSTANCE = new LocalizationServer();

    private final Map<LocalizationPrompt, String> mTexts = new EnumMap<>(LocalizationPrompt.class);

    private LocalizationServer() {
        mTexts.put(LocalizationPrompt.IDLE_SCREEN, "Welcome");
        mTexts.put(LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION, "%s\nAdd a tip?");
        mTexts.put(LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION, "%s\nChange the total?");
        mTexts.put(LocalizationPrompt.MAXIMUM_TIP_AMOUNT, "Tip at most\n%s");
        mTexts.put(LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT, "Total at most\n%s");
        mTexts.put(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT, "Please\nswipe card");
        mTexts.put(LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, "Updating\nconfiguration\n%s");
        mTexts.put(LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, "Updating\nfirmware\n%s");
        mTexts.put(LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION, "Loading\nkeys\n%s");
        mTexts.put(LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, "Updating\nsoftware\n%s");
        mTexts.put(LocalizationPrompt.CREDIT_DEBIT_SELECTION_TITLE, "Credit or debit?");
        mTexts.put(LocalizationPrompt.CREDIT_DEBIT_SELECTION_CREDIT, "Credit");
        mTexts.put(LocalizationPrompt.CREDIT_DEBIT_SELECTION_DEBIT, "Debit");
        mTexts.put(LocalizationPrompt.DCC_CURRENCY_SELECTION_TITLE, "Choose the currency");
        mTexts.put(LocalizationPrompt.LANGUAGE_SELECTION_TITLE, "Choose the language");
        mTexts.put(LocalizationPrompt.PAYMENT_OPTIONS, "Other payment options");
        mTexts.put(LocalizationPrompt.WAITING_FOR_SHOPPER_SELECTION, "Waiting for\nthe cardholder's choice");
    }

    public static LocalizationServer getInstance() {
        return INSTANCE;
    }

    /**
     * The prompt's lines with the arguments filled in (a null argument as empty), each centered to the width.
     */
    public String[] getCenteredLocalizationArray(Locale locale, int lineWidth, LocalizationPrompt prompt, String... arguments) {
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            values[i] = arguments[i] == null ? "" : arguments[i];
        }
        String text = String.format(locale, mTexts.get(prompt), values);
        return centerArrayLines(text.split("\n"), lineWidth);
    }

    public String[] getCenteredLocalizationArray(LocalizationPromptParameters parameters) {
        return getCenteredLocalizationArray(parameters.getLocale(), parameters.getLineWidth(), parameters.getPrompt(), parameters.getArguments());
    }

    /**
     * The prompt's lines with the arguments filled in, not centered.
     */
    public String[] getLocalizationArray(LocalizationPromptParameters parameters) {
        return getCenteredLocalizationArray(parameters.getLocale(), 0, parameters.getPrompt(), parameters.getArguments());
    }

    public static String[] centerArrayLines(String[] lines, int lineWidth) {
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i] == null ? "" : lines[i].trim();
            result[i] = " ".repeat(Math.max(0, (lineWidth - line.length()) / 2)) + line;
        }
        return result;
    }
}
