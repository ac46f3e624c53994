/*
 * Forwards each location fix to a handler as a message with what 95. Its obj is a JSONObject
 * holding the latitude under "latitude" and the longitude under "lontitude".
 */
package com.zenrenor.mall.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位回调：把经纬度以消息 95 交给 MainActivity，由其反向地理编码
 */
public class MyLocationListener implements BDLocationListener {

	private Handler handler;

	public MyLocationListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("latitude", location.getLatitude());
			// The key is spelled lontitude, and the receiver must read that exact key.
			jsonObject.put("lontitude", location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// sendMessage queues the message for the handler's own thread, so the receiver runs there
		// and not on the location callback's thread.
		Message msg = new Message();
		msg.what = 95;
		msg.obj = jsonObject;
		handler.sendMessage(msg);
	}
}
