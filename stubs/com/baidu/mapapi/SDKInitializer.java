// Stand-in for Baidu's map SDK (the real one loads native libraries and checks the app key with Baidu's server):
// here there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
