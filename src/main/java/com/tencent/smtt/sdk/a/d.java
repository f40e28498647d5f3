package com.tencent.smtt.sdk.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d {

	private int a;
	private long b_2;
	private List<b> c;

	private d() {
	}

	/**
	 * Returns null for null or malformed JSON. Otherwise missing keys fall back to -1 and 1000.
	 */
	public static d a(String json) {
		d result = null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				result = new d();
				result.a = obj.optInt("ret_code", -1);
				result.b_2 = obj.optLong("next_req_interval", 1000);
				JSONArray array = obj.optJSONArray("cmds");
				// c stays null when "cmds" is absent. Entries that b.a rejects are skipped.
				if (array != null) {
					result.c = new ArrayList<b>();
					for (int i = 0; i < array.length(); i++) {
						b cmd = b.a(array.optJSONObject(i));
						if (cmd != null)
							result.c.add(cmd);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int a() {
		return a;
	}

	public long b() {
		return b_2;
	}

	public List<b> c() {
		return c;
	}

}
