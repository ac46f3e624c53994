// Stand-in for a class of Baidu's location SDK: its log tag and network timeouts (ms). Used only by RequestThread.
package com.baidu.location.i;

public class b {
	public static final String a = "baidu_location_service";
	public static final int b = 12000;
	public static final int c = 12000;
}
