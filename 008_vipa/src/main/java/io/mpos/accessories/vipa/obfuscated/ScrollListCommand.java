/*
 * Serializes a selectable list into the data of an APDU D2 03 00 01 as a flat sequence of TLVs.
 * Each item gets an option code and its text, then comes an optional title, then the list style.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.LinkedList;
import java.util.List;

public final class ScrollListCommand implements VipaCommand {

    private final String title;

    private final String[] items;

    public ScrollListCommand(String title, String[] items) {
        this.title = title;
        this.items = items;
    }

    @Override
    public final ApduCommand toApdu() {
        List<TlvObject> objects = new LinkedList<>();

        // option ids start at 1; null items are skipped
        int itemIndex = 1;
        // Items {"A", null, "B"} get option ids 1 and 2, because the counter advances only for
        // items that are sent. A null array throws here.
        for (String item : items) {
            if (item == null) {
                continue;
            }
            DispositionCode code = DispositionCode.fromOptionId(itemIndex);
            DispositionText text = DispositionText.fromText(item);
            objects.add(code);
            objects.add(text);
            itemIndex++;
        }

        // Title
        if (title != null) {
            objects.add(MessageDispositionText.fromString(title));
        }

        // Add list style.
        objects.add(ListDisplay.fromMode(ListDisplay.ListStyle.SCROLL_LIST_STYLE));

        byte[] data = TLVHelper.serializeFlatTlvObjects(objects.toArray(new TlvObject[0]));
        return new ApduCommand((byte) 0xd2, (byte) 0x03, (byte) 0x00, (byte) 0x01, data);
    }
}
