/*
 * Builds an input prompt APDU D2 F1 00 01. Its template carries, in this order, a language index
 * built from the tag number and class, the input format mask, the minimum length, an optional
 * maximum length and an optional label. The constructor normalises the length bounds and checks
 * them.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class LengthBoundedInputCommand implements VipaCommand {

    private final int tagNumber;
    private final int tagClass;

    private final String label;

    private final Byte minLength;

    private final Byte maxLength;

    private final VipaAlphanumericBitMaskTlv.BitMaskMode format;

    /**
     * The arguments take the maximum before the minimum, which is the reverse of the field order.
     */
    public LengthBoundedInputCommand(int tagNumber, int tagClass, String label, Byte maxLength, Byte minLength, VipaAlphanumericBitMaskTlv.BitMaskMode format) {
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
        this.label = label;
        this.maxLength = maxLength;
        // A null or non-positive minimum becomes 0, so only signed values from 1 to 127 are kept
        // as given.
        this.minLength = minLength != null && minLength > 0 ? minLength : 0;
        this.format = format;

        // The bounds are compared as unsigned bytes, so a maximum of (byte) 0xC8 counts as 200 and
        // passes with a minimum of 10. With no maximum there is nothing to compare.
        if (this.maxLength != null) {
            int min = ByteHelper.signedByteToUnsigned(this.minLength);
            int max = ByteHelper.signedByteToUnsigned(this.maxLength);
            if (max < min) {
                throw new IllegalArgumentException(String.format("Maximum length %s cannot be less than minimum %s.", maxLength, minLength));
            }
        }

        if (this.minLength < 0) {
            throw new IllegalArgumentException("Minimum length cannot be less than zero.");
        }
    }

    @Override
    public final ApduCommand toApdu() {

        ConstructedTlv template = new TagMpiVipaTemplateCommand();

        template.addItem(LanguageIndex.fromIndexes(tagNumber, tagClass));

        template.addItem(VipaAlphanumericBitMaskTlv.fromMode(format));

        template.addItem(MinimumNumericLength.fromByte(minLength));

        // Without a maximum, no length TLV is sent at all.
        if (maxLength != null) {
            template.addItem(VipaAlphanumericDataLengthTlv.fromByte(maxLength));
        }

        if (label != null) {
            template.addItem(VipaAlphanumericDataTlv.fromString(label));
        }

        return new ApduCommand((byte) 0xd2, (byte) 0xf1, (byte) 0x00, (byte) 0x01, template.serialize());
    }

}
