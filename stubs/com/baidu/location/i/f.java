// Stand-in for a class of Baidu's location SDK: the base of the SDK's own network requests, which the first commit's
// RequestThread runs. Plain members only; the location stand-in sends no request to Baidu.
package com.baidu.location.i;

import java.util.HashMap;
import java.util.Map;

public abstract class f {
	public String url;
	public String xmlBody;
	public Map<String, Object> params = new HashMap<String, Object>();
	public String response;

	public abstract void prepareRequest();

	public void beforeRequest() {
	}

	public abstract void onResponse(boolean success);
}
