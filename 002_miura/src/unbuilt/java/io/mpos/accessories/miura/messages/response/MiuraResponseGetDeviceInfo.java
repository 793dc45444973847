/*
 * Collects key/value pair TLVs into a map from key string to value string, which getValueFor reads
 * through a MiuraResponseField's key. A pair whose value child cannot be found is stored with a
 * null value. A pair whose key cannot be found is dropped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.KeyValueKeyTlv;
import io.mpos.accessories.miura.tlv.KeyValuePairTlv;
import io.mpos.accessories.miura.tlv.KeyValueValueTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MiuraResponseGetDeviceInfo extends MiuraResponse {

	private Map deviceInfo = new HashMap();

	private MiuraResponseGetDeviceInfo(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();

		ArrayList tlvList = findTlvList(KeyValuePairTlv.TAG);
		Iterator it = tlvList.iterator();

		while (it.hasNext()) {
			TlvObject subTlv = (TlvObject)it.next();
			// key is reset for every pair. If the key lookup throws, key is still null here and
			// the catch stores nothing for that pair.
			String key = null;
			try {
				 // get key
				key = KeyValueKeyTlv.fromTlv(findChildTlv(subTlv, KeyValueKeyTlv.TAG)).getValueAsString();

				// now get the value
				String value = KeyValueValueTlv.fromTlv(findChildTlv(subTlv,KeyValueValueTlv.TAG)).getValueAsString();

				// add it to the info map
				if (key != null && value != null)
					deviceInfo.put(key, value);
			} catch (MiuraResponseException ex){
				// a key without a value is stored with null
				if (key != null)
					deviceInfo.put(key, null);
			}
		}
	}

	public static MiuraResponseGetDeviceInfo wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseGetDeviceInfo(miuraResponse);
	}

	public String getValueFor(MiuraResponseField field) {
		// The result is null both when the key is absent and when it was stored with a null value,
		// so callers cannot tell the two cases apart.
		if (deviceInfo.containsKey(field.getKey())) {
			return (String) deviceInfo.get(field.getKey());
		}else{
			return null;
		}
	}
}
