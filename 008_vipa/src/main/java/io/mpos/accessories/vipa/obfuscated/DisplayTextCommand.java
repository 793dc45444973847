/*
 * Builds an HTML display APDU D2 E0 00 01. Its data is a serialized template that names
 * display_text.html and is followed by key/value field pairs. The text array is read by position:
 * index 0 is the header, index 1 the message, and index 2 a control string that picks images. The
 * image field is added first, then header, message and footer fields, and each field is a key TLV
 * followed by its value TLV. The accessory type only decides between the large and small image
 * tables.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.HashMap;
import java.util.Map;

public final class DisplayTextCommand implements VipaCommand {

    /**
     * Maps each keyword to an image tag for the large screen. The order of rows sets the order in
     * which images appear when several keywords match.
     */
    private static final String[][] largeImages = {{"processing", "<img src='img/wait.gif'>"},
                                                   {"waiting",    "<img src='img/wait.gif'>"},
                                                   {"updating",   "<img src='img/wait.gif'>"},
                                                   {"insert",     "<img src='img/chip_large.png'>"},
                                                   {"swipe",      "<img src='img/swipe_large.png'>"},
                                                   {"present",    "<img src='img/tap_large.png'>"},
                                                   {"scan",       "<img src='img/scan.png'>"}};

    /**
     * Holds the same keywords as largeImages but points at the small image files. It is used for
     * every accessory type except the E355.
     */
    private static final String[][] smallImages = {{"processing", "<img src='img/wait.gif'>"},
                                                   {"waiting",    "<img src='img/wait.gif'>"},
                                                   {"updating",   "<img src='img/wait.gif'>"},
                                                   {"insert",     "<img src='img/chip_small.png'>"},
                                                   {"swipe",      "<img src='img/swipe_small.png'>"},
                                                   {"present",    "<img src='img/tap_small.png'>"},
                                                   {"scan",       "<img src='img/scan.png'>"}};

    private DisplayHtmlData displayData;

    private AccessoryType accessoryType;

    public DisplayTextCommand(DisplayHtmlData displayData, AccessoryType accessoryType) {
        this.displayData = displayData;
        this.accessoryType = accessoryType;
    }

    @Override
    public final ApduCommand toApdu() {
        ConstructedTlv template = new TagMpiVipaTemplateCommand();
        template.addItem(HtmlResourcePath.fromString("display_text.html"));

        String[] text = this.displayData.getText();

        // Image

        boolean includesImage = false;
        // The control string needs at least three entries and a non-empty third one. Lowercasing
        // it makes keyword matching case-insensitive.
        if (text != null && text.length >= 3 && text[2] != null && text[2].length() != 0) {

            String control = text[2].toLowerCase();

            StringBuilder appended = new StringBuilder();

            String[][] toUse;

            switch (accessoryType) {

                case VERIFONE_E355_VIPA:
                    toUse = largeImages;
                    break;
                case VERIFONE_VX820_VIPA:
                    toUse = smallImages;
                    break;
                default:
                    toUse = smallImages;
                    break;

            }

            // Matching is by substring, so a control of "Insert or swipe" yields the chip image,
            // four non-breaking spaces, and then the swipe image.
            for (String[] i : toUse) {
                String key = i[0];
                String path = i[1];

                if (control.contains(key)) {
                    if (appended.length() != 0) {
                        appended.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    appended.append(path);
                }
            }

            // If no keyword matched, no image field is sent and the header below keeps its leading
            // line breaks.
            if (appended.length() != 0) {
                includesImage = true;
                template.addItem(VipaHtmlFieldKeyTlv.fromString("image"));
                template.addItem(VipaHtmlFieldValueTlv.fromString(appended.toString()));
            }
        }

        if (text != null && text.length > 0 && text[0] != null && text[0].length() != 0) {
            // Header
            String headerValue = text[0];
            // Without an image the header is pushed down by two newlines, so "Total" becomes
            // "\n\nTotal".
            if (!includesImage) {
                headerValue = "\n\n" + headerValue;
            }
            template.addItem(VipaHtmlFieldKeyTlv.fromString("header"));
            template.addItem(VipaHtmlFieldValueTlv.fromString(headerValue));
        }

        if (text != null && text.length >= 2 && text[1] != null && text[1].length() != 0) {
            // Message
            String msg = text[1];
            template.addItem(VipaHtmlFieldKeyTlv.fromString("message"));
            template.addItem(VipaHtmlFieldValueTlv.fromString(msg));
        }

        // isEmpty is called directly on getFooterText, so it must not be null. A non-empty footer
        // enables the footer bar and sets the button title.
        if (!this.displayData.getFooterText().isEmpty()) {
            // HashMap iteration order is not defined, so the two footer pairs may be emitted in
            // either order.
            Map<String, String> titles = new HashMap<>();
            titles.put("footer_bar_enabled", "true");
            titles.put("footer_backspace_button_title", this.displayData.getFooterText());
            for (Map.Entry<String, String> entry : titles.entrySet()) {
                template.addItem(VipaHtmlFieldKeyTlv.fromString(entry.getKey()));
                template.addItem(VipaHtmlFieldValueTlv.fromString(entry.getValue()));
            }
        }

        return new ApduCommand((byte) 0xd2, (byte) 0xe0, (byte) 0x00, (byte) 0x01, template.serialize());
    }
}
