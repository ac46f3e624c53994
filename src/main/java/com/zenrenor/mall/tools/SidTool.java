/*
 * Reads "sid" from the private "sid" preferences file, null when unset; each call overwrites the
 * static copy.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SidTool {
	private static String sid;

	public static String getSid(Context context) {
		SharedPreferences sidSP = context.getSharedPreferences("sid", Context.MODE_PRIVATE);
		sid = sidSP.getString("sid", null);
		return sid;
	}
}
