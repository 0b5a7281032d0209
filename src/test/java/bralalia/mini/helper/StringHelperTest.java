/*
 * Pins down the static StringHelper methods under Robolectric: date parsing and formatting, JSON
 * field readers, link-title extraction and relative-time wording, each called directly with fixed
 * inputs.
 */
package bralalia.mini.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bralalia.mini.http.HttpException;
import bralalia.mini.json.JSONException;
import bralalia.mini.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

	@Test
	public void parsesDatesInGmtAndFormatsThemBack() throws HttpException {
		// The expected value is that wall time read as GMT; empty or null text gives null, while
		// text that doesn't match the pattern throws HttpException.
		assertEquals(1796724000000L, StringHelper.parseDate("2026-12-08 10:00:00", "yyyy-MM-dd HH:mm:ss").getTime());
		assertNull(StringHelper.parseDate("", "yyyy"));
		assertNull(StringHelper.parseDate(null, "yyyy"));
		try {
			StringHelper.parseDate("8 Dec", "yyyy-MM-dd");
			fail();
		} catch (HttpException expected) {
		}
		// Calendar months count from 0, so 11 is December.
		assertEquals("2026-12-16", StringHelper.DateToString(new GregorianCalendar(2026, 11, 16).getTime(), "yyyy-MM-dd"));
	}

	@Test
	public void readsBooleansAndLongsTreatingEmptyAndNullAsUnset() throws JSONException {
		// Every value is a string or null, so the readers must parse text: only "true" is true,
		// null or empty reads as false or -1, and getLong on an absent key throws.
		JSONObject json = new JSONObject("{\"t\":\"true\",\"f\":\"yes\",\"e\":\"\",\"n\":null,\"l\":\"42\"}");
		assertTrue(StringHelper.getBoolean("t", json));
		assertFalse(StringHelper.getBoolean("f", json));
		assertFalse(StringHelper.getBoolean("e", json));
		assertFalse(StringHelper.getBoolean("n", json));
		assertEquals(42L, StringHelper.getLong("l", json));
		assertEquals(-1L, StringHelper.getLong("n", json));
		assertEquals(-1L, StringHelper.getLong("e", json));
		try {
			StringHelper.getLong("missing", json);
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void takesTheLastLinkTitleOrLeavesTextWithoutOne() {
		assertEquals("Last", StringHelper.getATitle("<a href=\"x\">First</a> and <a href=\"y\">Last</a>"));
		assertEquals("plain", StringHelper.getATitle("plain"));
	}

	@Test
	public void convertsTimeToTheLargestUnitAgo() {
		// Each offset sits just past a whole count, so the floored count holds while a few
		// milliseconds pass before ConvertTime reads the clock; 50 hours gives 2 days (天), and a
		// future time gives "just now" (刚刚).
		long now = System.currentTimeMillis();
		assertEquals("2天前", StringHelper.ConvertTime(new Date(now - 50 * 3600000L)));
		assertEquals("3小时前", StringHelper.ConvertTime(new Date(now - 3 * 3600000L - 60000)));
		assertEquals("5分前", StringHelper.ConvertTime(new Date(now - 5 * 60000L - 1000)));
		assertEquals("10秒前", StringHelper.ConvertTime(new Date(now - 10500)));
		assertEquals("刚刚", StringHelper.ConvertTime(new Date(now + 60000)));
	}
}
