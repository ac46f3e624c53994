// Stand-in for a class of Baidu's location SDK: where its location server is. Used only by RequestThread.
package com.baidu.location.i;

public class i {

	public static String d() {
		return "https://loc.map.baidu.com/sdk.php";
	}
}
