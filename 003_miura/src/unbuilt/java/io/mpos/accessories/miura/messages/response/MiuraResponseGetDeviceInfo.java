/*
 * Collects key/value strings from every key-value-pair TLV in the response into a map, and serves
 * lookups by a fixed set of labels through getInfo(). If a pair's key reads but its value lookup
 * throws, the key is stored with a null value. If the key lookup itself throws, the pair is
 * dropped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.KeyValueKeyTlv;
import io.mpos.accessories.miura.obfuscated.KeyValuePairTlv;
import io.mpos.accessories.miura.obfuscated.KeyValueValueTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiuraResponseGetDeviceInfo extends MiuraResponse {

    private Map<String, String> deviceInfo = new HashMap<>();

    private MiuraResponseGetDeviceInfo(MiuraResponse wrap) {
        super(wrap);
        validate();

        ArrayList<TlvObject> keyValuePairTlvs = getTlvList(KeyValuePairTlv.tag);

        for (TlvObject tlvObject : keyValuePairTlvs) {
            // Declared outside the try so the catch can tell whether the key had been read before
            // the failure.
            String key = null;
            try {
                key = KeyValueKeyTlv.fromTlv(getChildTlv(tlvObject, KeyValueKeyTlv.tag)).getValueAsString();
                String value = KeyValueValueTlv.fromTlv(getChildTlv(tlvObject, KeyValueValueTlv.tag)).getValueAsString();
                // A null key or value from a read that did not throw skips the pair instead of
                // storing it.
                if (key != null && value != null) {
                    deviceInfo.put(key, value);
                }
            } catch (MiuraResponseException e) {
                if (key != null) {
                    deviceInfo.put(key, null);
                }
            }
        }

    }

    public static MiuraResponseGetDeviceInfo wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetDeviceInfo(miuraResponse);
    }

    public final String getInfo(DeviceInfoKey deviceInfoKey) {
        // Gives null both when the label is absent and when it was stored with a null value.
        return deviceInfo.containsKey(deviceInfoKey.label) ? deviceInfo.get(deviceInfoKey.label) : null;
    }

    /**
     * Each constant holds the exact label string matched against keys from the response; matching
     * is case-sensitive.
     */
    public enum DeviceInfoKey {
        HARDWARE("Hardware"),
        SMART_CARD("Smartcard"),
        CONTACT_LESS("Contactless"),
        SERIAL("Serial");

        String label;

        DeviceInfoKey(String label) {
            this.label = label;
        }
    }
}
