/*
 * Wraps TLV items in a constructed template under tag E0, which is either left empty or filled
 * from the varargs constructor.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class CommandTemplateTlv extends AbstractMappedConstructedTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xE0);

    public CommandTemplateTlv() {
        super(tag);
    }

    public CommandTemplateTlv(TlvObject... items) {
        super(tag);

        // Items are added one at a time in argument order.
        for (TlvObject item : items) {
            this.addItem(item);
        }
    }

    @Override
    public String getDescription() {
        return "MIURA Command TLV Template E0";
    }
}
