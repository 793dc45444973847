/*
 * Parses the contactless transaction type TLV (tag 0xDF30) received from the reader and derives a
 * PaymentDetailsSource from it. fromTlv checks the tag and, when the value is exactly two bytes
 * long, reads bit 0 of the second byte; it stores the result in the instance it builds, and
 * getSource returns it. Any other value length leaves the source UNKNOWN.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * @see #fromTlv(PrimitiveTlv)
 * 
 */
public final class ContactlessTransactionTypeTlv extends MappedBinaryTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Class attributes
    //------------------------------------------------------------------------------------------------------------------
    
    public static int tagNumber = 0xdf30;
    /**
     * Computed from tagNumber when the class loads; later changes to tagNumber do not alter these
     * bytes.
     */
    private static byte[] tag = ByteHelper.intToStrippedByteArray(tagNumber);
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
    
    //------------------------------------------------------------------------------------------------------------------
    // Private constructor for static factory method
    //------------------------------------------------------------------------------------------------------------------
    
    private ContactlessTransactionTypeTlv(byte[] value) {
        super(tag, value);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public static factory method
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates the TLV and derives the payment details source from its value.
     * 
     * @param tlv the tlv with the contactless transaction type tag
     */
    public static ContactlessTransactionTypeTlv fromTlv(PrimitiveTlv tlv) {
        // Only the tag is checked here; unlike the battery items, the value length never causes a
        // rejection.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        
        PaymentDetailsSource internalSource = PaymentDetailsSource.UNKNOWN;
        
        // The null check comes first, so a TLV with no value gets UNKNOWN instead of failing. For
        // example {0x00, 0x03} masks to 0x01 and maps to NFC_ICC, while {0x00, 0x02} masks to 0x00
        // and maps to NFC_MAGSTRIPE.
        if (tlv.getValue() != null && tlv.getValue().length == 2) {
            //  Bit 0 of the second byte:
            //  0 = magstripe contactless
            //  1 = icc (i.e. emv) contactless
            switch ( (byte) (tlv.getValue()[1] & 0x01) ) {
              case 0x00:
                  internalSource = PaymentDetailsSource.NFC_MAGSTRIPE;
                  break;
              case 0x01:
                  internalSource = PaymentDetailsSource.NFC_ICC;
                  break;
              default:
                  break;
            }
        } else {
            internalSource = PaymentDetailsSource.UNKNOWN;
        }               
                
        // The instance keeps the original value whatever its length, so a three-byte value is
        // stored but reported as UNKNOWN.
        ContactlessTransactionTypeTlv contactlessTransactionTypeTlv = new ContactlessTransactionTypeTlv(tlv.getValue());
        // The source is set after construction; this factory can write the private field because
        // it sits inside the class.
        contactlessTransactionTypeTlv.source = internalSource;

        return contactlessTransactionTypeTlv;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public final String getDescription() {
        return "Contactless transaction type";
    }
    
    public final PaymentDetailsSource getSource() {
        return this.source;
    }
}
