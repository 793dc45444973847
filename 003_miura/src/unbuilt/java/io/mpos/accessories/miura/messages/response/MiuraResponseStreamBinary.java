/*
 * Wraps a stream binary response. When the response carries TLV data, it keeps the value bytes of
 * its Md5SumTlv tag; with no data those bytes stay null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.Md5SumTlv;

public class MiuraResponseStreamBinary extends MiuraResponse {

    private byte[] streamData = null;

    private MiuraResponseStreamBinary( MiuraResponse copy) {
        super(copy);
        validate();
        if ( tlv != null) {
             streamData = Md5SumTlv.fromTlv(getPrimitive(Md5SumTlv.TAG_BYTES)).getValue();
        }
    }

    public static MiuraResponseStreamBinary wrap(MiuraResponse copy) {
        return new MiuraResponseStreamBinary(copy);
    }

    public final byte[] getStreamData() {
        return streamData;
    }
}
