/*
 * Maps the same one-byte P2PE status onto a primary and a secondary P2peState instead of throwing.
 * Any error byte gives FAILED for both; otherwise the low three bits build up NONE, PENDING or
 * PARTIAL.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.P2peStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {

    private int primaryState;
    private int secondaryState;

    private MiuraResponseP2PEStatus2(MiuraResponse wrap) {
        super(wrap);
        validate();
        P2peStatusTlv statusTLV = P2peStatusTlv.fromTlv(getTlv(P2peStatusTlv.tag));

        byte status = statusTLV.getStatus();

        secondaryState = P2peState.NONE;
        primaryState = P2peState.NONE;
        //The high bit marks an error status
        if ((status & (1 << 7)) == (1 << 7)) {
            primaryState = P2peState.FAILED;
            secondaryState = P2peState.FAILED;
            return;
        }

        // Bit 0 sets the base state for both; bits 1 and 2 then raise the secondary and the
        // primary state to PARTIAL. 0x07 gives PARTIAL for both, 0x03 gives PENDING primary and
        // PARTIAL secondary, and 0x02 gives NONE primary and PARTIAL secondary.
        if ((status & 0b0001) == 0) {
            primaryState = P2peState.NONE;
            secondaryState = P2peState.NONE;
        } else if ((status & 0b0001) == 1) {
            primaryState = P2peState.PENDING;
            secondaryState = P2peState.PENDING;
        }

        if ((status & 0b0010) == 0b0010) {
            secondaryState = P2peState.PARTIAL;
        }

        if ((status & 0b0100) == 0b0100) {
            primaryState = P2peState.PARTIAL;
        }
    }

    public static MiuraResponseP2PEStatus2 wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseP2PEStatus2(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, P2peStatusTlv.tag};
    }

    public final int getPrimaryState() {
        return primaryState;
    }

    public final int getSecondaryState() {
        return secondaryState;
    }

    /**
     * Plain int constants rather than an enum; values lists all five in ascending order.
     */
    public static final class P2peState {
        public static final int NONE = 1;
        public static final int PENDING = 2;
        public static final int PARTIAL = 3;
        public static final int FAILED = 4;
        public static final int COMPLETE = 5;

        private static final int[] ALL_VALUES = new int[]{NONE, PENDING, PARTIAL, FAILED, COMPLETE};

        public static int[] values() {
            return ALL_VALUES.clone(); //defensively copy
        }
    }
}
