package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Asks the VIPA terminal, when a contact transaction starts, to hand the card's applications to the host (RETRIEVE)
 * instead of selecting one itself. The tag is the terminal's own; DFDF0A stands here, as no document was at hand.
 */
public final class TagApplicationList extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF0A);

    public enum ApplicationListAction {
        SELECT((byte) 0x00),
        RETRIEVE((byte) 0x01);

        private final byte code;

        ApplicationListAction(byte code) {
            this.code = code;
        }
    }

    private TagApplicationList(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationList create(ApplicationListAction action) {
        return new TagApplicationList(new byte[]{action.code});
    }

    @Override
    public String getDescription() {
        return "Application List";
    }
}
