package com.quanorix.xiaonei.sunfarm;

import com.quanorix.crawl.util.JsonUtils;

import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

/**
 * 制造屋的一个配方: 名称、价格和其他属性
 */
public class PrescriptionObject {
	/** 配方所属的组，如classA */
	public String classname;

	private String name;

	private Map<String, Object> properties;

	public PrescriptionObject(String name, MorphDynaBean bean) {
		this.name = name;
		this.properties = JsonUtils.toMap(bean);
		// Nested beans are turned into maps one level deep, so toString prints plain maps.
		// setValue does not change the map's structure, so it is allowed during iteration.
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			if (e.getValue() instanceof MorphDynaBean) {
				e.setValue(JsonUtils.toMap(e.getValue()));
			}
		}
	}

	/** 没有价格时为0 */
	public int getPrice() {
		// Also 0 when price is present but cannot be read as an int.
		try {
			return JsonUtils.getIntValue(properties, "price");
		} catch (Exception e) {
			return 0;
		}
	}

	public String toString() {
		return classname + "." + name + " " + properties;
	}
}
