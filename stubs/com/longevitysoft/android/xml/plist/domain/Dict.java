// Replacement for the longevitysoft plist domain: a plist dictionary in key order. Each getter
// gives null when the key is absent. Dicts compare by identity.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;

public class Dict implements PListObject {
	private final LinkedHashMap<java.lang.String, PListObject> mConfigMap =
			new LinkedHashMap<java.lang.String, PListObject>();

	public void putConfig(java.lang.String key, PListObject value) {
		mConfigMap.put(key, value);
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return mConfigMap.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return (String) mConfigMap.get(key);
	}

	public Integer getConfigurationInteger(java.lang.String key) {
		return (Integer) mConfigMap.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) mConfigMap.get(key);
	}
}
