package com.zenrenor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrenor.mall.activity.AllOrderActivity;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.activity.CouponsActivity;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.activity.LoginActivity;
import com.zenrenor.mall.activity.OrderAddressSelectActivity;
import com.zenrenor.mall.activity.OrderConfirmActivity;
import com.zenrenor.mall.activity.ShoppingCartActivity;
import com.zenrenor.mall.activity.TimeSelectActivity;
import com.zenrenor.mall.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** 商品详情、购物车、确认订单与下单；屏幕取常见手机的高度 */
@Config(qualifiers = "h800dp")
public class CartAndCheckoutTest extends MallTestCase {
	private String sid;

	/** 每个测试一个新会话（空购物车），未登录，定位在航空港店 */
	@Before
	public void newSession() throws Exception {
		String quoted = (String) call(c -> c.getSid(0, ""));
		sid = quoted.substring(1, quoted.length() - 1);
		getApplication().getSharedPreferences("sid", Context.MODE_PRIVATE).edit().putString("sid", sid).commit();
		call(c -> c.logoff(0));
		call(c -> c.getStoreId(0, 30.5610, 103.9710));
	}

	@Test
	public void goodsDetailsShowUnitQuantityFavouriteAndAddToCart() throws Exception {
		GoodsDetailsActivity details = details(1);
		assertEquals("￥12.80", text(details, R.id.price));
		WebView web = details.findViewById(R.id.detail_web); // 商品描述 HTML
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>红富士苹果 500g</p>"));
		waitFor(() -> find(details, "2.5kg") != null);
		find(details, "2.5kg").performClick();
		waitFor(() -> text(details, R.id.name).equals("红富士苹果 2.5kg"));
		assertEquals("￥56.00", text(details, R.id.price));

		click(details, R.id.minus_button);
		assertEquals("最小数量必须为1", toast());
		assertEquals("1", text(details, R.id.number_text));
		click(details, R.id.add_button);
		click(details, R.id.add_button);
		assertEquals("3", text(details, R.id.number_text));

		click(details, R.id.wishlist);
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), started());
		login();
		CheckBox favourite = details.findViewById(R.id.favorite_check);
		click(details, R.id.wishlist);
		waitFor(() -> favourite.isChecked());
		click(details, R.id.wishlist);
		waitFor(() -> !favourite.isChecked());

		click(details, R.id.addin_cart_button);
		waitFor(() -> text(details, R.id.cart_count).equals("3"));
		assertEquals("已加入购物车", toast());
		click(details, R.id.cart);
		assertEquals(ShoppingCartActivity.class.getName(), started());
	}

	@Test
	public void addingToACartOfAnotherStoreAsksToEmptyItFirst() throws Exception {
		add(29, 2); // 新天地店的苹果，定位的是航空港店
		GoodsDetailsActivity details = details(3);
		click(details, R.id.addin_cart_button);
		waitFor(() -> dialogButton("取消") != null);
		assertEquals(details.getString(R.string.message_over_side),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		dialogButton("取消").performClick();
		settle(300);
		assertEquals("2", text(details, R.id.cart_count));

		click(details, R.id.addin_cart_button);
		waitFor(() -> dialogButton("确认") != null);
		dialogButton("确认").performClick();
		waitFor(() -> text(details, R.id.cart_count).equals("1"));
	}

	@Test
	public void cartShowsPromotionsAndServerTotalsWhileSelectingAndCounting() throws Exception {
		add(4, 2); // 脐橙 8.8 立减 1 元
		add(6, 1); // 车厘子 59 打 9 折
		add(9, 1); // 香蕉 4.5 无促销
		ShoppingCartActivity cart = cart("本商品优惠1.0元", "本商品9.0折优惠");
		assertTrue(texts(cart).contains("单品"));
		assertEquals("￥73.20", total(cart)); // 7.8 x 2 + 53.1 + 4.5
		assertEquals(View.GONE, cart.findViewById(R.id.full_cut_price).getVisibility());

		row(cart, "智利车厘子 500g").findViewById(R.id.add_button).performClick();
		waitFor(() -> total(cart).equals("￥126.30"));
		assertEquals("满减：￥10.00", text(cart, R.id.full_cut_price));
		row(cart, "海南香蕉 500g").findViewById(R.id.minus_button).performClick();
		assertEquals("最小数量必须为1", toast());

		row(cart, "海南香蕉 500g").findViewById(R.id.select_check).performClick(); // 去掉一件
		waitFor(() -> total(cart).equals("￥121.80"));
		click(cart, R.id.select_all_button); // 全选
		waitFor(() -> total(cart).equals("￥126.30") && checked(cart, "海南香蕉 500g") && HttpClient.isClickable());
		click(cart, R.id.select_all_button); // 全不选
		waitFor(() -> total(cart).equals("￥0.00") && !checked(cart, "海南香蕉 500g") && !checked(cart, "智利车厘子 500g")
				&& HttpClient.isClickable());
		assertEquals(View.GONE, cart.findViewById(R.id.full_cut_price).getVisibility());
		row(cart, "海南香蕉 500g").findViewById(R.id.select_check).performClick(); // 选一件
		waitFor(() -> total(cart).equals("￥4.50"));
		assertEquals("2", ((TextView) row(cart, "智利车厘子 500g").findViewById(R.id.number_text)).getText().toString());
	}

	@Test
	public void cartDeletesBySwipeAndInDeleteModeThenShowsEmpty() throws Exception {
		add(10, 1);
		add(13, 1);
		add(9, 1);
		ShoppingCartActivity cart = cart("本商品特价1.8元", "上海青 500g");

		ListView list = cart.findViewById(R.id.commodity);
		ViewGroup row = (ViewGroup) row(cart, "上海青 500g");
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 250, y);
		touch(list, MotionEvent.ACTION_MOVE, 20, y);
		touch(list, MotionEvent.ACTION_UP, 20, y);
		View menu = row.getChildAt(1);
		assertEquals(menu.getWidth(), row.getScrollX());
		((ViewGroup) menu).getChildAt(0).performClick();
		waitFor(() -> "删除成功".equals(toast()) && find(cart, "上海青 500g") == null);
		assertTrue(texts(cart).contains("海南香蕉 500g"));

		click(cart, R.id.deletep_view);
		assertEquals("删除", text(cart, R.id.submit_confirm));
		click(cart, R.id.select_all_button);
		waitFor(() -> total(cart).equals("￥6.30") && checked(cart, "海南香蕉 500g") && checked(cart, "土豆 500g"));
		click(cart, R.id.submit_confirm);
		waitFor(() -> cart.findViewById(R.id.no_goods).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cart.findViewById(R.id.commodity).getVisibility());
		assertTrue(texts(cart).contains("购物车还是空的"));
		assertEquals(0, call(c -> c.getCarCount(0, sid)));
	}

	@Test
	public void checkoutNeedsLoginTheSameStoreAndAnAddress() throws Exception {
		add(9, 1); // 香蕉，无促销
		ShoppingCartActivity cart = cart("海南香蕉 500g");
		click(cart, R.id.submit_confirm);
		assertEquals("请登陆后进行结算", toast());
		assertEquals(LoginActivity.class.getName(), started());

		login();
		call(c -> c.getStoreId(0, 30.5300, 104.0300)); // 换到新天地店
		click(cart, R.id.submit_confirm);
		assertEquals("您无法购买非本区域的商品", toast());
		call(c -> c.getStoreId(0, 30.5610, 103.9710));
		// 全选再全不选：没有勾选的商品，不能结算
		click(cart, R.id.select_all_button);
		waitFor(() -> HttpClient.isClickable() && checked(cart, "海南香蕉 500g"));
		click(cart, R.id.select_all_button);
		waitFor(() -> HttpClient.isClickable() && !checked(cart, "海南香蕉 500g") && total(cart).equals("￥0.00"));
		click(cart, R.id.submit_confirm);
		assertEquals("请选择商品", toast());
		assertNull(nextStarted());
		click(cart, R.id.select_all_button);
		waitFor(() -> HttpClient.isClickable() && checked(cart, "海南香蕉 500g"));
		click(cart, R.id.submit_confirm);
		Intent checkout = nextStarted();
		assertEquals(OrderConfirmActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(9, checkout.getExtras().getInt("0"));

		// 服务器不通，地址没有读到：不能提交
		System.setProperty("mall.server", "http://127.0.0.1:1/");
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, checkout).setup().get();
		click(confirm, R.id.submit_button);
		System.setProperty("mall.server", "http://127.0.0.1:" + server.getPort() + "/");
		assertEquals("请选择收货地址", toast());
	}

	@Test
	public void orderIsSubmittedWithChosenAddressTimeCouponAndPoints() throws Exception {
		login();
		add(6, 2); // 53.1 x 2
		add(13, 1); // 特价 1.8
		ShoppingCartActivity cart = cart("本商品特价1.8元");
		click(cart, R.id.submit_confirm);
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, nextStarted()).setup().get();
		ShadowActivity shadow = shadowOf(confirm);
		waitFor(() -> text(confirm, R.id.address_text).contains("空港晶座1栋2单元301")
				&& text(confirm, R.id.use_points).contains("800") && text(confirm, R.id.goods_amount).contains("108.00"));
		assertTrue(texts(confirm).contains("智利车厘子 500g"));
		assertEquals("满减：-￥10.00", text(confirm, R.id.full_cut_amount));
		assertEquals("应付：￥98.00", text(confirm, R.id.pay_amount));

		click(confirm, R.id.address_text);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		OrderAddressSelectActivity addresses = Robolectric.buildActivity(OrderAddressSelectActivity.class, request.intent)
				.setup().get();
		waitFor(() -> find(addresses, "蓝光圣菲TOWN城3栋1单元502") != null);
		row(addresses, "蓝光圣菲TOWN城3栋1单元502").performClick();
		shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
		assertTrue(text(confirm, R.id.address_text).contains("蓝光圣菲TOWN城3栋1单元502"));

		click(confirm, R.id.time_text);
		request = shadow.getNextStartedActivityForResult();
		TimeSelectActivity times = Robolectric.buildActivity(TimeSelectActivity.class, request.intent).setup().get();
		click(times, R.id.deliver_select_zone);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		((DatePicker) shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.date_picker))
				.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		String time = text(times, R.id.txt_date);
		click(times, R.id.save_button);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(times).getResultIntent());
		assertEquals(time, text(confirm, R.id.time_text));

		click(confirm, R.id.coupon_text);
		request = shadow.getNextStartedActivityForResult();
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, request.intent).setup().get();
		waitFor(() -> find(coupons, "满100减20券") != null);
		ListView couponList = coupons.findViewById(R.id.coupons_list);
		View coupon = row(coupons, "满100减20券");
		couponList.performItemClick(coupon, couponList.getPositionForView(coupon), 0);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("优惠券：-￥20.00", text(confirm, R.id.coupon_amount));

		click(confirm, R.id.use_points);
		assertEquals("积分抵扣：-￥8.00", text(confirm, R.id.points_amount));
		assertEquals("应付：￥70.00", text(confirm, R.id.pay_amount));
		click(confirm, R.id.submit_button);
		waitFor(() -> "下单成功".equals(toast()));

		// 下单后打开订单列表，新订单在第一行，从它打开详情
		Intent placed = nextStarted();
		assertEquals(AllOrderActivity.class.getName(), placed.getComponent().getClassName());
		AllOrderActivity orders = Robolectric.buildActivity(AllOrderActivity.class, placed).setup().get();
		waitFor(() -> HttpClient.isClickable() && orders.findViewById(R.id.order_id) != null);
		rowOf(orders.findViewById(R.id.order_id)).performClick();
		BaseInfoActivity order = Robolectric.buildActivity(BaseInfoActivity.class, nextStarted()).setup().get();
		waitFor(() -> text(order, R.id.final_price).length() > 0);
		assertEquals("￥98.00", text(order, R.id.total_price));
		assertEquals("-￥20.00", text(order, R.id.coupons_price));
		assertEquals("-￥8.00", text(order, R.id.point_price));
		assertEquals("￥70.00", text(order, R.id.final_price));
		assertEquals("蓝光圣菲TOWN城3栋1单元502", text(order, R.id.address));
		assertEquals("预约：" + time + ":00", text(order, R.id.time_date));
		assertEquals(0, call(c -> c.getCarCount(0, sid)));
	}

	// ---------- 帮助 ----------

	private void add(int pid, int count) throws Exception {
		call(c -> c.addToCart(0, pid, sid, count));
	}

	private void login() throws Exception {
		call(c -> c.Login(0, "13800000000", "123456", sid));
	}

	private static GoodsDetailsActivity details(int pid) throws Exception {
		Intent intent = new Intent(getApplication(), GoodsDetailsActivity.class).putExtra("Goods_Id", pid);
		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(details, R.id.name).length() > 0 && HttpClient.isClickable());
		return details;
	}

	/** 打开购物车，等到这些文字都显示出来 */
	private static ShoppingCartActivity cart(String... shown) throws Exception {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		waitFor(() -> texts(cart).containsAll(Arrays.asList(shown)) && HttpClient.isClickable());
		return cart;
	}

	/** 购物车底栏的合计 */
	private static String total(Activity cart) {
		View bar = (View) cart.findViewById(R.id.select_all_button).getParent();
		return ((TextView) bar.findViewById(R.id.price)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String started() {
		return nextStarted().getComponent().getClassName();
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** 显示这段文字的第一个可见视图 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 显示这段文字的列表行 */
	private static View row(Activity activity, String text) {
		return rowOf(find(activity, text));
	}

	private static boolean checked(Activity cart, String goods) {
		return ((CheckBox) row(cart, goods).findViewById(R.id.select_check)).isChecked();
	}

	/** 最近弹出的提示框里写着 text 的按钮（提示框还开着时） */
	private static View dialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
