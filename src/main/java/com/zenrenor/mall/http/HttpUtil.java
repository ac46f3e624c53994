package com.zenrenor.mall.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Static wrappers around one shared AsyncHttpClient, so every request made through this class
 * shares the same connection limit and timeout.
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Caps the shared client at 5 connections for all callers together.
		client.setMaxConnections(5);
		// Timeout is in milliseconds, so 10000 is 10 seconds.
		client.setTimeout(10000);
	}

	/**
	 * 不带参数，获取字符串内容
	 * 
	 * @param context
	 * @param urlString
	 *            网址
	 * @param res
	 *            回调
	 */
	public static void getString(Context context, String urlString, AsyncHttpResponseHandler res) {
		// Passing the Context lets requests started from it be cancelled later with
		// client.cancelRequests(context, ...).
		client.get(context, urlString, res);
	}

	/**
	 * 通用
	 * 
	 * @param context
	 * @param urlString
	 * @param params
	 * @param res
	 */
	public static void getString(Context context, String urlString, RequestParams params, AsyncHttpResponseHandler res) {
		client.get(context, urlString, params, res);
	}

	/**
	 * 不带参数，获取json内容
	 * 
	 * @param context
	 * @param urlString
	 *            网址
	 * @param res
	 *            回调
	 */
	public static void getJson(Context context, String urlString, JsonHttpResponseHandler res) {
		client.get(context, urlString, res);
	}

	/**
	 * 带参数，获取json内容
	 * 
	 * @param urlString
	 *            网址
	 * @param params
	 *            参数
	 * @param res
	 *            回调
	 */
	public static void getJson(Context context, String urlString, RequestParams params, JsonHttpResponseHandler res) {
		client.get(context, urlString, params, res);
	}

	/**
	 * 带请求体，获取json内容
	 * 
	 * @param url
	 *            网址
	 * @param entity
	 *            请求体
	 * @param res
	 *            回调
	 */
	public static void getJson(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler res) {
		// This is a GET that carries a body; the entity is always sent as application/json.
		client.get(context, url, entity, "application/json", res);
	}

	/**
	 * 下载二进制数据
	 * 
	 * @param url
	 *            网址
	 * @param binaryHttpResponseHandler
	 *            回调
	 */
	public static void getByte(Context context, String url, BinaryHttpResponseHandler binaryHttpResponseHandler) {
		client.get(context, url, binaryHttpResponseHandler);
	}

	/**
	 * 带参数的POST请求
	 * 
	 * @param url
	 *            网址
	 * @param params
	 *            参数
	 * @param res
	 *            回调
	 */
	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(context, url, params, res);
	}

	/**
	 * Sends the entity as the request body with the content type fixed to application/json.
	 */
	public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler res) {
		client.post(context, url, entity, "application/json", res);
	}

	/**
	 * 不带参数的POST请求
	 * 
	 * @param url
	 *            网址
	 * @param res
	 *            回调
	 */
	public static void post(Context context, String url, AsyncHttpResponseHandler res) {
		// Null params send a POST with no form parameters.
		client.post(context, url, null, res);
	}

	public static void delete(Context context, String url, AsyncHttpResponseHandler res) {
		client.delete(context, url, res);
	}

	public static void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.put(context, url, params, res);
	}

	public static void put(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler res) {
		client.put(context, url, entity, "application/json", res);
	}

	public static void delete(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler res) {
		client.delete(context, url, entity, "application/json", res);
	}

	/**
	 * Exposes the shared client, so headers, cookies or timeouts set on it apply to every call in
	 * this class.
	 */
	public static AsyncHttpClient getClient() {
			return client;
	}
}
