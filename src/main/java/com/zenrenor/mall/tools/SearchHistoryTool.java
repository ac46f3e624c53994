/*
 * Keeps search terms as one unordered string set under key "history" in the private "history"
 * preferences file. Add and delete edit a copy and store it back, write replaces the set, and
 * clear empties the file. Each write uses a synchronous commit whose result is ignored.
 */
package com.zenrenor.mall.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SearchHistoryTool {
	public static void writeHistory(Context context, HashSet<String> stringPut) {
		SharedPreferences sp = context.getSharedPreferences("history", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putStringSet("history", stringPut);
		edit.commit();
	}

	public static void addHistory(Context context, String stringPut) {
		SharedPreferences sp = context.getSharedPreferences("history", context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so a copy is edited; adding an
		// existing term changes nothing.
		Set<String> stringSet = new HashSet<String>(sp.getStringSet("history", new HashSet<String>()));
		SharedPreferences.Editor edit = sp.edit();
		stringSet.add(stringPut);
		edit.putStringSet("history", stringSet);
		edit.commit();
	}

	public static void deleteHistory(Context context, String stringPut) {
		SharedPreferences sp = context.getSharedPreferences("history", context.MODE_PRIVATE);
		Set<String> stringSet = new HashSet<String>(sp.getStringSet("history", new HashSet<String>()));
		SharedPreferences.Editor edit = sp.edit();
		stringSet.remove(stringPut);
		edit.putStringSet("history", stringSet);
		edit.commit();
	}

	public static Set<String> getHistory(Context context) {
		SharedPreferences sp = context.getSharedPreferences("history", context.MODE_PRIVATE);
		// Callers must not modify the returned set, per the getStringSet contract.
		return sp.getStringSet("history", new HashSet<String>());
	}
	
	public static void clearHistory(Context context){
		SharedPreferences sp = context.getSharedPreferences("history", context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}
}
