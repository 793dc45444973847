package io.mpos.shared.tlv.references;

/**
 * Reference values of EMV data elements.
 */
public final class Emv {

    private Emv() {
    }

    public static final class CardholderVerificationMethodResults {

        private CardholderVerificationMethodResults() {
        }

        /**
         * The CVM performed, first byte of the CVM results (9F34), without the "apply next" bit.
         */
        public enum Cvm {
            FailCvm(0x00),
            PlaintextPinByIcc(0x01),
            EncipheredPinOnline(0x02),
            PlaintextPinByIccAndSignature(0x03),
            EncipheredPinByIcc(0x04),
            EncipheredPinByIccAndSignature(0x05),
            Signature(0x1E),
            NoCvm(0x1F);

            private final int mRaw;

            Cvm(int raw) {
                mRaw = raw;
            }

            public int getRaw() {
                return mRaw;
            }
        }
    }
}
