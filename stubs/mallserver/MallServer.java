/*
 * Stand-in for the shop's backend (the ZSF Mall server), which cannot be had. A small server on the JDK's
 * com.sun.net.httpserver that answers the app's HttpClient from its own state: every call is a POST to
 * <base>api/<method name> with form parameters (multipart for editIcon) and gets back the JSON the app reads;
 * HTTP 200 is success, anything else a failure. The state (stores, categories, goods, promotions, users, orders...)
 * is seeded at start from mall-data.json beside this class and then kept in memory: sessions, login, carts per
 * session, orders, coupons, points, favourites, addresses, feedback. <base>img/<name> serves an uploaded avatar or
 * a blank placeholder picture. The file that the version answer's _url names is served too, as a placeholder: no
 * signed build of the app can be had here, so the app's own signature check refuses to install it. The SMS gateway
 * is not rebuilt: each code is printed to the server's output.
 * Run: main [port] (default 8080, loopback only); tests use start(0) for a free port.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MallServer implements HttpHandler {

	// trait numbers of getTraitProduct (1 hot, 3 recommended, 4 on sale) index these goods flags
	private static final String[] TRAITS = {"IsBest", "IsHot", "IsNew", "IsRecommend", "IsDiscount"};
	// the goods fields an order or cart line (CartGoodsData) carries
	private static final String[] LINE = {"Pid", "CateId", "BrandId", "StoreId", "StoreCid", "StoreSTid", "ShopPrice",
			"MarketPrice", "CostPrice", "Name", "PSN", "ShowImg", "ExtCode1", "ExtCode2", "ExtCode3", "ExtCode4", "ExtCode5"};
	private static final Map<Integer, String> STATES = new HashMap<Integer, String>();

	static {
		String[] names = {"已提交", "等待付款", "确认中", "已确认", "备货中", "已发货", "已完成", "退货", "锁定", "取消"};
		int[] codes = {10, 30, 50, 70, 90, 110, 140, 160, 180, 200};
		for (int i = 0; i < codes.length; i++) {
			STATES.put(codes[i], names[i]);
		}
	}

	private static class Session {
		JSONObject user;
		int store;
		List<JSONObject> cart = new ArrayList<JSONObject>();
	}

	private static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final HttpServer server;
	private final String base;
	private final JSONObject data;
	private final byte[] blank;
	private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> stores = new HashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> promotions = new HashMap<Integer, JSONObject>();
	private final Map<Integer, String> catPaths = new HashMap<Integer, String>();
	private final Map<String, Integer> enumCategories = new HashMap<String, Integer>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int nextId = 1000;

	public static MallServer start(int port) {
		try {
			return new MallServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("mall server did not start", e);
		}
	}

	private MallServer(int port) throws IOException, JSONException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + getPort() + "/";
		data = new JSONObject(new String(MallServer.class.getResourceAsStream("mall-data.json").readAllBytes(), "UTF-8"));
		blank = blankPng();
		load();
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		MallServer mall = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ZSF Mall server stand-in at http://127.0.0.1:" + mall.getPort() + "/");
	}

	// ---------- seed data ----------

	private void load() throws JSONException {
		JSONObject version = data.getJSONObject("version");
		version.put("_url", base + version.getString("_url"));
		for (JSONObject store : list(data.getJSONArray("stores"))) {
			stores.put(store.getInt("StoreId"), store);
		}
		for (JSONObject pm : list(data.getJSONArray("promotions"))) {
			promotions.put(pm.getInt("PmId"), pm);
		}
		categories(data.getJSONArray("categories"), 0, "");
		for (JSONObject g : list(data.getJSONArray("goods"))) {
			int pid = g.getInt("Pid");
			JSONArray traits = (JSONArray) g.remove("Traits");
			for (String trait : TRAITS) {
				g.put(trait, 0);
			}
			for (int i = 0; i < traits.length(); i++) {
				g.put(TRAITS[traits.getInt(i)], 1);
			}
			String name = g.getString("Name") + " " + g.getString("Unit");
			g.put("IsDiscount", g.getInt("ExtCode1") > 0 ? 1 : 0).put("Name", name).put("PSN", String.format("ZSF%05d", pid))
					.put("ShowImg", img("goods" + pid + ".jpg")).put("BrandId", 0).put("StoreCid", 0).put("StoreSTid", 0)
					.put("CostPrice", 0).put("DisplayOrder", pid).put("ExtCode2", 0).put("ExtCode3", 0).put("ExtCode4", 0)
					.put("ExtCode5", 0).put("Description", "<p>" + name + "</p><p>" + stores.get(g.getInt("StoreId"))
							.getString("Name") + "每日新鲜到货，下单后由门店配送到家。</p>");
			goods.put(pid, g);
		}
		for (JSONObject slider : list(data.getJSONArray("sliders"))) {
			slider.put("ImageUrl", img(slider.getString("ImageUrl")));
		}
		for (JSONObject campaign : list(data.getJSONArray("campaigns"))) {
			campaign.put("Image", img(campaign.getString("Image")));
		}
		for (JSONObject u : list(data.getJSONArray("users"))) {
			JSONArray pids = u.getJSONArray("Favorites");
			JSONArray favorites = new JSONArray();
			for (int i = 0; i < pids.length(); i++) {
				favorites.put(new JSONObject().put("RecordId", nextId++).put("Pid", pids.getInt(i)));
			}
			u.put("Favorites", favorites);
			for (JSONObject c : list(u.getJSONArray("Coupons"))) {
				Calendar end = Calendar.getInstance();
				end.add(Calendar.DATE, c.getInt("EndDays"));
				c.put("UseEndTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()) + " 23:59:59");
			}
		}
		for (JSONObject o : list(data.getJSONArray("orders"))) {
			JSONObject u = find(data.getJSONArray("users"), "Uid", o.get("Uid"));
			String time = o.getString("AddTime");
			newOrder(u, list(o.getJSONArray("Items")), find(u.getJSONArray("Addresses"), "Id", o.get("AddressId")), time, 0,
					time).put("OrderState", o.getInt("State"));
		}
	}

	/** Fills in the fields the app reads (order, parent, layer, path, picture) and notes each category's path. */
	private void categories(JSONArray level, int parent, String path) throws JSONException {
		for (int i = 0; i < level.length(); i++) {
			JSONObject c = level.getJSONObject(i);
			int id = c.getInt("Id");
			String own = path.isEmpty() ? "" + id : path + "," + id;
			catPaths.put(id, "," + own + ",");
			if (parent == 0) {
				enumCategories.put(c.getString("Enum"), id);
			}
			if (!c.has("Child")) {
				c.put("Child", new JSONArray());
			}
			c.put("DisplayOrder", i + 1).put("PriceRange", "").put("ParentId", parent).put("Layer", own.split(",").length)
					.put("Path", own).put("ShowImg", img("cate" + id + ".jpg"));
			categories(c.getJSONArray("Child"), id, own);
		}
	}

	// ---------- HTTP ----------

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				byte[] image = uploads.get(path.substring(5));
				boolean png = image == null || (image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G');
				send(exchange, 200, png ? "image/png" : "image/jpeg", image == null ? blank : image);
				return;
			}
			if (path.equals("/" + data.getJSONObject("version").getString("_url").substring(base.length()))) {
				// the new version's file: a placeholder, not a signed build of the app
				send(exchange, 200, "application/vnd.android.package-archive", "ZSF Mall update placeholder".getBytes("UTF-8"));
				return;
			}
			if (!path.startsWith("/api/")) {
				throw new Fail(404, "no such address: " + path);
			}
			Object answer = api(path.substring(5), params(exchange));
			String text = answer instanceof String ? JSONObject.quote((String) answer) : answer.toString();
			send(exchange, 200, "application/json; charset=utf-8", text.getBytes("UTF-8"));
		} catch (Fail f) {
			send(exchange, f.status, "text/plain; charset=utf-8", f.getMessage().getBytes("UTF-8"));
		} catch (Exception e) {
			System.err.println("mall server: " + path + ": " + e);
			send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Form parameters of the query and the body (url-encoded, or multipart where file parts stay raw bytes as ISO-8859-1). */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head > 0 && name > 0 && name < head) {
					String value = part.substring(head + 4, part.length() - 2);
					boolean file = part.substring(0, head).contains("filename=");
					p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
							file ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
			return p;
		}
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query + "&") + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	// ---------- the calls ----------

	private Object api(String name, Map<String, String> p) throws Exception {
		if (name.equals("getSid")) {
			String sid = p.get("sid");
			if (sid == null || !sessions.containsKey(sid)) {
				sid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sid, new Session());
			}
			return sid;
		}
		Session s = session(p.get("sid"));
		JSONObject u = s.user != null ? s.user : tokens.get(p.get("token"));
		JSONObject g, o, a;
		List<JSONObject> list = new ArrayList<JSONObject>();
		switch (name) {
		// session and user
		case "Login":
			u = find(data.getJSONArray("users"), "Mobile", p.get("user"));
			if (u == null || !u.getString("Password").equals(p.get("password"))) {
				return state(0, "用户名或密码错误");
			}
			s.user = u;
			String token = UUID.randomUUID().toString();
			tokens.put(token, u);
			return state(1, "登录成功").put("Token", token);
		case "logoff":
			s.user = null;
			tokens.remove(p.get("token"));
			return state(1, "已退出登录");
		case "getUserInfo":
			return user(need(u));
		case "putUserInfo":
			need(u).put("NickName", p.get("nickName")).put("Gender", num(p, "gender"));
			String birthday = p.get("birthday");
			if (birthday != null && birthday.length() >= 10) {
				u.put("Bday", birthday.substring(0, 10) + "T00:00:00");
			}
			return state(1, "修改成功");
		case "editIcon":
			String avatar = "avatar" + need(u).getInt("Uid") + "_" + nextId++ + ".jpg";
			uploads.put(avatar, p.get("file").getBytes("ISO-8859-1"));
			u.put("Avatar", avatar);
			return user(u);
		case "getReCode":
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(p.get("phone"), code);
			System.out.println("SMS to " + p.get("phone") + ": 您的验证码是 " + code);
			return state(1, "验证码已发送");
		case "newPassword":
			u = find(data.getJSONArray("users"), "Mobile", p.get("phone"));
			if (u == null) {
				return state(0, "该手机号未注册");
			}
			if (!codeMatches(p)) {
				return state(0, "验证码错误");
			}
			u.put("Password", p.get("password"));
			return state(1, "密码修改成功");
		case "register":
			String phone = p.get("phone");
			if (find(data.getJSONArray("users"), "Mobile", phone) != null) {
				return state(0, "该手机号已注册");
			}
			if (!codeMatches(p)) {
				return state(0, "验证码错误");
			}
			data.getJSONArray("users").put(new JSONObject().put("Uid", data.getJSONArray("users").length() + 1)
					.put("Mobile", phone).put("Password", p.get("password"))
					.put("NickName", "用户" + phone.substring(phone.length() - 4)).put("Gender", 0)
					.put("Bday", "1990-01-01T00:00:00").put("Avatar", "avatar.png").put("RankCreditCount", 0).put("Points", 0)
					.put("CreditLog", new JSONArray()).put("Addresses", new JSONArray()).put("Coupons", new JSONArray())
					.put("Favorites", new JSONArray()));
			return state(1, "注册成功");
		case "feedBack":
			feedbacks.add(new JSONObject().put("Uid", u == null ? 0 : u.getInt("Uid")).put("Content", p.get("content"))
					.put("AddTime", now("yyyy-MM-dd HH:mm:ss")));
			return state(1, "感谢您的反馈");
		case "checVersion":
			return data.getJSONObject("version");
		case "getStoreId":
			double lat = Double.parseDouble(p.get("lat"));
			double lon = Double.parseDouble(p.get("lon"));
			double nearest = Double.MAX_VALUE;
			s.store = 0;
			for (JSONObject store : stores.values()) {
				double d = distance(lat, lon, store.getDouble("Lat"), store.getDouble("Lon"));
				if (d <= store.getDouble("Radius") && d < nearest) {
					nearest = d;
					s.store = store.getInt("StoreId");
				}
			}
			return new JSONObject().put("StoreId", s.store);
		// catalogue (the goods of the session's store)
		case "getHomePicture":
			return data.getJSONArray("sliders");
		case "getTraitProduct":
			String trait = TRAITS[num(p, "trait")];
			for (JSONObject each : storeGoods(s)) {
				if (each.getInt(trait) == 1) {
					list.add(each);
				}
			}
			return page(sort(list, 0, 0), p);
		case "getGoodEnumList":
			return page(sort(inCategory(s, enumCategories.get(p.get("categoryEnum"))), p), p);
		case "getGoodsList":
			return page(sort(inCategory(s, num(p, "cateId")), p), p);
		case "searchByHotSearch":
			return page(sort(inCategory(s, num(p, "typeId")), p), p);
		case "SearchData":
			String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
			for (JSONObject each : storeGoods(s)) {
				if (each.getString("Name").toLowerCase().contains(keyword)) {
					list.add(each);
				}
			}
			return page(sort(list, p), p);
		case "getCategoryList":
			return data.getJSONArray("categories");
		case "getHotSearch":
			return data.getJSONArray("hotSearch");
		case "getCampaignList":
			JSONArray campaigns = new JSONArray();
			for (JSONObject campaign : list(data.getJSONArray("campaigns"))) {
				if (s.store == 0 || campaign.getInt("StoreId") == s.store) {
					campaigns.put(campaign);
				}
			}
			return campaigns;
		case "getCampaignGoodsList":
			JSONArray campaignGoods = new JSONArray();
			for (String pid : p.get("pidList").split(",")) {
				if (goods.containsKey(Integer.valueOf(pid.trim()))) {
					campaignGoods.put(goods.get(Integer.valueOf(pid.trim())));
				}
			}
			return campaignGoods;
		case "getGoodsData":
			return detail(goods(p), u);
		case "getProductCampaign":
			JSONObject pm = promotions.get(goods(p).getInt("ExtCode1"));
			if (pm == null) {
				throw new Fail(404, "该商品没有促销");
			}
			return new JSONObject(pm.toString()).put("Type", 1);
		// cart (by session)
		case "getCart":
		case "CheckShoppingItem":
		case "SelectNoneCart":
			if (!name.equals("getCart")) {
				Set<Integer> chosen = pids(p.get("selected"));
				for (JSONObject line : s.cart) {
					line.put("Selected", chosen.contains(line.getInt("Pid")));
				}
			}
			return cart(s);
		case "getCarCount":
			int count = 0;
			for (JSONObject line : s.cart) {
				count += line.getInt("Count");
			}
			return count;
		case "addToCart":
			g = goods(p);
			a = find(s.cart, "Pid", g.get("Pid"));
			if (a == null) {
				s.cart.add(new JSONObject().put("Pid", g.getInt("Pid")).put("Count", num(p, "count")).put("Selected", true)
						.put("RecordId", nextId++));
			} else {
				a.put("Count", a.getInt("Count") + num(p, "count"));
			}
			return state(1, "已加入购物车");
		case "deleteAllCart":
			s.cart.clear();
			return state(1, "购物车已清空");
		case "deleteFromCart":
			Set<Integer> gone = p.containsKey("selected") ? pids(p.get("selected")) : Collections.singleton(num(p, "pid"));
			if (gone.isEmpty()) {
				return state(0, "请选择要删除的商品");
			}
			s.cart.removeAll(lines(s, gone));
			return state(1, "删除成功");
		case "EditBuyCountNumber":
			a = find(s.cart, "Pid", p.get("pid"));
			if (a == null) {
				return state(0, "购物车中没有该商品");
			}
			a.put("Count", num(p, "count"));
			return amounts(lines(s, pids(p.get("selected"))), state(1, "修改成功"));
		// orders
		case "getOrderList":
			int uid = need(u).getInt("Uid");
			for (int i = orders.size() - 1; i >= 0; i--) {
				o = orders.get(i);
				if (o.getInt("Uid") == uid) {
					list.add(new JSONObject().put("Oid", o.getInt("Oid"))
							.put("Type", o.getJSONArray("ProductList").length() > 1 ? 1 : 0).put("OSN", o.getString("OSN"))
							.put("AddTime", o.getString("AddTime")).put("OrderAmount", o.getDouble("OrderAmount"))
							.put("OrderState", STATES.get(o.getInt("OrderState")))
							.put("Review", o.getBoolean("Reviewed") ? "已评价" : "未评价").put("Data", o.getJSONArray("ProductList")));
				}
			}
			return page(list, p);
		case "getmOrderdetail":
			o = order(u, p);
			return new JSONObject().put("OrderInfo", o).put("ProductList", o.getJSONArray("ProductList"));
		case "cancelOrder":
			o = order(u, p);
			if (o.getInt("OrderState") == 140 || o.getInt("OrderState") == 200) {
				return state(0, "该订单不能取消");
			}
			o.put("OrderState", 200).put("CancelReason", p.get("reason"));
			if (o.getInt("Points") > 0) {
				points(u, o.getInt("Points"), "取消订单" + o.getString("OSN") + "退还");
			}
			if (o.getInt("CouponId") > 0) {
				find(u.getJSONArray("Coupons"), "CouponId", o.get("CouponId")).put("Used", false);
			}
			return state(1, "订单已取消");
		case "scoreGoods":
			a = find(order(u, p).getJSONArray("ProductList"), "RecordId", p.get("recordId"));
			if (a == null) {
				return state(0, "订单中没有该商品");
			}
			a.put("Star", num(p, "stars")).put("Comment", p.get("comment"));
			return state(1, "评价成功");
		case "scoreOrder":
			o = order(u, p);
			if (o.getInt("OrderState") != 140) {
				return state(0, "订单完成后才能评价");
			}
			o.put("Reviewed", true).put("Scores", new JSONArray().put(num(p, "r1")).put(num(p, "r2")).put(num(p, "r3")));
			return state(1, "评价成功，感谢您的支持");
		case "submitOrder":
			return submit(s, need(u), p);
		// me
		case "getIntegral":
			JSONArray log = need(u).getJSONArray("CreditLog");
			for (int i = log.length() - 1; i >= 0; i--) {
				list.add(log.getJSONObject(i));
			}
			return new JSONObject().put("ListCreditLogInfo", page(list, p)).put("UserPonintsInfo",
					new JSONObject().put("Conunt", u.getInt("Points")).put("Money", u.getInt("Points") / 100.0));
		case "getCoupons":
			JSONArray mine = new JSONArray();
			for (JSONObject c : list(need(u).getJSONArray("Coupons"))) {
				if (couponKind(c) == num(p, "kind")) {
					mine.put(new JSONObject().put("couponid", c.getInt("CouponId")).put("money", c.getInt("Money"))
							.put("orderamountlower", c.getInt("OrderAmountLower")).put("name", c.getString("Name"))
							.put("useendtime", c.getString("UseEndTime")));
				}
			}
			return mine;
		case "getUsefulCoupons":
			double amount = amounts(lines(s, pids(p.get("pids"))), new JSONObject()).getDouble("OrderAmount");
			JSONArray usable = new JSONArray();
			for (JSONObject c : list(need(u).getJSONArray("Coupons"))) {
				if (couponKind(c) == 1 && c.getInt("OrderAmountLower") <= amount) {
					usable.put(new JSONObject().put("ID", c.getInt("CouponId")).put("Money", c.getInt("Money"))
							.put("OrderAmountLower", c.getInt("OrderAmountLower")).put("Name", c.getString("Name"))
							.put("useendtime", c.getString("UseEndTime")));
				}
			}
			return usable;
		case "getFavoriteProductList":
			JSONArray favorites = need(u).getJSONArray("Favorites");
			for (int i = favorites.length() - 1; i >= 0; i--) {
				g = goods.get(favorites.getJSONObject(i).getInt("Pid"));
				list.add(new JSONObject().put("recordid", favorites.getJSONObject(i).getInt("RecordId"))
						.put("pid", g.getInt("Pid")).put("storeid", g.getInt("StoreId")).put("name", g.getString("Name"))
						.put("showimg", g.getString("ShowImg")).put("shopprice", g.getDouble("ShopPrice"))
						.put("marketprice", g.getDouble("MarketPrice")));
			}
			return page(list, p);
		case "addFavorite":
			g = goods(p);
			if (find(need(u).getJSONArray("Favorites"), "Pid", g.get("Pid")) != null) {
				return state(0, "该商品已经被收藏");
			}
			u.getJSONArray("Favorites").put(new JSONObject().put("RecordId", nextId++).put("Pid", g.getInt("Pid")));
			return state(1, "收藏成功");
		case "disFavorite":
			a = find(need(u).getJSONArray("Favorites"), "Pid", p.get("pid"));
			if (a == null) {
				return state(0, "该商品未被收藏");
			}
			remove(u.getJSONArray("Favorites"), a);
			return state(1, "已取消收藏");
		case "getAddressList":
			return need(u).getJSONArray("Addresses");
		case "AddNewAddress":
		case "EditAddress":
			if (name.equals("AddNewAddress")) {
				a = new JSONObject().put("Id", nextId++).put("IsDefault", 0);
				need(u).getJSONArray("Addresses").put(a);
			} else {
				a = address(need(u), p);
			}
			a.put("Consignee", p.get("name")).put("Mobile", p.get("phone")).put("Address", p.get("address"));
			setDefault(u, a, num(p, "isDefault") == 1);
			return state(1, "保存成功");
		case "DeleteAddress":
			remove(need(u).getJSONArray("Addresses"), address(u, p));
			setDefault(u, null, false);
			return state(1, "删除成功");
		case "setDefaultAddress":
			setDefault(u, address(need(u), p), true);
			return state(1, "设置成功");
		default:
			throw new Fail(404, "no such call: " + name);
		}
	}

	/** Builds the order from the chosen cart goods, with the promotions, full cut, coupon and points (100 points = 1 yuan). */
	private JSONObject submit(Session s, JSONObject u, Map<String, String> p) throws Exception {
		List<JSONObject> chosen = lines(s, pids(p.get("pids")));
		JSONObject address = find(u.getJSONArray("Addresses"), "Id", p.get("addressId"));
		int couponId = num(p, "couponId");
		int points = num(p, "points");
		JSONObject coupon = couponId == 0 ? null : find(u.getJSONArray("Coupons"), "CouponId", couponId);
		JSONObject sum = amounts(chosen, new JSONObject());
		double goodsAmount = sum.getDouble("OrderAmount");
		double left = Math.max(0, goodsAmount - sum.getDouble("FullCut") - (coupon == null ? 0 : coupon.getInt("Money")));
		if (chosen.isEmpty()) {
			return state(0, "请选择要购买的商品");
		}
		if (address == null) {
			return state(0, "请选择收货地址");
		}
		if (couponId != 0 && (coupon == null || couponKind(coupon) != 1
				|| goodsAmount < coupon.getInt("OrderAmountLower"))) {
			return state(0, "该优惠券不可用");
		}
		if (points > u.getInt("Points")) {
			return state(0, "积分不足");
		}
		if (points / 100.0 > left) {
			return state(0, "积分抵扣不能超过应付金额");
		}
		String time = now("yyyy-MM-dd'T'HH:mm:ss");
		String ship = p.get("shipTime");
		boolean now = "立即配送".equals(ship);
		JSONObject o = newOrder(u, chosen, address, time, now ? 0 : 1, now ? time : ship.replace(' ', 'T') + ":00");
		s.cart.removeAll(chosen);
		if (coupon != null) {
			coupon.put("Used", true);
			o.put("CouponId", couponId).put("CouponMoney", coupon.getInt("Money"));
		}
		if (points > 0) {
			points(u, -points, "订单" + o.getString("OSN") + "抵扣");
			o.put("Points", points).put("PayCreditMoney", points / 100.0);
		}
		o.put("SurplusMoney", round(left - points / 100.0));
		return new JSONObject().put("State", 1).put("Oid", o.getInt("Oid"));
	}

	/** A new order (state 50 确认中) of these lines ({Pid, Count}): goods at the price paid, OrderAmount after the full cut. */
	private JSONObject newOrder(JSONObject u, List<JSONObject> lines, JSONObject address, String time, int shipType,
			String shipTime) throws JSONException {
		int oid = orders.size() + 1;
		JSONArray items = new JSONArray();
		for (JSONObject line : lines) {
			JSONObject g = goods.get(line.getInt("Pid"));
			items.put(new JSONObject(g, LINE).put("ShopPrice", price(g)).put("BuyCount", line.getInt("Count"))
					.put("RecordId", nextId++));
		}
		JSONObject sum = amounts(lines, new JSONObject());
		double goodsAmount = sum.getDouble("OrderAmount");
		JSONObject o = new JSONObject().put("GoodsAmount", goodsAmount).put("FullCut", sum.getDouble("FullCut"))
				.put("OrderAmount", round(goodsAmount - sum.getDouble("FullCut"))).put("Oid", oid).put("Uid", u.getInt("Uid"))
				.put("OSN", time.replaceAll("\\D", "") + String.format("%06d", oid)).put("OrderState", 50).put("AddTime", time)
				.put("ShipType", shipType).put("ShipTime", shipTime).put("Consignee", address.getString("Consignee"))
				.put("Mobile", address.getString("Mobile")).put("Address", address.getString("Address"))
				.put("ProductList", items).put("CouponId", 0).put("CouponMoney", 0).put("Points", 0).put("PayCreditMoney", 0)
				.put("Reviewed", false);
		o.put("SurplusMoney", o.getDouble("OrderAmount"));
		orders.add(o);
		return o;
	}

	/** The cart: one entry a store, its goods with their selection; amounts over the selected goods. */
	private JSONObject cart(Session s) throws JSONException {
		Map<Integer, JSONObject> byStore = new LinkedHashMap<Integer, JSONObject>();
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject line : s.cart) {
			JSONObject g = goods.get(line.getInt("Pid"));
			JSONObject store = stores.get(g.getInt("StoreId"));
			if (!byStore.containsKey(store.getInt("StoreId"))) {
				byStore.put(store.getInt("StoreId"), new JSONObject()
						.put("StoreInfo", new JSONObject(store, new String[] {"StoreId", "StoreRid", "StoreIid", "Name"}))
						.put("CartProductList", new JSONArray()).put("CartFullSendList", new JSONArray())
						.put("CartFullCutList", new JSONArray()));
			}
			byStore.get(store.getInt("StoreId")).getJSONArray("CartProductList").put(new JSONObject()
					.put("Selected", line.getBoolean("Selected")).put("OrderProductInfo", new JSONObject(g, LINE)
							.put("BuyCount", line.getInt("Count")).put("RecordId", line.getInt("RecordId"))));
			if (line.getBoolean("Selected")) {
				selected.add(line);
			}
		}
		return amounts(selected, new JSONObject().put("StoreCartList", new JSONArray(byStore.values())));
	}

	/** OrderAmount (goods amount, prices after the single-product promotions) and FullCut (each store's, past its threshold). */
	private JSONObject amounts(List<JSONObject> lines, JSONObject into) throws JSONException {
		Map<Integer, Double> byStore = new HashMap<Integer, Double>();
		for (JSONObject line : lines) {
			JSONObject g = goods.get(line.getInt("Pid"));
			Double sum = byStore.get(g.getInt("StoreId"));
			byStore.put(g.getInt("StoreId"), (sum == null ? 0 : sum) + price(g) * line.getInt("Count"));
		}
		double total = 0;
		double cut = 0;
		for (Map.Entry<Integer, Double> e : byStore.entrySet()) {
			JSONObject fullCut = stores.get(e.getKey()).getJSONObject("FullCut");
			total += e.getValue();
			if (e.getValue() >= fullCut.getDouble("Limit")) {
				cut += fullCut.getDouble("Cut");
			}
		}
		return into.put("OrderAmount", round(total)).put("FullCut", round(cut));
	}

	/** The unit price after the goods' single-product promotion (DiscountType 0 折, 1 优惠 X 元, 2 特价 X 元). */
	private double price(JSONObject g) throws JSONException {
		double price = g.getDouble("ShopPrice");
		JSONObject pm = promotions.get(g.getInt("ExtCode1"));
		if (pm == null) {
			return price;
		}
		double value = pm.getDouble("DiscountValue");
		switch (pm.getInt("DiscountType")) {
		case 0:
			return round(price * value / 10);
		case 1:
			return round(price - value);
		default:
			return value;
		}
	}

	/** The detail ProductDetailData reads: the goods, its unit variants (goods sharing its SKU group), pictures, IsCollection. */
	private JSONObject detail(JSONObject g, JSONObject u) throws JSONException {
		JSONArray variants = new JSONArray();
		JSONArray current = new JSONArray();
		for (JSONObject v : goods.values()) {
			if (g.getInt("SKUGid") > 0 && v.getInt("SKUGid") == g.getInt("SKUGid")) {
				JSONObject item = new JSONObject().put("AttrId", 1).put("AttrName", "规格").put("AttrValueId", v.getInt("Pid"))
						.put("AttrValue", v.getString("Unit")).put("IsInput", 0).put("InputValue", "").put("AttrShowType", 0)
						.put("ShowImg", v.getString("ShowImg")).put("RecordId", v.getInt("Pid"))
						.put("SKUGid", v.getInt("SKUGid")).put("Pid", v.getInt("Pid"));
				variants.put(item);
				if (v == g) {
					current.put(item);
				}
			}
		}
		JSONArray pictures = new JSONArray().put(new JSONObject().put("ShowImg", g.getString("ShowImg")).put("IsMain", 1))
				.put(new JSONObject().put("ShowImg", img("goods" + g.getInt("Pid") + "_2.jpg")).put("IsMain", 0));
		return new JSONObject().put("ProductInfo", g)
				.put("GroupProductSKUItemList", variants.length() > 0 ? new JSONArray().put(variants) : new JSONArray())
				.put("CurrentProductSKUItemList", current).put("ProductSKUList", variants).put("ProductImageList", pictures)
				.put("IsCollection", u != null && find(u.getJSONArray("Favorites"), "Pid", g.get("Pid")) != null);
	}

	/** The user JSON UserData reads, with the member rank that the growth value reaches. */
	private JSONObject user(JSONObject u) throws JSONException {
		JSONArray ranks = data.getJSONArray("ranks");
		JSONObject rank = ranks.getJSONObject(ranks.length() - 1);
		for (int i = ranks.length() - 1; i >= 0; i--) {
			if (u.getInt("RankCreditCount") < ranks.getJSONObject(i).getInt("Upper")) {
				rank = ranks.getJSONObject(i);
			}
		}
		return new JSONObject(u, new String[] {"Uid", "Mobile", "NickName", "Gender", "Bday", "RankCreditCount"})
				.put("Avatar", img(u.getString("Avatar"))).put("CreditsUpper", rank.getInt("Upper"))
				.put("UserRankTitle", rank.getString("Title")).put("UserRankAvatar", img(rank.getString("Avatar")));
	}

	// ---------- small helpers ----------

	private Session session(String sid) {
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			s = new Session();
			if (sid != null) {
				sessions.put(sid, s);
			}
		}
		return s;
	}

	private static JSONObject need(JSONObject u) throws Fail {
		if (u == null) {
			throw new Fail(401, "请先登录");
		}
		return u;
	}

	private JSONObject goods(Map<String, String> p) throws Fail {
		JSONObject g = goods.get(num(p, "pid"));
		if (g == null) {
			throw new Fail(404, "商品不存在");
		}
		return g;
	}

	private JSONObject order(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject o = find(orders, "Oid", p.get("oid"));
		if (o == null || o.getInt("Uid") != need(u).getInt("Uid")) {
			throw new Fail(404, "订单不存在");
		}
		return o;
	}

	private static JSONObject address(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject a = find(u.getJSONArray("Addresses"), "Id", p.get("id"));
		if (a == null) {
			throw new Fail(404, "地址不存在");
		}
		return a;
	}

	/** Makes the address the default one (or, with on false, takes that mark off it); one address stays the default. */
	private static void setDefault(JSONObject u, JSONObject address, boolean on) throws JSONException {
		JSONArray all = u.getJSONArray("Addresses");
		boolean any = false;
		for (JSONObject a : list(all)) {
			if (on || a == address) {
				a.put("IsDefault", on && a == address ? 1 : 0);
			}
			any |= a.getInt("IsDefault") == 1;
		}
		if (!any && all.length() > 0) {
			all.getJSONObject(0).put("IsDefault", 1);
		}
	}

	private static void points(JSONObject u, int points, String remark) throws JSONException {
		u.put("Points", u.getInt("Points") + points);
		u.getJSONArray("CreditLog").put(new JSONObject().put("Remark", remark).put("Points", points)
				.put("AddTime", now("yyyy-MM-dd HH:mm:ss")));
	}

	/** 1 usable, 2 used, 3 expired (the use-end date is before today). */
	private static int couponKind(JSONObject c) throws JSONException {
		if (c.getBoolean("Used")) {
			return 2;
		}
		return c.getString("UseEndTime").substring(0, 10).compareTo(now("yyyy-MM-dd")) < 0 ? 3 : 1;
	}

	private boolean codeMatches(Map<String, String> p) {
		String code = smsCodes.get(p.get("phone"));
		if (code == null || !code.equals(p.get("code"))) {
			return false;
		}
		smsCodes.remove(p.get("phone"));
		return true;
	}

	private List<JSONObject> storeGoods(Session s) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			if (s.store == 0 || g.getInt("StoreId") == s.store) {
				list.add(g);
			}
		}
		return list;
	}

	/** The store's goods in this category or below it. */
	private List<JSONObject> inCategory(Session s, int cateId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : storeGoods(s)) {
			if (catPaths.get(g.getInt("CateId")).contains("," + cateId + ",")) {
				list.add(g);
			}
		}
		return list;
	}

	private static List<JSONObject> sort(List<JSONObject> list, Map<String, String> p) {
		return sort(list, num(p, "sortColumn"), num(p, "sortDirection"));
	}

	/** Column 0 sales, 1 price, 3 newest; direction 0 descending, 1 ascending. */
	private static List<JSONObject> sort(List<JSONObject> list, final int column, final int direction) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = column == 1 ? Double.compare(a.optDouble("ShopPrice"), b.optDouble("ShopPrice"))
						: column == 3 ? a.optString("AddTime").compareTo(b.optString("AddTime"))
						: a.optInt("SaleCount") - b.optInt("SaleCount");
				return direction == 1 ? c : -c;
			}
		});
		return list;
	}

	/** Page p.page (from 1) of 10. */
	private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int page = num(p, "page");
		JSONArray array = new JSONArray();
		for (int i = Math.max(0, (page - 1) * 10); i < Math.min(list.size(), page * 10); i++) {
			array.put(list.get(i));
		}
		return array;
	}

	private List<JSONObject> lines(Session s, Set<Integer> pids) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject line : s.cart) {
			if (pids.contains(line.getInt("Pid"))) {
				list.add(line);
			}
		}
		return list;
	}

	/** The goods ids (values) of a map parameter sent as a JSON object. */
	private static Set<Integer> pids(String json) throws JSONException {
		Set<Integer> set = new HashSet<Integer>();
		if (json != null) {
			JSONObject map = new JSONObject(json);
			for (Iterator<String> keys = map.keys(); keys.hasNext();) {
				set.add(map.getInt(keys.next()));
			}
		}
		return set;
	}

	private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		return find(list(array), key, value);
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static void remove(JSONArray array, JSONObject item) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == item) {
				array.remove(i);
				return;
			}
		}
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject state(int state, String message) throws JSONException {
		return new JSONObject().put("State", state).put("Message", message);
	}

	private static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key));
	}

	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private String img(String name) {
		return base + "img/" + name;
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static byte[] blankPng() throws IOException {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, 0xF2F2F2);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
