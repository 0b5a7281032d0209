package bralalia.mini.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes one JSON text to a Writer, an object or an array, as its methods are called in order.
 * mode tells what may come next: 'i' the start, 'o' a key or the object's end, 'k' the value of a
 * key, 'a' a value or the array's end, 'd' nothing, the text is done.
 */
public class JSONWriter {
	protected char mode = 'i';
	protected Writer writer;
	/** The modes to return to as each open object or array ends. */
	private final Deque<Character> stack = new ArrayDeque<Character>();
	/** Whether the open object or array already holds a member, so the next one needs a comma. */
	private boolean comma = false;

	public JSONWriter(Writer w) {
		this.writer = w;
	}

	private void write(String s) throws JSONException {
		try {
			writer.write(s);
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Writes a value, or the opening of an object or array, where a value may stand.
	 */
	private JSONWriter append(String s) throws JSONException {
		if (mode != 'a' && mode != 'k') {
			throw new JSONException("Value out of sequence.");
		}
		if (mode == 'a' && comma) {
			write(",");
		}
		write(s);
		if (mode == 'k') {
			mode = 'o';
		}
		comma = true;
		return this;
	}

	private JSONWriter open(char m, String c) throws JSONException {
		if (mode == 'i') {
			write(c);
			stack.push('d');
		} else {
			append(c);
			stack.push(mode);
		}
		mode = m;
		comma = false;
		return this;
	}

	private JSONWriter close(char m, String c) throws JSONException {
		if (mode != m) {
			throw new JSONException(m == 'o' ? "Misplaced endObject." : "Misplaced endArray.");
		}
		write(c);
		mode = stack.pop();
		comma = true;
		return this;
	}

	public JSONWriter object() throws JSONException {
		return open('o', "{");
	}

	public JSONWriter endObject() throws JSONException {
		return close('o', "}");
	}

	public JSONWriter array() throws JSONException {
		return open('a', "[");
	}

	public JSONWriter endArray() throws JSONException {
		return close('a', "]");
	}

	public JSONWriter key(String s) throws JSONException {
		if (s == null) {
			throw new JSONException("Null key.");
		}
		if (mode != 'o') {
			throw new JSONException("Misplaced key.");
		}
		if (comma) {
			write(",");
		}
		write(org.json.JSONObject.quote(s) + ":");
		mode = 'k';
		return this;
	}

	public JSONWriter value(boolean b) throws JSONException {
		return append(String.valueOf(b));
	}

	public JSONWriter value(long l) throws JSONException {
		return append(String.valueOf(l));
	}

	public JSONWriter value(double d) throws JSONException {
		return value(Double.valueOf(d));
	}

	/**
	 * A JSONString writes its own text, a number or boolean its literal; anything else is quoted as
	 * a string.
	 */
	public JSONWriter value(Object o) throws JSONException {
		String s;
		if (o == null) {
			s = "null";
		} else if (o instanceof JSONString) {
			s = ((JSONString) o).toJSONString();
			if (s == null) {
				throw new JSONException("Bad toJSONString of " + o.getClass().getName());
			}
		} else if (o instanceof Number) {
			try {
				s = org.json.JSONObject.numberToString((Number) o);
			} catch (org.json.JSONException e) {
				throw new JSONException(e);
			}
		} else if (o instanceof Boolean) {
			s = o.toString();
		} else {
			s = org.json.JSONObject.quote(o.toString());
		}
		return append(s);
	}
}
