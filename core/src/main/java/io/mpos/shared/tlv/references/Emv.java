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
