/*
 * Wraps a map of key set-up texts by name, to which four setters write values under fixed keys.
 */
package io.mpos.shared.accessories.modules;

import java.util.Map;

/**
 * The accessory's key set-up files, as text by name, for the provider's key server.
 */
public class AccessoryKeysWrapper {

    private final Map<String, String> mWrappedData;

    /**
     * Keeps the caller's map itself, so the setters change the caller's map, and the map must
     * accept put; an unmodifiable map throws UnsupportedOperationException.
     */
    public AccessoryKeysWrapper(Map<String, String> wrappedData) {
        mWrappedData = wrappedData;
    }

    public Map<String, String> getWrappedData() {
        return mWrappedData;
    }

    public void setIksn(String iksn) {
        mWrappedData.put("iksn", iksn);
    }

    public void setProductSigning(String productSigning) {
        mWrappedData.put("productSigning", productSigning);
    }

    public void setTerminal(String terminal) {
        mWrappedData.put("terminal", terminal);
    }

    public void setTemporaryKeyLoading(String temporaryKeyLoading) {
        mWrappedData.put("temporaryKeyLoading", temporaryKeyLoading);
    }
}
