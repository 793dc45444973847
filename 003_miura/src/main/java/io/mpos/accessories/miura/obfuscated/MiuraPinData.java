/*
 * Holds the four byte arrays produced by an online PIN entry and compares them by content.
 * MiuraOnlinePINChainHandler fills it and passes it to its listener on success. Any field may be
 * null.
 */
package io.mpos.accessories.miura.obfuscated;

import java.util.Arrays;

public final class MiuraPinData {
    /**
     * Decoded from the response's hex PIN data.
     */
    private byte[] pinBlock;

    /**
     * Decoded from the response's hex PIN key serial.
     */
    private byte[] keySerialNumber;

    /**
     * Filled from the template item tagged MacDataTlv.tag.
     */
    private byte[] randomData;

    /**
     * Filled from the template item tagged SredKeySerialNumberTlv.tag.
     */
    private byte[] checkValue;

    /**
     * Get the pin block
     */
    public byte[] getPinBlock() {
        // The stored array itself is returned, so changes the caller makes to it change this
        // object.
        return pinBlock;
    }

    /**
     * Set the pin block
     */
    public void setPinBlock(byte[] pinBlock) {
        // The reference is stored without a copy.
        this.pinBlock = pinBlock;
    }

    /**
     * Get the key-serial number
     */
    public byte[] getKeySerialNumber() {
        return keySerialNumber;
    }

    /**
     * Set the key-serial number
     */
    public void setKeySerialNumber(byte[] keySerialNumber) {
        this.keySerialNumber = keySerialNumber;
    }

    /**
     * Get the random data
     */
    public byte[] getRandomData() {
        return randomData;
    }

    /**
     * Set the random data
     */
    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }

    /**
     * Get the check-value
     */
    public byte[] getCheckValue() {
        return checkValue;
    }

    /**
     * Set the check-value
     */
    public void setCheckValue(byte[] checkValue) {
        this.checkValue = checkValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof rejects subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        MiuraPinData miuraPinData = (MiuraPinData) o;

        // Arrays.equals compares contents; two nulls match, but null and an empty array do not.
        if (!Arrays.equals(pinBlock, miuraPinData.pinBlock)) return false;
        if (!Arrays.equals(keySerialNumber, miuraPinData.keySerialNumber)) return false;
        if (!Arrays.equals(randomData, miuraPinData.randomData)) return false;
        return Arrays.equals(checkValue, miuraPinData.checkValue);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for null and hashes content, which matches equals, so equal
        // objects get equal hashes.
        int result = Arrays.hashCode(pinBlock);
        result = 31 * result + Arrays.hashCode(keySerialNumber);
        result = 31 * result + Arrays.hashCode(randomData);
        result = 31 * result + Arrays.hashCode(checkValue);
        return result;
    }
}
