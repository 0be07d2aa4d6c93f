/*
 * Stand-in for Titanium's engine (not served here): a proxy's properties.
 */
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

public class KrollDict extends HashMap<String, Object> {
	public KrollDict() {
	}

	public KrollDict(Map<?, ?> values) {
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			put(String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	public boolean containsKeyAndNotNull(String key) {
		return get(key) != null;
	}
}
