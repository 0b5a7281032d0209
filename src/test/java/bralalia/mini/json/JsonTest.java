/*
 * Checks JSONStringer output and its ordering rules, and that parse errors, missing keys and type
 * mismatches surface as JSONException; fails() passes only when its step throws that exception.
 */
package bralalia.mini.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	@Test
	public void stringerBuildsObjectsAndArraysAndHonoursJSONString() throws JSONException {
		assertEquals("{\"a\":1}", new JSONStringer().object().key("a").value(1).endObject().toString());
		JSONStringer s = new JSONStringer();
		// The JSONString value goes in as its own text, unquoted, and toString stays null while
		// the outer object is still open.
		s.object().key("b").array().value(true).value(2.5).value("x\"y").value(null).value((JSONString) () -> "{\"raw\":1}").endArray();
		assertNull(s.toString());
		s.key("c").object().endObject().endObject();
		assertEquals("{\"b\":[true,2.5,\"x\\\"y\",null,{\"raw\":1}],\"c\":{}}", s.toString());
	}

	/**
	 * Needed because the lambdas throw the checked JSONException, which Runnable cannot.
	 */
	private interface Step {
		void run() throws JSONException;
	}

	private static void fails(Step step) {
		try {
			step.run();
			fail("no JSONException");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void writerRefusesStepsOutOfOrder() {
		// Keys and values need an open container, an object needs a key before each value, ends
		// must match, NaN is refused, and nothing may follow a closed top-level value.
		fails(() -> new JSONStringer().key("a"));
		fails(() -> new JSONStringer().value(1));
		fails(() -> new JSONStringer().object().value(1));
		fails(() -> new JSONStringer().object().endArray());
		fails(() -> new JSONStringer().array().value(Double.NaN));
		fails(() -> new JSONStringer().array().endArray().array());
	}

	@Test
	public void parseErrorsAndMissingKeysAreJSONExceptions() throws JSONException {
		fails(() -> new JSONObject("{\"a\":"));
		fails(() -> new JSONArray("{}"));
		fails(() -> new JSONObject("{}").getString("a"));
		fails(() -> new JSONObject("{\"w\":\"wide\"}").getInt("w"));
		fails(() -> new JSONArray("[1]").getJSONObject(0));
		JSONObject o = new JSONArray("[{\"a\":null,\"n\":5}]").getJSONObject(0);
		// getString turns null and numbers into their text instead of failing.
		assertEquals("null", o.getString("a"));
		assertEquals("5", o.getString("n"));
	}
}
