/*
 * Checks the response parser by reflection. parse calls the static a(String) on that class, and
 * get calls a public no-argument method by name. One test reads ret_code, next_req_interval and
 * cmds. The other checks the fallbacks for missing keys and for bad input.
 */
package com.tencent.smtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * com.tencent.smtt.sdk.a.d, reached by reflection: javac takes com.tencent.smtt.sdk.a for the TBS
 * jar's class of that name.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandResponseTest {
	private static Object parse(String json) throws Exception {
		return Class.forName("com.tencent.smtt.sdk.a.d").getMethod("a", String.class).invoke(null, json);
	}

	private static Object get(Object target, String method) throws Exception {
		return target.getClass().getMethod(method).invoke(target);
	}

	@Test
	public void parsesRetCodeIntervalAndCommands() throws Exception {
		// cmds holds one object and one plain string, and only the object becomes a command, so
		// the list has size 1.
		Object response = parse("{\"ret_code\":3,\"next_req_interval\":60,\"cmds\":[{\"id\":5,\"cmd_id\":2},\"skipped\"]}");
		// getDeclaredField throws if the field is absent, so the test stops here on the wrong
		// class.
		response.getClass().getDeclaredField("nextReqInterval"); // the project's d, not the jar's
		assertEquals(3, get(response, "a"));
		assertEquals(60L, get(response, "b"));
		List<?> cmds = (List<?>) get(response, "c");
		assertEquals(1, cmds.size());
		assertEquals(5, get(cmds.get(0), "a"));
	}

	@Test
	public void missingKeysFallBackAndBadInputGivesNull() throws Exception {
		Object response = parse("{}");
		// With no keys, a() gives -1, b() gives 1000L and c() gives null.
		assertEquals(-1, get(response, "a"));
		assertEquals(1000L, get(response, "b"));
		assertNull(get(response, "c"));
		// Both null input and input that is not JSON give null rather than an exception.
		assertNull(parse(null));
		assertNull(parse("not json"));
	}
}
