package com.quanorix.crawl.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONTokener;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.lang.StringUtils;

/**
 * JSON工具：把返回的JSON文本转成MorphDynaBean，并按"a.b.c"形式的路径取值。
 * <p>
 * 路径不存在时：getValue、getStringValue、getDateValue返回null，getSetValue、getListValue返回空集合，
 * 数字、布尔和Map的取值方法抛出异常。
 * </p>
 */
public class JsonUtils {

	/**
	 * Sentinel that tells an absent path apart from a present JSON null, which find turns into
	 * null.
	 */
	private static final Object MISSING = new Object();

	/** JSON对象文本转为MorphDynaBean，空文本返回null，非JSON对象抛出异常 */
	public static MorphDynaBean jsToJava(String js) {
		if (StringUtils.isBlank(js)) {
			return null;
		}
		JSONObject json = JSONObject.fromObject(new NumberTokener(js.trim()));
		if (json.isNullObject()) {
			return null;
		}
		return (MorphDynaBean) JSONObject.toBean(json);
	}

	/** 小数一律读成Double（默认会先读成Float而丢掉server_now等时间的精度） */
	private static class NumberTokener extends JSONTokener {
		NumberTokener(String s) {
			super(s);
		}

		public Object nextValue(JsonConfig jsonConfig) {
			char c = nextClean();
			if (c != '-' && !Character.isDigit(c)) {
				back();
				return super.nextValue(jsonConfig);
			}
			StringBuilder sb = new StringBuilder();
			// Collects the longest run of number characters. next() gives 0 at end of input, which
			// stops the loop.
			while (c != 0 && "0123456789+-.eE".indexOf(c) >= 0) {
				sb.append(c);
				c = next();
			}
			back();
			String num = sb.toString();
			// Any '.', 'e' or 'E' gives a Double, so "1.5" and "1e3" both become Double.
			if (StringUtils.containsAny(num, ".eE")) {
				return Double.valueOf(num);
			}
			long value = Long.parseLong(num);
			// Whole numbers that fit an int become Integer and others become Long, so 2147483648
			// gives Long.
			return value == (int) value ? Integer.valueOf((int) value) : (Object) Long.valueOf(value);
		}
	}

	/**
	 * Walks a path like "a.b.0" through beans, maps and list indexes. Returns MISSING for an
	 * absent key, an index past the end, or a step into a scalar or null. A null or empty path
	 * returns bean itself.
	 */
	private static Object find(Object bean, String path) {
		Object cur = bean;
		for (String part : StringUtils.split(StringUtils.defaultString(path), '.')) {
			if (cur instanceof DynaBean) {
				DynaBean dyna = (DynaBean) cur;
				if (null == dyna.getDynaClass().getDynaProperty(part)) {
					return MISSING;
				}
				cur = dyna.get(part);
			} else if (cur instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) cur;
				if (!map.containsKey(part)) {
					return MISSING;
				}
				cur = map.get(part);
			} else if (cur instanceof List && StringUtils.isNumeric(part)) {
				List<?> list = (List<?>) cur;
				int i = Integer.parseInt(part);
				if (i >= list.size()) {
					return MISSING;
				}
				cur = list.get(i);
			} else {
				return MISSING;
			}
			// JSONNull reads as null so callers need only one null check.
			if (cur instanceof JSONNull) {
				cur = null;
			}
		}
		return cur;
	}

	/**
	 * Both absent and null throw, so the primitive getters never fall back to a default.
	 */
	private static Object require(Object bean, String path) {
		Object value = find(bean, path);
		if (MISSING == value || null == value) {
			throw new IllegalArgumentException("no value at path: " + path);
		}
		return value;
	}

	public static Object getValue(Object bean, String path) {
		Object value = find(bean, path);
		return MISSING == value ? null : value;
	}

	public static String getStringValue(Object bean, String path) {
		Object value = getValue(bean, path);
		return null == value ? null : String.valueOf(value);
	}

	public static int getIntValue(Object bean, String path) {
		Object value = require(bean, path);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Strings are parsed as double and then truncated, so "3.9" gives 3.
		return (int) Double.parseDouble(value.toString().trim());
	}

	public static double getDoubleValue(Object bean, String path) {
		Object value = require(bean, path);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.parseDouble(value.toString().trim());
	}

	public static boolean getBooleanValue(Object bean, String path) {
		Object value = require(bean, path);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any nonzero number is true. For strings, only "true" in any case is true.
			return ((Number) value).doubleValue() != 0;
		}
		return Boolean.parseBoolean(value.toString().trim());
	}

	/** 秒数（与server_now相同）转为时间，没有值时返回null */
	public static Date getDateValue(Object bean, String path) {
		Object value = getValue(bean, path);
		if (null == value || StringUtils.isBlank(value.toString())) {
			return null;
		}
		double seconds = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value
				.toString().trim());
		// Seconds become milliseconds and the fraction is kept to the millisecond, so 1.5 gives
		// 1500 ms after the epoch.
		return new Date((long) (seconds * 1000));
	}

	/** 数组的元素或对象的键组成的集合 */
	public static Set<String> getSetValue(Object bean, String path) {
		Object value = getValue(bean, path);
		Set<String> set = new HashSet<String>();
		if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				set.add(String.valueOf(o));
			}
		} else if (value instanceof DynaBean || value instanceof Map) {
			// An object gives its key names.
			set.addAll(toMap(value).keySet());
		} else if (null != value && StringUtils.isNotBlank(value.toString())) {
			// A single non-blank scalar gives a one-element set. Null array elements become
			// "null".
			set.add(value.toString());
		}
		return set;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getListValue(Object bean, String path) {
		Object value = getValue(bean, path);
		if (value instanceof List) {
			// The list itself is returned, so changes to it write through to the bean.
			return (List<T>) value;
		}
		if (value instanceof Collection) {
			return new ArrayList<T>((Collection<T>) value);
		}
		if (value instanceof DynaBean || value instanceof Map) {
			// An object gives its property values in property order.
			return new ArrayList<T>((Collection<T>) toMap(value).values());
		}
		return new ArrayList<T>();
	}

	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> getMapValue(Object bean, String path) {
		Object value = require(bean, path);
		if (!(value instanceof DynaBean || value instanceof Map)) {
			throw new IllegalArgumentException("not an object at path: " + path);
		}
		return (Map<String, V>) toMap(value);
	}

	/** 对象的属性按名称转为Map，值保持原样 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(Object bean) {
		if (null == bean) {
			return Collections.emptyMap();
		}
		// LinkedHashMap keeps the properties in source order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (bean instanceof Map) {
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) bean).entrySet()) {
				map.put(String.valueOf(e.getKey()), e.getValue() instanceof JSONNull ? null : e.getValue());
			}
			return map;
		}
		DynaBean dyna = (DynaBean) bean;
		for (DynaProperty p : dyna.getDynaClass().getDynaProperties()) {
			Object v = dyna.get(p.getName());
			map.put(p.getName(), v instanceof JSONNull ? null : v);
		}
		return map;
	}
}
