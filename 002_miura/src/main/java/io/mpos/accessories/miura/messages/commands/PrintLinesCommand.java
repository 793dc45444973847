/*
 * Joins up to three or four text lines into one carriage-return-separated string and sends it as
 * APDU data. The text is encoded as Windows-1252 or in the platform default charset.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class PrintLinesCommand extends BaseCommand {

    private final String[] lines;
    private final boolean compact;
    /**
     * Must be set before building. When true, the text is sent as platform-default-charset bytes
     * and P2 becomes 0x80.
     */
    private boolean useDefaultCharset;

    public PrintLinesCommand(String[] lines, boolean compact, boolean useHolders) {
        this.lines = lines;
        this.compact = compact;
    }

    public void setUseDefaultCharset(boolean use) {
        this.useDefaultCharset = use;
    }

    @Override
    protected ApduCommand buildCommand() {
        // Compact mode sends at most 3 lines, otherwise 4, and each sent entry must be non-null.
        // Each line is cut to 21 characters and ends with '\r', so five 30-character lines in
        // compact mode yield 3 × 22 = 66 characters.
        int countThreshold = this.compact ? 3 : 4;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length && i < countThreshold; i++) {
            String line = lines[i];
            if (line.length() > 21) {
                line = line.substring(0, 21);
            }
            builder.append(line);
            builder.append('\r');
        }

        byte[] lineData;

        lineData = EnDecodeHelper.toWindowsCP1252(builder.toString());

        if (useDefaultCharset) {
            lineData = builder.toString().getBytes();
        }

        // compact also sets P1 to 0x01, otherwise 0x00.
        byte secondParamValue = compact ? (byte) 0x01 : (byte) 0x00;
        byte thirdParamValue = useDefaultCharset ? (byte) 0x80 : (byte) 0x00;
        return new ApduCommand((byte) 0xd2, (byte) 0x01, secondParamValue, thirdParamValue, lineData);
    }

}
