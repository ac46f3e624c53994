/*
 * Covers the screens that need a signed-in user: the order list with paging, details, rating and
 * cancelling; points, coupons and favourites; settings; and the service centre. Before each test a
 * new random sid is stored and a login is made through the app's own HttpClient, with the static
 * click guard reset. Screens opened by a click are built from the next started Intent, and server
 * state is set up through call() wherever the UI path is not being tested.
 */
package com.zenrenor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrenor.mall.activity.AllOrderActivity;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.activity.CancelOrderActivity;
import com.zenrenor.mall.activity.ScoreActivity;
import com.zenrenor.mall.data.OrderData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.SidTool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** 订单、积分/优惠券/收藏、设置、客服与消息中心 */
public class OrdersAndServiceTest extends MallTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		// A new random UUID gives each test a session id that no other test has used.
		app.getSharedPreferences("sid", Context.MODE_PRIVATE).edit().putString("sid", UUID.randomUUID().toString()).commit();
		HttpClient.setClickable(true);
		// Logs in with the stored sid; State 1 must come back before any test body runs.
		JSONObject answer = (JSONObject) call(c -> c.Login(0, "13800000000", "123456", SidTool.getSid(app)));
		assertEquals(1, answer.getInt("State"));
	}

	/**
	 * from picks the BaseInfoActivity tab to open, and oid the order, 0 where none applies.
	 */
	private static BaseInfoActivity info(int from, int oid) {
		return Robolectric.buildActivity(BaseInfoActivity.class, new Intent().putExtra("from", from).putExtra("oid", oid))
				.setup().get();
	}

	private static boolean shows(Activity activity, String text) {
		// Matches only the whole text of a single view.
		return texts(activity).contains(text);
	}

	@Test
	public void ordersListDetailsCancelAndRate() throws Exception {
		ActivityController<AllOrderActivity> controller = Robolectric.buildActivity(AllOrderActivity.class).setup();
		final AllOrderActivity orders = controller.get();
		// 第一页是演示用户已完成、未评价的订单；上拉到末尾取第二页，空页停止翻页
		waitFor(() -> shows(orders, "订单号: 20160520183000000001") && HttpClient.isClickable());
		assertFalse(ShadowToast.showedToast("没有更多了")); // 没人上拉：不取下一页
		// The ListView is child 0 of the list1 container.
		drag((ListView) ((ViewGroup) orders.findViewById(R.id.list1)).getChildAt(0), 0);
		waitFor(() -> "没有更多了".equals(toast()));
		assertTrue(texts(orders).containsAll(List.of("已完成", "3件商品", "评价")));
		// 进度框关了 5 秒后又开：先前那个的 10 秒超时不关掉新的
		orders.showProgress();
		// idleFor moves only looper time: 5 s then 6 s is 11 s after the first show but only 6 s
		// after the second, so a 10-second timeout left over from the first dialog would fall
		// inside this window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		orders.dismissProgress();
		orders.showProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		orders.dismissProgress();
		// 点该行进入订单详情
		rowOf(orders.findViewById(R.id.order_id)).performClick();
		final BaseInfoActivity detail = Robolectric.buildActivity(BaseInfoActivity.class, nextStarted()).setup().get();
		waitFor(() -> shows(detail, "订单号:20160520183000000001"));
		assertTrue(texts(detail).containsAll(List.of("已完成", "周明", "立即配送", "￥44.40")));
		assertEquals(View.GONE, detail.findViewById(R.id.cancel_button).getVisibility());

		// 评价：默认五星，提交后回到列表，该单重新载入为已评价，不再有评价键
		orders.findViewById(R.id.comment_button).performClick();
		final ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, nextStarted()).setup().get();
		score.findViewById(R.id.submit_button).performClick();
		waitFor(() -> score.isFinishing());
		assertEquals("评价成功，感谢您的支持", toast());
		// 没带订单数据打开的评价页：提交不闪退
		Robolectric.buildActivity(ScoreActivity.class).setup().get().findViewById(R.id.submit_button).performClick();
		// Pausing and resuming the list makes it reload, after which the rated order no longer
		// shows 评价.
		controller.pause().resume();
		waitFor(() -> !shows(orders, "评价"));

		// 再下一个两件商品的订单：它的行复用给同样两件的演示订单后，点图片打开的是演示订单
		call(c -> c.addToCart(0, 3, SidTool.getSid(app), 1));
		call(c -> c.addToCart(0, 4, SidTool.getSid(app), 1));
		// The map pairs index 0 and 1 with goods ids 3 and 4, the two goods put in the cart just
		// before.
		HashMap<Integer, Integer> two = new HashMap<Integer, Integer>();
		two.put(0, 3);
		two.put(1, 4);
		call(c -> c.submitOrder(0, two, 1, "2030-01-01 10:00", 0, 0));
		ListView list = (ListView) ((ViewGroup) Robolectric.buildActivity(AllOrderActivity.class).setup().get()
				.findViewById(R.id.list1)).getChildAt(0);
		waitFor(() -> list.getCount() == 2);
		// Row 0's view is passed as the recycled view for row 1, so the adapter must rebind it;
		// its first picture must then open row 1's order id, not row 0's.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		((ViewGroup) row.findViewById(R.id.picture_zone)).getChildAt(0).performClick();
		assertEquals(((OrderData) list.getAdapter().getItem(1)).getOrderId(), nextStarted().getIntExtra("oid", 0));

		// 再下一个预约配送的订单（如 OrderConfirmActivity 所提交），在详情里带原因取消
		call(c -> c.addToCart(0, 2, SidTool.getSid(app), 1));
		HashMap<Integer, Integer> pids = new HashMap<Integer, Integer>();
		pids.put(0, 2);
		// Oid from the submit answer identifies the new order, and the same id is queried at the
		// end.
		int oid = ((JSONObject) call(c -> c.submitOrder(0, pids, 1, "2030-01-01 10:00", 0, 0))).getInt("Oid");
		final BaseInfoActivity open = info(BaseInfoActivity.TAB_INFO_ALL_ORDER, oid);
		waitFor(() -> shows(open, "确认中"));
		assertTrue(shows(open, "预约：2030-01-01 10:00:00"));
		open.findViewById(R.id.cancel_button).performClick();
		// The cancel Intent is kept so the result can be returned to the detail screen with it.
		Intent cancelIntent = nextStarted();
		final CancelOrderActivity cancel = Robolectric.buildActivity(CancelOrderActivity.class, cancelIntent).setup().get();
		((Spinner) cancel.findViewById(R.id.spinner1)).setSelection(1);
		cancel.findViewById(R.id.submit_button).performClick();
		waitFor(() -> cancel.isFinishing());
		// receiveResult delivers the result to the detail screen as if the cancel screen had
		// returned; even RESULT_CANCELED is expected to make the detail show the cancelled state.
		shadowOf(open).receiveResult(cancelIntent, Activity.RESULT_CANCELED, null);
		waitFor(() -> shows(open, "取消"));
		assertEquals(View.GONE, open.findViewById(R.id.cancel_button).getVisibility());
		assertEquals("缺货", ((JSONObject) call(c -> c.getmOrderdetail(0, oid))).getJSONObject("OrderInfo").getString("CancelReason"));
	}

	@Test
	public void pointsCouponsAndFavourites() throws Exception {
		final BaseInfoActivity points = info(BaseInfoActivity.TAB_INFO_INTEGRAL, 0);
		// The asserted texts pair 800 points with a deduction of 8.00元, i.e. 100 points per yuan.
		waitFor(() -> shows(points, "800 分"));
		assertTrue(texts(points).containsAll(List.of("当前积分可抵扣8.00元", "订单完成赠送", "+300", "注册赠送", "+500")));

		// 优惠券：可用、已用、过期三栏各自取数
		final BaseInfoActivity coupons = info(BaseInfoActivity.TAB_INFO_COUPONS, 0);
		waitFor(() -> shows(coupons, "新人专享券") && shows(coupons, "满100减20券"));
		coupons.findViewById(R.id.tab02).performClick();
		waitFor(() -> shows(coupons, "水果专享券"));
		// Switching tabs replaces the list, so the previous tab's coupon must be gone.
		assertTrue(!shows(coupons, "新人专享券"));
		coupons.findViewById(R.id.tab03).performClick();
		waitFor(() -> shows(coupons, "春节回馈券"));
		assertTrue(!shows(coupons, "水果专享券"));

		// 收藏：编辑模式里勾选一件删除（重载的一页不满 10 条，上拉不再取），再把剩下的全部删除
		ActivityController<BaseInfoActivity> fav = Robolectric.buildActivity(BaseInfoActivity.class,
				new Intent().putExtra("from", BaseInfoActivity.TAB_INFO_COLLECTION)).setup();
		// The controller is kept so the screen can be paused and resumed to make it reload.
		final BaseInfoActivity favorites = fav.get();
		waitFor(() -> shows(favorites, "黑猪五花肉 500g") && shows(favorites, "智利车厘子 500g"));
		TextView edit = favorites.findViewById(R.id.delete_view);
		// delete_view is both the edit toggle and its label, switching between 编辑 and 完成.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// findViewById returns the first select_check in the tree, i.e. the checkbox of the first
		// row.
		favorites.findViewById(R.id.select_check).performClick();
		favorites.findViewById(R.id.delete_button).performClick();
		waitFor(() -> !shows(favorites, "黑猪五花肉 500g") && shows(favorites, "智利车厘子 500g"));
		ListView list = (ListView) ((ViewGroup) favorites.findViewById(R.id.collection_list)).getChildAt(0);
		drag(list, 0);
		waitFor(() -> "没有更多了".equals(toast()));
		// The label is back to 编辑 after the delete reload, so edit mode has ended.
		assertEquals("编辑", edit.getText().toString());
		// reset clears the recorded toasts so the next wait sees only new ones.
		ShadowToast.reset();
		edit.performClick();
		favorites.findViewById(R.id.select_check).performClick();
		favorites.findViewById(R.id.delete_button).performClick();
		// 空页的应答到了之后，列表与适配器仍一致：没有行，也没有异常
		waitFor(() -> "没有更多了".equals(toast()));
		// getChildCount counts laid-out rows, which is 0 after the empty page.
		assertEquals(0, list.getChildCount());
		assertTrue(!shows(favorites, "智利车厘子 500g"));

		// 收藏 12 件；页面重新显示、新的一页未到（服务器不通）时点列表
		for (int pid : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }) {
			call(c -> c.addFavorite(0, pid));
		}
		fav.pause().resume();
		waitFor(() -> list.getCount() == 10);
		// Port 1 is unreachable, so the reload triggered by this resume fails; the property is set
		// back at once so later requests reach the server again.
		System.setProperty("mall.server", "http://127.0.0.1:1/");
		fav.pause().resume();
		System.setProperty("mall.server", "http://127.0.0.1:" + server.getPort() + "/");
		// A down and an up at (10, 10) land where the first row was while the new page is still
		// missing.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		settle(200);
		assertNull(nextStarted()); // 旧的行已不在，点不到旧商品
		fav.pause().resume();
		waitFor(() -> list.getCount() == 10);
		// 上拉取第二页，再拉没有更多
		ShadowToast.reset();
		drag(list, 9);
		waitFor(() -> list.getCount() == 12);
		drag(list, 11);
		waitFor(() -> "没有更多了".equals(toast()));
		// 删一件后重载第一页，上拉取的是第二页；再删一件，第二页是空页，之后还能再拉
		for (int left = 11; left >= 10; left--) {
			edit.performClick();
			favorites.findViewById(R.id.select_check).performClick();
			favorites.findViewById(R.id.delete_button).performClick();
			waitFor(() -> list.getCount() == 10 && "编辑".equals(edit.getText().toString()));
			ShadowToast.reset();
			drag(list, 9);
			// A final copy of left for the lambda to capture.
			final int count = left;
			waitFor(() -> list.getCount() == count && (count == 11 || "没有更多了".equals(toast())));
		}
		ShadowToast.reset();
		// After an empty page the list still pages: another drag asks again and reports no more.
		drag(list, 9);
		waitFor(() -> "没有更多了".equals(toast()));
	}

	@Test
	public void settingsCacheFeedbackAboutUsAndLogOff() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "ZSFMall/cache");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "goods.jpg"))) {
			// 3 * 1024 * 1024 / 2 is 1572864 bytes of zeros, which the settings screen shows as
			// 1.5M.
			out.write(new byte[3 * 1024 * 1024 / 2]);
		}
		final BaseInfoActivity settings = info(BaseInfoActivity.TAB_INFO_SETTING, 0);
		TextView size = settings.findViewById(R.id.cache_message);
		assertEquals("1.5M", size.getText().toString());
		settings.findViewById(R.id.clean_cache).performClick();
		assertEquals("已清空缓存", toast());
		assertEquals("0.0M", size.getText().toString());
		// Clearing empties the cache but keeps its directory.
		assertTrue(cache.isDirectory());

		// 意见反馈：空内容不提交，有内容提交后三秒退回设置
		settings.findViewById(R.id.feed_back).performClick();
		// Feedback opens inside the same settings screen; 100 ms lets it lay out before its views
		// are looked up.
		settle(100);
		settings.findViewById(R.id.submit_button).performClick();
		// Empty feedback is only answered with a toast.
		assertEquals("请输入反馈信息，谢谢", toast());
		((EditText) settings.findViewById(R.id.edit_feed_back)).setText("送货很快");
		settings.findViewById(R.id.submit_button).performClick();
		waitFor(() -> "感谢您的反馈  三秒后退出该页面".equals(toast()));
		// feed_back reappears once the screen goes back to settings after the three-second delay.
		waitFor(() -> settings.findViewById(R.id.feed_back) != null);
		// 提交后三秒内自己返回：到时不再退出（页面已不在）
		settings.findViewById(R.id.feed_back).performClick();
		settle(100);
		((EditText) settings.findViewById(R.id.edit_feed_back)).setText("包装很好");
		settings.findViewById(R.id.submit_button).performClick();
		// Waits for the submit request to finish before pressing back.
		waitFor(() -> HttpClient.isClickable());
		settings.findViewById(R.id.back_button).performClick();
		// 3.5 s passes the 3 s delay; feed_back still being there shows the delayed exit did not
		// act on the screen that was already left.
		settle(3500);
		assertTrue(settings.findViewById(R.id.feed_back) != null);

		// 关于我们：版本 1.0.3，检查更新说已是最新
		settings.findViewById(R.id.about_us).performClick();
		settle(100);
		assertTrue(shows(settings, "当前版本 1.0.3"));
		settings.findViewById(R.id.new_version).performClick();
		// The update check answers with a dialog, waited for because it follows a request.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("版本已是最新版本"));
		dialog.dismiss();

		// 退出登录：token 与自动登录的账号都清掉，页面关闭
		app.getSharedPreferences("Auto_Login", Context.MODE_PRIVATE).edit().putString("username", "13800000000")
				.putString("password", "123456").commit();
		// Credentials are stored first so that log-off has something to clear, and a fresh
		// settings screen is used for the log-off.
		final BaseInfoActivity again = info(BaseInfoActivity.TAB_INFO_SETTING, 0);
		again.findViewById(R.id.Logoff_button).performClick();
		waitFor(() -> again.isFinishing());
		assertNull(HttpClient.getToken());
		assertEquals("已退出登录", toast());
		// The username is expected as an empty string; the null default would come back only if
		// the key had been removed.
		assertEquals("", app.getSharedPreferences("Auto_Login", Context.MODE_PRIVATE).getString("username", null));
	}

	@Test
	public void contactCentreGuideAfterSalesCallAndMessages() throws Exception {
		BaseInfoActivity contact = info(BaseInfoActivity.TAB_INFO_SERVICE, 0);
		// 新手指南的两页：下单流程（三张流程图）与客户疑问解答
		contact.findViewById(R.id.item1).performClick();
		// Each service item starts another BaseInfoActivity, built here from the started Intent.
		BaseInfoActivity guide = Robolectric.buildActivity(BaseInfoActivity.class, nextStarted()).setup().get();
		guide.findViewById(R.id.order_question).performClick();
		settle(100);
		assertEquals("下单流程", ((TextView) guide.findViewById(R.id.title_name)).getText().toString());
		// WebView content is read from Robolectric's record of the last loadDataWithBaseURL call;
		// the flow page refers to images under /ZSFMall/.
		String flow = shadowOf((WebView) guide.findViewById(R.id.text1)).getLastLoadDataWithBaseURL().data;
		assertTrue(flow.contains("/ZSFMall/image3.png"));
		guide.findViewById(R.id.back_button).performClick();
		settle(100);
		guide.findViewById(R.id.when_question).performClick();
		settle(100);
		// After back, when_question shows the answers page under the title 新手指南.
		assertEquals("新手指南", ((TextView) guide.findViewById(R.id.title_name)).getText().toString());
		String answers = shadowOf((WebView) guide.findViewById(R.id.text1)).getLastLoadDataWithBaseURL().data;
		assertTrue(answers.contains("空港晶座"));

		// 售后：退换货政策页
		contact.findViewById(R.id.item2).performClick();
		BaseInfoActivity policy = Robolectric.buildActivity(BaseInfoActivity.class, nextStarted()).setup().get();
		assertTrue(shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
				.contains("退换货政策总则"));

		// 拨打客服电话
		contact.findViewById(R.id.item3).performClick();
		Intent call = nextStarted();
		// ACTION_CALL with a tel: URI places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// A message tab with no messages shows 暂无消息.
		assertTrue(shows(info(BaseInfoActivity.TAB_INFO_MESSAGE, 0), "暂无消息"));
	}
}
