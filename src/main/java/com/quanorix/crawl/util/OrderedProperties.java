package com.quanorix.crawl.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 按文件中的顺序保存的XML属性
 */
public class OrderedProperties {
	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public void loadFromXML(InputStream in) throws IOException {
		// loadFromXML stores each entry through put, and this override records the entries in file
		// order. A repeated key keeps its first position and takes the last value.
		new Properties() {
			public synchronized Object put(Object key, Object value) {
				map.put((String) key, (String) value);
				return super.put(key, value);
			}
		}.loadFromXML(in);
	}

	public String get(String key) {
		return map.get(key);
	}

	public String remove(String key) {
		return map.remove(key);
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	public void clear() {
		map.clear();
	}
}
