/*
 * Parses a JSON reply into a return code, a request interval and a list of objects built by b.a,
 * which are read back through a, b and c.
 */
package com.tencent.smtt.sdk.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d {

	private int retCode;
	private long nextReqInterval;
	private List<b> cmds;

	private d() {
	}

	public static d a(String json) {
		// Stays null for null input or text that is not a JSON object; a missing ret_code gives -1
		// and a missing next_req_interval gives 1000.
		d result = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				result = new d();
				result.retCode = obj.optInt("ret_code", -1);
				result.nextReqInterval = obj.optLong("next_req_interval", 1000);
				JSONArray array = obj.optJSONArray("cmds");
				// cmds stays null when "cmds" is absent. Entries that b.a rejects are skipped.
				if (array != null) {
					result.cmds = new ArrayList<b>();
					for (int i = 0; i < array.length(); i++) {
						b cmd = b.a(array.optJSONObject(i));
						if (cmd != null)
							result.cmds.add(cmd);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int a() {
		return retCode;
	}

	public long b() {
		return nextReqInterval;
	}

	public List<b> c() {
		return cmds;
	}

}
