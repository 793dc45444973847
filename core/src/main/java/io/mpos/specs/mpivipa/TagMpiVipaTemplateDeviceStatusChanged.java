package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaTemplateDeviceStatusChanged extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xE6);

    private TagMpiVipaTemplateDeviceStatusChanged(TlvObject... items) {
        super(TAG_BYTES, items);
    }

    public static TagMpiVipaTemplateDeviceStatusChanged wrap(ConstructedTlv tlv) {
        return new TagMpiVipaTemplateDeviceStatusChanged(requireTag(tlv, TAG_BYTES).getItems().toArray(new TlvObject[0]));
    }

    @Override
    public String getDescription() {
        return "Device Status Changed Template";
    }
}
