/*
 * Maps tag 9F1E, the IFD serial number, to an alphanumeric TLV. create builds it from raw bytes,
 * and wrap takes it from a parsed PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagInterfaceDeviceSerialNumber extends MappedAlphanumericTlv {

    /**
     * The same tag as TAG_BYTES, as an int; 0x9F1E becomes the two bytes 9F 1E.
     */
    public static final int TAG = 0x9F1E;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F1E);

    private TagInterfaceDeviceSerialNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagInterfaceDeviceSerialNumber create(byte[] value) {
        return new TagInterfaceDeviceSerialNumber(value);
    }

    public static TagInterfaceDeviceSerialNumber wrap(PrimitiveTlv tlv) {
        // Only the value of the checked tlv is kept; the tag comes from TAG_BYTES.
        return new TagInterfaceDeviceSerialNumber(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Interface Device (IFD) Serial Number";
    }
}
