package io.mpos.accessories.sewoo.text;

/**
 * Lays out a line of receipt text in the printer's line width.
 */
public final class ReceiptText {

    /**
     * Characters per line on the LK-P21.
     */
    public static final int LINE_WIDTH = 32;

    static final String BOLD_ON = "\u001bE\u0001";
    static final String BOLD_OFF = "\u001bE\u0000";

    private ReceiptText() {
    }

    public static String center(String text) {
        return spaces((LINE_WIDTH - text.length()) / 2) + text;
    }

    public static String highlight(String text) {
        return BOLD_ON + text + BOLD_OFF;
    }

    /**
     * The label on the left and the value on the right of one line, or of two when both don't fit in one.
     */
    public static String twoColumns(String label, String value) {
        int gap = LINE_WIDTH - label.length() - value.length();
        if (gap < 1) {
            return label + "\n" + spaces(LINE_WIDTH - value.length()) + value;
        }
        return label + spaces(gap) + value;
    }

    private static String spaces(int count) {
        return " ".repeat(Math.max(count, 0));
    }
}
