/*
 * Checks JsonUtils' dotted-path getters against one parsed reply: nested maps, array elements and
 * typed conversions. It also covers what each getter kind does when a path is absent, and what
 * happens to text that is not a JSON object.
 */
package com.quanorix.crawl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;

import org.junit.Test;

public class JsonUtilsTest {
	/**
	 * The fixture has an int, a fractional number, a numeric string, whole seconds, a boolean, an
	 * array and a map with one null entry, so every typed getter has a matching value.
	 */
	private final MorphDynaBean bean = JsonUtils.jsToJava("{\"return_code\":0,\"server_now\":1700000000.5,"
			+ "\"data\":{\"ranch\":{\"animals\":{\"main\":{\"0\":{\"state\":\"fruit\"},\"1\":null}}},"
			+ "\"pester\":[\"u1\",\"u2\"],\"gold\":\"120\",\"t\":1700000000,\"ok\":true}}");

	@Test
	public void dottedPathsReachNestedValues() {
		// Plain getValue keeps the JSON number type: 0 comes back as an Integer and 1700000000.5
		// as a Double.
		assertEquals(Integer.valueOf(0), JsonUtils.getValue(bean, "return_code"));
		assertEquals(Double.valueOf(1700000000.5), JsonUtils.getValue(bean, "server_now"));
		assertEquals("fruit", JsonUtils.getStringValue(bean, "data.ranch.animals.main.0.state"));
		assertEquals(120, JsonUtils.getIntValue(bean, "data.gold"));
		assertTrue(JsonUtils.getBooleanValue(bean, "data.ok"));
		// getDateValue reads the number as seconds: 1700000000 becomes 1700000000000 milliseconds.
		assertEquals(1700000000000L, JsonUtils.getDateValue(bean, "data.t").getTime());
		assertEquals(new HashSet<String>(Arrays.asList("u1", "u2")), JsonUtils.getSetValue(bean, "data.pester"));
		Map<String, Object> main = JsonUtils.getMapValue(bean, "data.ranch.animals.main");
		assertEquals(new HashSet<String>(Arrays.asList("0", "1")), main.keySet());
		// A JSON null entry still shows up as a key whose value is null.
		assertNull(main.get("1"));
	}

	@Test
	public void missingValuesFollowTheGetterKind() {
		// A missing path depends on the getter: object, string and date getters return null, set
		// and list getters return empty collections, and int, double and map getters throw.
		assertNull(JsonUtils.getValue(bean, "data.next_state"));
		assertNull(JsonUtils.getStringValue(bean, "data.none.deeper"));
		assertNull(JsonUtils.getDateValue(bean, "data.start_time"));
		assertTrue(JsonUtils.getSetValue(bean, "data.stealer").isEmpty());
		assertTrue(JsonUtils.getListValue(bean, "data.auto_harvest").isEmpty());
		// fail throws an AssertionError, which is not a RuntimeException, so it escapes the catch
		// if a getter returns instead of throwing.
		for (String getter : new String[] { "int", "double", "map" }) {
			try {
				if ("int".equals(getter)) {
					JsonUtils.getIntValue(bean, "extra_info.level.farm");
				} else if ("double".equals(getter)) {
					// "data.gold" is the string "120", so going one step deeper with ".farm" is
					// also a missing path.
					JsonUtils.getDoubleValue(bean, "data.gold.farm");
				} else {
					JsonUtils.getMapValue(bean, "data.animals.main");
				}
				fail(getter + " getter must throw on a missing path");
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void textThatIsNotAnObjectIsRejected() {
		// Blank text gives null, while an HTML page is refused with a RuntimeException.
		assertNull(JsonUtils.jsToJava("  "));
		try {
			JsonUtils.jsToJava("<html>登陆超时</html>");
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
