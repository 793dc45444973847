/*
 * Holds the four byte arrays of an online PIN result: block, KSN, MAC and auxiliary data. Setters
 * keep the given array references and getters return them, so later changes to an array show
 * through the object. equals and hashCode work on array contents, not on array identities.
 */
package io.mpos.accessories.miura.chain;

import java.util.Arrays;

public final class OnlinePinData {

    private byte[] pinBlock;
    private byte[] pinKsn;
    private byte[] pinMac;
    private byte[] pinAuxData;

    public final byte[] getPinBlock() {
        return this.pinBlock;
    }

    public final void setPinBlock(final byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    public final byte[] getPinKsn() {
        return this.pinKsn;
    }

    public final void setPinKsn(final byte[] pinKsn) {
        this.pinKsn = pinKsn;
    }

    public final byte[] getPinMac() {
        return this.pinMac;
    }

    public final void setPinMac(final byte[] pinMac) {
        this.pinMac = pinMac;
    }

    public final byte[] getPinAuxData() {
        return this.pinAuxData;
    }

    public final void setPinAuxData(final byte[] pinAuxData) {
        this.pinAuxData = pinAuxData;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so only objects of exactly this class can be
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final OnlinePinData that = (OnlinePinData) o;

        // Arrays.equals treats two null arrays as equal, so two fresh instances with nothing set
        // are equal.
        if (!Arrays.equals(this.pinBlock, that.pinBlock)) {
            return false;
        }
        if (!Arrays.equals(this.pinKsn, that.pinKsn)) {
            return false;
        }
        if (!Arrays.equals(this.pinMac, that.pinMac)) {
            return false;
        }
        return Arrays.equals(this.pinAuxData, that.pinAuxData);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode of null is 0, so an object with no fields set hashes to 0.
        int result = Arrays.hashCode(this.pinBlock);
        result = 31 * result + Arrays.hashCode(this.pinKsn);
        result = 31 * result + Arrays.hashCode(this.pinMac);
        result = 31 * result + Arrays.hashCode(this.pinAuxData);
        return result;
    }
}
