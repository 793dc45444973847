/*
 * Interprets the one-byte P2PE status. With the high bit set, the byte names a failure and the
 * constructor throws with a matching message. Otherwise its low three bits tell which of the root
 * certificate, key signing key and terminal certificate are installed.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.P2peStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;

public class MiuraResponseP2PEStatus extends MiuraResponse {

    private boolean terminalCertificateInstalled;
    private boolean rootCertificateInstalled;
    private boolean keySigningKeyInstalled;

    private MiuraResponseP2PEStatus(MiuraResponse wrap) {
        super(wrap);
        validate();
        P2peStatusTlv statusTLV = P2peStatusTlv.fromTlv(getTlv(P2peStatusTlv.tag));

        byte status = statusTLV.getStatus();

        //The high bit marks an error status
        if ((status & (1 << 7)) == (1 << 7)) {
            // The (byte) casts make 0x81 to 0x85 match the negative byte values; 0x86 and above
            // fall through to "Unknown error".
            if (status == (byte) 0x81) {
                throw new MiuraResponseException(this, "P2PE: Root certificate error");
            }
            if (status == (byte) 0x82) {
                throw new MiuraResponseException(this, "P2PE: Product certificate error");
            }
            if (status == (byte) 0x83) {
                throw new MiuraResponseException(this, "P2PE: Terminal certificate error");
            }
            if (status == (byte) 0x84) {
                throw new MiuraResponseException(this, "P2PE: Key signing key error");
            }
            if (status == (byte) 0x85) {
                throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
            } else {
                throw new MiuraResponseException(this, "Unknown error");
            }
        } else {
            // 0x05 marks the root and terminal certificates as installed and the key signing key
            // as missing; bits 3 to 6 are ignored.
            rootCertificateInstalled = (status & 1) == 1;
            keySigningKeyInstalled = (status & 2) == 2;
            terminalCertificateInstalled = (status & 4) == 4;
        }
    }

    public static MiuraResponseP2PEStatus wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseP2PEStatus(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, P2peStatusTlv.tag};
    }
}
