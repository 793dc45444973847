/*
 * Turns a device info response into a key-to-value map and looks values up by connection interface
 * label. The key and value children of each KeyValuePair item are read in turn. An entry that
 * fails after its key was read is kept with a null value.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.KeyValueKeyItem;
import io.mpos.accessories.miura.tlv.KeyValuePair;
import io.mpos.accessories.miura.tlv.KeyValueValueItem;
import io.mpos.specs.bertlv.TlvObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MiuraResponseGetDeviceInfo extends MiuraResponse {
	
	/**
	 * A HashMap keeps no order, and a duplicate key keeps the last value stored.
	 */
	private Map values = new HashMap();

	private MiuraResponseGetDeviceInfo(MiuraResponse response) {
		super(response);
		validate();
		for (final Iterator iterator = findAllTlvs(KeyValuePair.tagBytes).iterator(); iterator.hasNext();) {
			final TlvObject item = (TlvObject) iterator.next();
			String key = null;
			try {
				final KeyValueKeyItem keyItem = KeyValueKeyItem.fromPrimitive(findPrimitiveTlvIn(item, KeyValueKeyItem.tagBytes));
				key = keyItem.getValueAsString();
				final KeyValueValueItem valueItem = KeyValueValueItem.fromPrimitive(findPrimitiveTlvIn(item, KeyValueValueItem.tagBytes));
				final String value = valueItem.getValueAsString();
				if (key != null && value != null) {
					this.values.put(key, value);
				}
			} catch (MiuraResponseException ex) {
				if (key != null) {
					this.values.put(key, null);
				}
			}
		}
	}

	public static MiuraResponseGetDeviceInfo wrap(MiuraResponse response) {
		return new MiuraResponseGetDeviceInfo(response);
	}
	
	/**
	 * Returns null both for labels the device never sent and for keys stored with a null value, so
	 * callers cannot tell the two apart.
	 */
	public final String getValue(ConnectionInterface connectionInterface) {
		if (this.values.containsKey(connectionInterface.label)) {
			return (String) this.values.get(connectionInterface.label);
		} else {
			return null;
		}
	}
}
