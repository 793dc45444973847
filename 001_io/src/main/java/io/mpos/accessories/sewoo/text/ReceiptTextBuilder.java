package io.mpos.accessories.sewoo.text;

/**
 * Builds a receipt's text, with the ESC/POS commands for titles (bold) and large (double size) lines.
 */
public final class ReceiptTextBuilder {

    private static final String DOUBLE_SIZE_ON = "\u001d!\u0011";
    private static final String DOUBLE_SIZE_OFF = "\u001d!\u0000";

    private final StringBuilder text = new StringBuilder();

    public void appendTitle(String line) {
        appendLine(ReceiptText.highlight(line));
    }

    public void appendLine(String line) {
        text.append(line).append('\n');
    }

    public void appendLarge(String line) {
        appendLine(DOUBLE_SIZE_ON + line + DOUBLE_SIZE_OFF);
    }

    public void newLine() {
        newLines(1);
    }

    public void newLines(int count) {
        text.append("\n".repeat(count));
    }

    public String build() {
        return text.toString();
    }
}
