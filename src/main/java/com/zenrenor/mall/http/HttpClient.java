/*
 * Sends every server call as a form POST through HttpUtil and turns each reply into a handler
 * Message. A public method names the endpoint and lists name/value pairs. post adds sid and token,
 * sends files as multipart and maps as JSON text, and builds the URL from the mall.server system
 * property. Answer parses the body with JSONTokener and lets per-call subclasses copy fields into
 * arg1 or static state before sending what, arg1, arg2 and the parsed value. Login, logoff and
 * getStoreId update the static token and storeId shared by all instances, so later requests from
 * any instance carry the new token.
 */
package com.zenrenor.mall.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenrenor.mall.tools.SidTool;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城服务器的访问入口：每个方法 foo(int what, ...) 以表单参数（与 Java 参数同名，另加 sid 与 token）POST 到
 * <服务器>api/foo，服务器地址取系统属性 mall.server；应答的 JSON 解析后以 what 发给 handler，失败时不发消息。
 */
public class HttpClient {
	/**
	 * Static, so every HttpClient instance sends the same login token. Only a successful Login
	 * sets it and only a successful logoff clears it.
	 */
	private static String token;
	/**
	 * Last StoreId the server returned. It is 0 until getStoreId succeeds, and also when no store
	 * serves the position.
	 */
	private static int storeId;
	/**
	 * Shared flag that callers check to block repeated taps. Any failed request resets it to true,
	 * while after a success resetting it is left to the caller.
	 */
	private static boolean clickable = true;

	private Context context;
	private Handler handler;

	public HttpClient(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Takes the fragment's activity as context, so the fragment must already be attached when this
	 * runs.
	 */
	public HttpClient(Fragment fragment, Handler handler) {
		this(fragment.getActivity(), handler);
	}

	public static String getToken() {
		return token;
	}

	public static int getStoreId() {
		return storeId;
	}

	public static boolean isClickable() {
		return clickable;
	}

	public static void setClickable(boolean flag) {
		clickable = flag;
	}

	public static void disConnect(Context context) {
		// Cancels every in-flight request started with this context and interrupts the ones
		// already running.
		HttpUtil.getClient().cancelRequests(context, true);
	}

	/** 一次请求的应答：解析后发给 handler；read 读取应答里除 obj 之外的内容（arg1、登录凭证、门店） */
	private class Answer extends TextHttpResponseHandler {
		/**
		 * Not final, so read() can overwrite arg1 before onSuccess builds the message.
		 */
		int what, arg1, arg2;
		/**
		 * Optional Bundle set as the message's data; among the calls here, only SearchData fills
		 * it.
		 */
		Bundle data;

		Answer(int what, int arg1, int arg2) {
			this.what = what;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}

		/**
		 * The default does nothing. Overrides run before the message is created, and a
		 * JSONException they throw sends the reply to onFailure, so no message is sent.
		 */
		void read(Object answer) throws JSONException {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String body) {
			try {
				// nextValue yields a JSONObject, JSONArray, String, Number or Boolean depending on
				// the body, so the handler casts msg.obj to what the endpoint returns;
				// getCarCount, for example, yields a Number.
				Object answer = new JSONTokener(body).nextValue();
				read(answer);
				// 字符串应答按原文（带引号）交给调用方，由调用方去掉首尾引号
				Message msg = handler.obtainMessage(what, arg1, arg2, answer instanceof String ? body.trim() : answer);
				if (data != null) {
					msg.setData(data);
				}
				handler.sendMessage(msg);
			} catch (JSONException e) {
				// A body that is not JSON, such as an HTML error page, is handled as a failure and
				// produces no message.
				onFailure(statusCode, headers, body, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			// Failures are only logged; the handler receives no message for them, so what is never
			// delivered for a failed call.
			Log.e("HttpClient", "request " + what + " failed: " + statusCode, error);
			clickable = true;
		}
	}

	/** params：参数名与值交替；File 以 multipart 上传，Map 以 JSON 对象文本发送 */
	private void post(String path, Answer answer, Object... params) {
		RequestParams requestParams = new RequestParams();
		// sid and token go in first. A params pair with the same name, such as the sid argument of
		// Login or getCart, is put later and replaces the value set here.
		requestParams.put("sid", SidTool.getSid(context));
		requestParams.put("token", token);
		try {
			// Pairs are read two at a time, so params needs an even length with a String name at
			// each even index. ("page", 2, "trait", 1) sends page=2 and trait=1.
			for (int i = 0; i < params.length; i += 2) {
				String name = (String) params[i];
				Object value = params[i + 1];
				// A File becomes a multipart part. A missing file throws FileNotFoundException
				// here, which reaches onFailure before any request goes out.
				if (value instanceof File) {
					requestParams.put(name, (File) value);
				} else if (value instanceof Map) {
					// Map keys become strings, so the HashMap {0=15, 1=22} is sent as the text
					// {"0":15,"1":22}.
					JSONObject json = new JSONObject();
					for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
						json.put(String.valueOf(entry.getKey()), entry.getValue());
					}
					requestParams.put(name, json.toString());
				} else {
					// Other values are sent as their String.valueOf text, so 0.5 becomes "0.5" and
					// true becomes "true".
					requestParams.put(name, value == null ? null : String.valueOf(value));
				}
			}
		} catch (FileNotFoundException | JSONException e) {
			// The encoding error takes the same path as a failed reply: it is logged with status
			// 0, clickable is reset and no message is sent.
			answer.onFailure(0, null, (String) null, e);
			return;
		}
		// The property is read on every call, so a change takes effect on the next request. When
		// it is unset, the built-in local address is used, and path is appended after api/.
		String base = System.getProperty("mall.server", "http://127.0.0.1:8080/");
		HttpUtil.post(context, base + "api/" + path, requestParams, answer);
	}

	/**
	 * Shorthand for calls whose reply needs no extra reading; arg1 and arg2 stay 0.
	 */
	private void post(String path, int what, Object... params) {
		post(path, new Answer(what, 0, 0), params);
	}

	// ---------- 会话与用户 ----------

	// 应答：带引号的 JSON 字符串 "新的sid"（sid 为空或已失效时新发一个）；obj 为应答原文 String
	public void getSid(int what, String sid) {
		post("getSid", what, "sid", sid);
	}

	// 应答：{"State":1|0,"Message":"...","Token":"..."}；State 为 1 时记下 Token（getToken()）并把会话绑定到该用户
	public void Login(int what, String user, String password, String sid) {
		// Token is stored before the message is sent, so the handler can already call getToken().
		// Any State other than 1 leaves the previous token in place.
		post("Login", new Answer(what, 0, 0) {
			@Override
			void read(Object answer) throws JSONException {
				JSONObject json = (JSONObject) answer;
				if (json.getInt("State") == 1) {
					token = json.getString("Token");
				}
			}
		}, "user", user, "password", password, "sid", sid);
	}

	// 应答：{"State":1,"Message":"..."}；State 为 1 时清除 token
	public void logoff(int what) {
		post("logoff", new Answer(what, 0, 0) {
			@Override
			void read(Object answer) throws JSONException {
				// After a failed logoff the token is kept, so later requests still send it.
				if (((JSONObject) answer).getInt("State") == 1) {
					token = null;
				}
			}
		});
	}

	// 应答：用户 JSON 对象（UserData 读取的字段）
	public void getUserInfo(int what) {
		post("getUserInfo", what);
	}

	// 应答：{"State":1,"Message":"..."}；gender 0/1/2
	public void putUserInfo(int what, String nickName, int gender, String birthday) {
		post("putUserInfo", what, "nickName", nickName, "gender", gender, "birthday", birthday);
	}

	// multipart 上传，图片为参数 file；应答：更新后的用户 JSON 对象
	public void editIcon(int what, String filePath) {
		post("editIcon", what, "file", new File(filePath));
	}

	// 应答：{"State":1,"Message":"..."}（验证码写到服务器输出）
	public void getReCode(int what, String phone) {
		post("getReCode", what, "phone", phone);
	}

	// 应答：{"State":1|0,"Message":"..."}，1 = 成功
	public void newPassword(int what, String phone, String password, String code) {
		post("newPassword", what, "phone", phone, "password", password, "code", code);
	}

	// 应答：{"State":1|0,"Message":"..."}，1 = 已注册
	public void register(int what, String phone, String password, String code) {
		post("register", what, "phone", phone, "password", password, "code", code);
	}

	// 应答：{"State":1,"Message":"..."}
	public void feedBack(int what, String content) {
		post("feedBack", what, "content", content);
	}

	// 应答：{"_version":<版本号>,"_message":"...","_url":"..."}
	public void checVersion(int what) {
		post("checVersion", what);
	}

	// 应答：{"StoreId":<配送该位置的门店 id，0 = 无>}；记下门店（getStoreId()）；有门店时 arg1 = 1，无门店时 arg1 = 0
	public void getStoreId(int what, double lat, double lon) {
		post("getStoreId", new Answer(what, 0, 0) {
			@Override
			void read(Object answer) throws JSONException {
				// storeId is overwritten even by 0 or a negative value, and arg1 then stays 0.
				// StoreId 7 gives storeId 7 and arg1 1.
				storeId = ((JSONObject) answer).getInt("StoreId");
				if (storeId > 0) {
					arg1 = 1;
				}
			}
		}, "lat", lat, "lon", lon);
	}

	// ---------- 商品 ----------

	// 应答：轮播图 JSON 数组；arg1 = 1
	public void getHomePicture(int what) {
		post("getHomePicture", new Answer(what, 1, 0));
	}

	// 应答：商品 JSON 数组（GoodsData）；trait 1 热销 3 推荐 4 特价；arg1 = 1
	public void getTraitProduct(int what, int page, int trait) {
		post("getTraitProduct", new Answer(what, 1, 0), "page", page, "trait", trait);
	}

	// 应答：商品 JSON 数组；categoryEnum 为 Fruit/Vegetables/MeatAndEggs/SnackSnack/Crop
	public void getGoodEnumList(int what, int page, String categoryEnum, int sortColumn, int sortDirection) {
		// Delegates with index 0, so this overload's message always has arg1 0.
		getGoodEnumList(what, page, categoryEnum, sortColumn, sortDirection, 0);
	}

	// 同上（同一请求，index 不发送）；arg1 = index
	public void getGoodEnumList(int what, int page, String categoryEnum, int sortColumn, int sortDirection, int index) {
		post("getGoodEnumList", new Answer(what, index, 0), "page", page, "categoryEnum", categoryEnum,
				"sortColumn", sortColumn, "sortDirection", sortDirection);
	}

	// 应答：商品 JSON 数组（三级分类 cateId）
	public void getGoodsList(int what, int page, int cateId, int sortColumn, int sortDirection) {
		post("getGoodsList", what, "page", page, "cateId", cateId, "sortColumn", sortColumn, "sortDirection",
				sortDirection);
	}

	// 应答：分类 JSON 数组（一级分类，各含其二、三级分类）
	public void getCategoryList(int what) {
		post("getCategoryList", what);
	}

	// 应答：商品 JSON 数组；消息的 data Bundle 带 title = keyword
	public void SearchData(int what, String keyword, int page, int sortColumn, int sortDirection) {
		// data is set before post, so it rides on the message when the reply arrives, and the
		// handler reads the keyword back with getData().getString("title").
		Answer answer = new Answer(what, 0, 0);
		answer.data = new Bundle();
		answer.data.putString("title", keyword);
		post("SearchData", answer, "keyword", keyword, "page", page, "sortColumn", sortColumn, "sortDirection",
				sortDirection);
	}

	// 应答：商品 JSON 数组（热搜词类型 typeId）
	public void searchByHotSearch(int what, int typeId, int page, int sortColumn, int sortDirection) {
		post("searchByHotSearch", what, "typeId", typeId, "page", page, "sortColumn", sortColumn, "sortDirection",
				sortDirection);
	}

	// 应答：热搜词 JSON 数组（HotSearchData）
	public void getHotSearch(int what) {
		post("getHotSearch", what);
	}

	// 应答：活动 JSON 数组（CampaignData）
	public void getCampaignList(int what) {
		post("getCampaignList", what);
	}

	// 应答：商品 JSON 数组（活动的商品 id 列表 pidList）
	public void getCampaignGoodsList(int what, String pidList) {
		post("getCampaignGoodsList", what, "pidList", pidList);
	}

	// 应答：商品详情 JSON 对象（ProductDetailData 读取的字段，另有 IsCollection）
	public void getGoodsData(int what, int pid) {
		post("getGoodsData", what, "pid", pid);
	}

	// 应答：{"Type":<促销类型，1 = 单品优惠>,"DiscountType":0|1|2,"DiscountValue":<数值>}；arg1 = Type，arg2 = index（不发送）
	public void getProductCampaign(int what, int pid, int index) {
		// index is never sent; it comes back only as arg2, which lets the handler match the reply
		// to the row it asked for. arg1 starts at 0 and is replaced by Type once the reply parses.
		post("getProductCampaign", new Answer(what, 0, index) {
			@Override
			void read(Object answer) throws JSONException {
				arg1 = ((JSONObject) answer).getInt("Type");
			}
		}, "pid", pid);
	}

	// ---------- 购物车（按 sid） ----------

	// 应答：购物车 JSON 对象 {"StoreCartList":[...],"OrderAmount":..,"FullCut":..}
	public void getCart(int what, String sid) {
		post("getCart", what, "sid", sid);
	}

	// 应答：数字（购物车商品件数）
	public void getCarCount(int what, String sid) {
		post("getCarCount", what, "sid", sid);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void addToCart(int what, int pid, String sid, int count) {
		post("addToCart", what, "pid", pid, "sid", sid, "count", count);
	}

	// 应答：{"State":1,"Message":"..."}
	public void deleteAllCart(int what, String sid) {
		post("deleteAllCart", what, "sid", sid);
	}

	// 应答：{"State":1,"Message":"..."}；删除购物车商品 pid
	public void deleteFromCart(int what, int pid, int position, String sid) {
		post("deleteFromCart", what, "pid", pid, "position", position, "sid", sid);
	}

	// 应答：{"State":1,"Message":"..."}；删除 selected（序号 -> 购物车商品 id 的 JSON 对象）中的商品
	public void deleteFromCart(int what, HashMap<Integer, Integer> selected, int position, String sid) {
		post("deleteFromCart", what, "selected", selected, "position", position, "sid", sid);
	}

	// 应答：购物车 JSON 对象（同 getCart）；只选中 selected（序号 -> 购物车商品 id）中的商品
	public void CheckShoppingItem(int what, HashMap<Integer, Integer> selected, String sid) {
		post("CheckShoppingItem", what, "selected", selected, "sid", sid);
	}

	// 应答：购物车 JSON 对象（同 getCart）；全部取消选中
	public void SelectNoneCart(int what, String sid) {
		post("SelectNoneCart", what, "sid", sid);
	}

	// 应答：{"State":1,"OrderAmount":..,"FullCut":..}（按 selected 中选中的商品计算）
	public void EditBuyCountNumber(int what, int pid, int count, HashMap<Integer, Integer> selected, String sid) {
		post("EditBuyCountNumber", what, "pid", pid, "count", count, "selected", selected, "sid", sid);
	}

	// ---------- 订单 ----------

	// 应答：订单 JSON 数组（OrderData），每页 10 条；type 81 = 全部；arg2 = page
	public void getOrderList(int what, int page, int type) {
		// page is echoed in arg2, so a request for page 3 arrives with arg2 3.
		post("getOrderList", new Answer(what, 0, page), "page", page, "type", type);
	}

	// 应答：订单详情 JSON 对象（OrderDetailData）
	public void getmOrderdetail(int what, int oid) {
		post("getmOrderdetail", what, "oid", oid);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void cancelOrder(int what, int oid, String reason) {
		post("cancelOrder", what, "oid", oid, "reason", reason);
	}

	// 应答：{"State":1,"Message":"..."}
	public void scoreGoods(int what, int oid, int recordId, int stars, String comment) {
		post("scoreGoods", what, "oid", oid, "recordId", recordId, "stars", stars, "comment", comment);
	}

	// 应答：{"State":1,"Message":"..."}
	public void scoreOrder(int what, int oid, int r1, int r2, int r3) {
		post("scoreOrder", what, "oid", oid, "r1", r1, "r2", r2, "r3", r3);
	}

	// 应答：{"State":1,"Oid":<新订单 id>} 或 {"State":0,"Message":"..."}；pids 为序号 -> 购物车商品 id
	public void submitOrder(int what, HashMap<Integer, Integer> pids, int addressId, String shipTime, int couponId,
			int points) {
		post("submitOrder", what, "pids", pids, "addressId", addressId, "shipTime", shipTime, "couponId", couponId,
				"points", points);
	}

	// ---------- 我的 ----------

	// 应答：{"UserPonintsInfo":{"Conunt":..,"Money":..},"ListCreditLogInfo":[...]}（该页积分记录）
	public void getIntegral(int what, int page) {
		post("getIntegral", what, "page", page);
	}

	// 应答：优惠券 JSON 数组（CouponData）；kind 1 可用 2 已用 3 过期；arg1 = kind
	public void getCoupons(int what, int kind) {
		// kind is both sent and echoed in arg1, so the reply shows which list it answers.
		post("getCoupons", new Answer(what, kind, 0), "kind", kind);
	}

	// 应答：本单可用的优惠券 JSON 数组；pids 为序号 -> 购物车商品 id
	public void getUsefulCoupons(int what, HashMap<Integer, Integer> pids) {
		post("getUsefulCoupons", what, "pids", pids);
	}

	// 应答：收藏 JSON 数组（FavoriteData），每页 10 条
	public void getFavoriteProductList(int what, int page) {
		post("getFavoriteProductList", what, "page", page);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void addFavorite(int what, int pid) {
		post("addFavorite", what, "pid", pid);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void disFavorite(int what, int pid) {
		post("disFavorite", what, "pid", pid);
	}

	// 应答：地址 JSON 数组（AddressData）
	public void getAddressList(int what) {
		post("getAddressList", what);
	}

	// 应答：{"State":1|0,"Message":"..."}；isDefault 1 = 设为默认
	public void AddNewAddress(int what, String name, String address, String phone, int isDefault) {
		post("AddNewAddress", what, "name", name, "address", address, "phone", phone, "isDefault", isDefault);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void EditAddress(int what, int id, String name, String address, String phone, int isDefault) {
		post("EditAddress", what, "id", id, "name", name, "address", address, "phone", phone, "isDefault",
				isDefault);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void DeleteAddress(int what, int id) {
		post("DeleteAddress", what, "id", id);
	}

	// 应答：{"State":1|0,"Message":"..."}
	public void setDefaultAddress(int what, int id) {
		post("setDefaultAddress", what, "id", id);
	}
}
