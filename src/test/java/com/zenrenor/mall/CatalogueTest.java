/*
 * Drives the catalogue screens end to end under Robolectric: each test builds a real activity,
 * clicks its views, then polls the screen through waitFor until the server's answers have been
 * rendered. Screens are chained by taking the next started Intent with started(), which checks its
 * target class, and then building that activity from the same Intent. The helpers at the bottom
 * read what a user would see, either by walking the visible view tree (views, names, find) or by
 * asking a list's adapter for every row (rows). tap() imitates a finger by falling back to the
 * enclosing list's item click.
 */
package com.zenrenor.mall;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.activity.HotSellOrSaleActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.SearchActivity;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.AddinCarDialog;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import mallserver.MallServer;

/** 商品目录：首页、分类、商品列表、搜索、活动 */
public class CatalogueTest extends MallTestCase {

	/** HttpClient 的防连点标志是静态的：每个测试像新启动的应用一样从可点开始 */
	@Before
	public void freshApp() {
		HttpClient.setClickable(true);
	}

	/**
	 * Covers the home tab: the recommend grid fills with a first page of 10 goods, three slider
	 * pictures are saved and counted, category tabs swap the grid's contents, paging stops after a
	 * short page, banners and zone icons open their screens, and a server with no sliders still
	 * shows goods.
	 */
	@Test
	public void homeLoadsSliderTabsAndPagesAndOpensItsEntries() throws Exception {
		MainActivity main = main();
		View grid = main.findViewById(R.id.recommend_grid);
		// Goods arrive asynchronously, so the test polls until exactly 10 name views are visible
		// instead of asserting once.
		waitFor(() -> names(grid).size() == 10);
		assertEquals(asList("黑猪五花肉 500g", "西红柿 500g", "红富士苹果 500g"), names(grid).subList(0, 3));
		for (int i = 0; i < 3; i++) {
			// Pictures are saved under ZSFMall/slider as slider0.jpg to slider2.jpg; a positive
			// length means bytes were written, not just that the file was created.
			File picture = new File(Environment.getExternalStorageDirectory(), "ZSFMall/slider/slider" + i + ".jpg");
			waitFor(() -> picture.length() > 0);
		}
		// The "number" key in the "slider" preferences holds how many pictures were saved; 0 is
		// returned if it was never written.
		assertEquals(3, main.getSharedPreferences("slider", Context.MODE_PRIVATE).getInt("number", 0));

		// Tabs change the contents of the same grid view, so the grid found above is reused for
		// every check.
		main.findViewById(R.id.snackButton).performClick();
		waitFor(() -> names(grid).equals(asList("每日坚果 25g×7袋", "奥利奥饼干 388g", "蛋黄酥 6枚", "开心果 500g")));
		main.findViewById(R.id.grainButton).performClick();
		waitFor(() -> names(grid).equals(asList("东北大米 5kg", "龙须挂面 1kg", "金龙鱼调和油 5L", "东北大米 10kg")));
		main.findViewById(R.id.recommendButton).performClick();
		waitFor(() -> names(grid).size() == 10);

		// 上拉到底：第 2 页带来 2 件，再拉一次没有更多
		scrollToEnd(main);
		// 12 is 10 from page one plus 2 from page two, so the appended names sit at indices 10 and
		// 11.
		waitFor(() -> names(grid).size() == 12);
		assertEquals(asList("蓝莓 125g", "蛋黄酥 6枚"), names(grid).subList(10, 12));
		scrollToEnd(main);
		waitFor(() -> "没有更多了".equals(toast()));

		// started() consumes one queued Intent, so each banner click must be checked before the
		// next click; the "trait" extra is 1 for hot sell and 4 for sale.
		main.findViewById(R.id.banner_hotsell).performClick();
		assertEquals(1, started(HotSellOrSaleActivity.class).getIntExtra("trait", 0));
		main.findViewById(R.id.banner_sale).performClick();
		assertEquals(4, started(HotSellOrSaleActivity.class).getIntExtra("trait", 0));
		// Zone icons and category_enum values are matched by index, so both arrays must keep the
		// same length and order.
		int[] zones = { R.id.icon_menu_fruit_zone, R.id.icon_menu_meat_zone, R.id.icon_menu_vegetable_zone };
		String[] categories = { "Fruit", "MeatAndEggs", "Vegetables" };
		for (int i = 0; i < zones.length; i++) {
			main.findViewById(zones[i]).performClick();
			assertEquals(categories[i], started(TypeListGridActivity.class).getStringExtra("category_enum"));
		}
		// This icon switches the main screen to its category tab instead of starting a screen, so
		// the test waits for five type buttons and checks that the tab button is checked.
		main.findViewById(R.id.icon_menu_category_zone).performClick();
		shown(main, R.id.type_group, 5);
		assertTrue(((RadioButton) main.findViewById(R.id.item_type_button)).isChecked());

		// 服务器没有轮播图：首页商品照样显示
		Field field = MallServer.class.getDeclaredField("data");
		// Reflection reaches the server's private data object so its sliders array can be swapped
		// for an empty one and put back afterwards.
		field.setAccessible(true);
		JSONObject data = (JSONObject) field.get(server);
		JSONArray sliders = (JSONArray) data.remove("sliders");
		data.put("sliders", new JSONArray());
		try {
			// A fresh MainActivity is built so the home page loads again against the changed data.
			View bare = main().findViewById(R.id.recommend_grid);
			waitFor(() -> names(bare).size() == 10);
		} finally {
			// The server is shared by every test in the class, so the original sliders are
			// restored in finally even when the wait fails.
			data.put("sliders", sliders);
		}
	}

	/**
	 * Covers the category tab: five top-level types with the first one checked, second and third
	 * levels shown for the chosen type, and a tapped third level opening the goods list with its
	 * Cate_Id.
	 */
	@Test
	public void categoriesTabShowsLevelsAndOpensThirdLevelList() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.item_type_button).performClick();
		RadioGroup group = (RadioGroup) shown(main, R.id.type_group, 5);
		assertEquals(asList("新鲜水果", "时令蔬菜", "肉禽蛋品", "休闲零食", "粮油米面"), texts(group));
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		View levels = main.findViewById(R.id.type_grid_view);
		// The grid's texts mix each second-level heading with its third-level entries in screen
		// order, e.g. 国产水果 followed by 苹果梨 and 柑橘橙.
		waitFor(() -> texts(levels).equals(asList("国产水果", "苹果梨", "柑橘橙", "进口水果", "车厘子莓果", "热带水果")));

		// Child 2 is the third type button, 肉禽蛋品.
		group.getChildAt(2).performClick();
		waitFor(() -> texts(levels).equals(asList("猪牛羊肉", "猪肉", "牛羊肉", "禽类蛋品", "鸡鸭", "蛋类")));
		tap(levels, "鸡鸭");
		Intent list = started(TypeListGridActivity.class);
		assertEquals(321, list.getIntExtra("Cate_Id", 0));
		// The list is built from the very Intent that was started, so it loads exactly as the app
		// would open it.
		View goods = goods(list);
		waitFor(() -> rows(goods).equals(asList("三黄鸡 1只约1.2kg")));
	}

	@Test
	public void productListSwitchesSortsPagesAndAddsToCart() throws Exception {
		// A session id is saved before the list opens, since the cart is used further down.
		sid();
		View list = goods(new Intent().putExtra("Cate_Id", 1));
		Activity activity = (Activity) list.getContext();
		View grid = activity.findViewById(R.id.type_grid_view);
		List<String> bySales = asList("海南香蕉 500g", "赣南脐橙 500g", "红富士苹果 500g");
		// starts() checks only the leading names, because further rows may still be loading or lie
		// off screen.
		waitFor(() -> starts(list, bySales));

		// change_view toggles between the list and the grid; in grid mode only the first two names
		// are required.
		activity.findViewById(R.id.change_view).performClick();
		assertEquals(View.GONE, list.getVisibility());
		waitFor(() -> starts(grid, bySales.subList(0, 2)));
		activity.findViewById(R.id.change_view).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// 快速加入购物车：选 2.5kg 规格，数量 2
		View row = find(list, "红富士苹果 500g");
		// Climbs from the name text to the row that is a direct child of the AdapterView, so the
		// cart button is found inside that row and not in the first row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.addin_cart).performClick();
		// getLatestDialog may still be null or an older dialog; instanceof is false for null, so
		// the wait covers both cases.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddinCarDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View popup = dialog.getWindow().getDecorView();
		// Spec choices appear only after the dialog has loaded the goods' specs.
		waitFor(() -> texts(popup).contains("2.5kg"));
		find(popup, "2.5kg").performClick();
		// Choosing a spec renames the dialog's goods to that spec's name.
		waitFor(() -> "红富士苹果 2.5kg".equals(((TextView) dialog.findViewById(R.id.name)).getText().toString()));
		dialog.findViewById(R.id.add_button).performClick();
		assertEquals("2", ((TextView) dialog.findViewById(R.id.number_text)).getText().toString());
		dialog.findViewById(R.id.ok_button).performClick();
		TextView count = activity.findViewById(R.id.shopping_number);
		// The cart badge on the list screen shows the quantity 2 once the add answer arrives; the
		// dialog is expected to have closed by then.
		waitFor(() -> "2".equals(count.getText().toString()));
		assertEquals("已加入购物车", toast());
		assertFalse(dialog.isShowing());

		// 分页：10 件一页，第 2 页 1 件，短页之后不再请求
		ListView lv = (ListView) ((PullToRefreshBase<?>) list).getRefreshableView();
		// Dragging to row 9 of the 10-row first page asks for the next page; 11 rows is 10 plus
		// the single goods of page two.
		drag(lv, 9);
		waitFor(() -> lv.getCount() == 11);
		// Dragging to the last row, index 10, after the one-item page only produces the
		// end-of-list toast.
		drag(lv, 10);
		waitFor(() -> names(list).contains("泰国金枕榴莲 1kg"));
		waitFor(() -> "没有更多了".equals(toast()));

		// 排序：销量再按一次变升序；新品降序；价格先升序，再按一次降序
		String[][] orders = { { "泰国金枕榴莲 1kg", "红富士苹果 2.5kg", "蓝莓 125g" },
				{ "四川耙耙柑 500g", "蓝莓 125g", "泰国金枕榴莲 1kg" }, { "海南香蕉 500g", "海南香蕉 500g", "赣南脐橙 500g" },
				{ "泰国金枕榴莲 1kg", "智利车厘子 500g", "红富士苹果 2.5kg" } };
		// Each button pairs with the orders row of the same index, and the run depends on the
		// earlier clicks: sales is already the active sort, so its press here is a second press
		// and gives ascending order, and price_button appears twice because a second press flips
		// price to descending.
		int[] buttons = { R.id.sales_button, R.id.new_goods_button, R.id.price_button, R.id.price_button };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			List<String> expected = asList(orders[i]);
			// A fresh local per iteration gives the lambda an effectively final value to capture.
			waitFor(() -> starts(list, expected));
		}

		// Tapping a list row opens GoodsDetailsActivity with that goods' Goods_Id extra.
		tap(list, "智利车厘子 500g");
		assertEquals(6, started(GoodsDetailsActivity.class).getIntExtra("Goods_Id", 0));
	}

	@Test
	public void searchOpensHotWordsKeywordsAndKeepsHistory() throws Exception {
		// The search screen is reached from a fruit list opened by category_enum; its Intent is
		// kept and reused below to open fresh search screens.
		Activity fruits = (Activity) goods(new Intent().putExtra("category_enum", "Fruit")).getContext();
		fruits.findViewById(R.id.search_button).performClick();
		Intent opened = started(SearchActivity.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
		View hot = search.findViewById(R.id.hot_search);
		assertEquals(asList("苹果", "车厘子", "柑橘橙", "猪肉", "坚果"), texts(hot));
		// 扩展字段为空的热搜词照样列出
		SearchActivity blank = Robolectric.buildActivity(SearchActivity.class, new Intent(opened).putExtra("hot_search",
				"[{\"AdId\": 16, \"AdPosId\": 22, \"Title\": \"新品\", \"ExtField1\": \"\", \"ExtField2\": \"\"}]")).setup().get();
		// The copied Intent only overrides hot_search and the list changes with it, so the search
		// screen lists hot words from the Intent's hot_search extra.
		assertEquals(asList("新品"), texts(blank.findViewById(R.id.hot_search)));

		// Hot words route by their data: 柑橘橙 opens a type list with Goods_Type_Id, while 苹果 below
		// opens a goods detail.
		tap(hot, "柑橘橙");
		Intent type = started(TypeListGridActivity.class);
		assertEquals(112, type.getIntExtra("Goods_Type_Id", 0));
		View oranges = goods(type);
		waitFor(() -> rows(oranges).equals(asList("赣南脐橙 500g", "四川耙耙柑 500g")));
		settle(700); // 没人上拉：不取下一页（“没有更多了”在半秒后提示）
		// showedToast looks at every toast recorded since the last reset, so this proves the
		// end-of-list toast never appeared.
		assertFalse(ShadowToast.showedToast("没有更多了"));
		tap(hot, "苹果");
		assertEquals(1, started(GoodsDetailsActivity.class).getIntExtra("Goods_Id", 0));

		((TextView) search.findViewById(R.id.etName)).setText("火龙果");
		search.findViewById(R.id.search_button).performClick();
		waitFor(() -> "未搜索到相关的商品".equals(toast()));
		((TextView) search.findViewById(R.id.etName)).setText("500g");
		search.findViewById(R.id.search_button).performClick();
		// Search results are shown in a TypeListGridActivity like any other goods list.
		View hits = goods(started(TypeListGridActivity.class));
		waitFor(() -> starts(hits, asList("海南香蕉 500g", "赣南脐橙 500g")));
		// 18 件命中：结果列表上拉接着取第 2 页
		ListView lv = (ListView) ((PullToRefreshBase<?>) hits).getRefreshableView();
		// Only the first 10 of the 18 hits arrive in page one; dragging to row 9 loads the
		// remaining 8.
		assertEquals(10, lv.getCount());
		drag(lv, 9);
		waitFor(() -> lv.getCount() == 18);
		// Index 10 is the first goods of page two.
		assertEquals("智利车厘子 500g", rows(hits).get(10));

		// 历史：再次打开搜索页时显示，取消不清空，确认后清空
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
		View history = again.findViewById(R.id.history_search);
		waitFor(() -> texts(history).size() == 3);
		assertEquals(new HashSet<String>(asList("柑橘橙", "苹果", "500g")), new HashSet<String>(texts(history)));
		again.findViewById(R.id.clear_button).performClick();
		// Pressing btn_pos leaves all three entries; btn_neg is the button that clears them.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(3, texts(history).size());
		again.findViewById(R.id.clear_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		waitFor(() -> texts(history).isEmpty());
		// 重排时服务器已没有这些命中：列表随之清空
		String banana = call(c -> c.SearchData(0, "香蕉", 1, 0, 0)).toString();
		View gone = goods(new Intent().putExtra("search_json", banana).putExtra("title", "火龙果"));
		ListView goneList = (ListView) ((PullToRefreshBase<?>) gone).getRefreshableView();
		waitFor(() -> names(gone).contains("海南香蕉 500g"));
		((Activity) gone.getContext()).findViewById(R.id.sales_button).performClick();
		// The adapter is waited on first, then the ListView's own count shows the change was
		// passed on to the list; the visible names empty only after the next layout.
		waitFor(() -> goneList.getAdapter().getCount() == 0);
		assertEquals(0, goneList.getCount()); // 列表已被告知
		waitFor(() -> names(gone).isEmpty());
		// 回到商品列表，搜索按钮还能再用
		fruits.findViewById(R.id.search_button).performClick();
		started(SearchActivity.class);
	}

	@Test
	public void campaignsTabListsStoreCampaignsAndOpensTheirGoods() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.item_campaign_button).performClick();
		// Waits for the campaign list to hold two rows for the store that main()'s location
		// selects.
		View campaigns = shown(main, R.id.campaignListView, 2);
		assertEquals(asList("当季水果节", "肉禽蛋特惠周"), texts(campaigns));
		tap(campaigns, "肉禽蛋特惠周");
		Intent intent = started(TypeListGridActivity.class);
		// pidlist carries the campaign's goods ids joined by commas, and the list screen loads
		// exactly those goods.
		assertEquals("16,18,19,20", intent.getStringExtra("pidlist"));
		View goods = goods(intent);
		waitFor(() -> rows(goods).equals(asList("黑猪五花肉 500g", "牛腩 500g", "三黄鸡 1只约1.2kg", "土鸡蛋 30枚")));
		// 十件商品的活动一次取全：上拉不再重取同一批
		ListView ten = (ListView) ((PullToRefreshBase<?>) goods(new Intent().putExtra("pidlist", "1,2,3,4,5,6,7,8,9,10"))).getRefreshableView();
		// Ten ids fill one whole page; a drag afterwards only toasts and the count stays 10.
		waitFor(() -> ten.getCount() == 10);
		drag(ten, 9);
		waitFor(() -> "没有更多了".equals(toast()));
		assertEquals(10, ten.getCount());
	}

	// ---------- 驱动界面的小工具 ----------

	/** 会话 id 按 StartActivity 的做法存入 "sid" */
	private static void sid() {
		// commit() writes synchronously, so the session id is in place before any activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("sid", Context.MODE_PRIVATE).edit()
				.putString("sid", "catalogue").commit();
	}

	/** 在航空港店配送范围内打开主界面 */
	private static MainActivity main() {
		sid();
		// The previous location is saved and restored in finally, so the fixed coordinates apply
		// only while this MainActivity is built; clearProperty is needed when there was none,
		// because setProperty rejects a null value.
		String old = System.getProperty("baidu.location");
		System.setProperty("baidu.location", "30.5610,103.9710");
		try {
			// setup() takes the activity through create, start and resume and makes it visible
			// before returning.
			return Robolectric.buildActivity(MainActivity.class).setup().get();
		} finally {
			if (old == null) {
				System.clearProperty("baidu.location");
			} else {
				System.setProperty("baidu.location", old);
			}
		}
	}

	/** 打开商品列表界面，返回它的列表 */
	private static View goods(Intent intent) {
		// setClass retargets the Intent whatever component it had, so both an Intent taken from
		// started() and a bare one work; the grid and buttons are reached later through the
		// returned list's context.
		intent.setClass(RuntimeEnvironment.getApplication(), TypeListGridActivity.class);
		return Robolectric.buildActivity(TypeListGridActivity.class, intent).setup().get().findViewById(R.id.type_list_view);
	}

	/** 等到 id 这个视图出现并有 count 个子视图 */
	private static View shown(Activity activity, int id, int count) throws Exception {
		// findViewById is checked for null first because the view may not be inflated yet; the
		// cast requires the id to name a ViewGroup.
		waitFor(() -> activity.findViewById(id) != null && ((ViewGroup) activity.findViewById(id)).getChildCount() == count);
		return activity.findViewById(id);
	}

	private static void scrollToEnd(Activity main) {
		ScrollView sv = (ScrollView) ((PullToRefreshBase<?>) main.findViewById(R.id.main_scroll)).getRefreshableView();
		// Scrolls the home page's inner ScrollView down by its single child's full height, which
		// reaches the bottom.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
	}

	/** 等到下一个被打开的界面，它须是 screen */
	private static Intent started(Class<?> screen) throws Exception {
		// A one-slot array lets the lambda keep the Intent it polled; since each poll consumes an
		// Intent, an unexpected screen fails the class check instead of being skipped over.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** 可见视图中满足条件的，按界面顺序 */
	private static List<View> views(View view, Predicate<View> which) {
		List<View> out = new ArrayList<View>();
		// A view that is not VISIBLE is skipped together with its whole subtree, so a visible
		// child of a hidden parent is never collected.
		if (view.getVisibility() == View.VISIBLE) {
			if (which.test(view)) {
				out.add(view);
			}
			// The instanceof check in the loop condition keeps plain views from being cast to
			// ViewGroup.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) view).getChildAt(i), which));
			}
		}
		return out;
	}

	/** 可见的商品名（R.id.name） */
	private static List<String> names(View view) {
		List<String> out = new ArrayList<String>();
		// Every view with id R.id.name is cast to TextView.
		for (View name : views(view, v -> v.getId() == R.id.name)) {
			out.add(((TextView) name).getText().toString());
		}
		return out;
	}

	/**
	 * True when the visible names begin with first, e.g. shown [A, B, C] with first [A, B] is
	 * true, and shown [A] is false.
	 */
	private static boolean starts(View view, List<String> first) {
		List<String> shown = names(view);
		return shown.size() >= first.size() && shown.subList(0, first.size()).equals(first);
	}

	/** 列表每一行显示的商品名：逐行由列表的 adapter 生成，即滚到该行时所见 */
	private static List<String> rows(View list) {
		// getView is called without a recycled view for every position, so rows that are scrolled
		// off screen are inflated and read too.
		AdapterView<?> view = (AdapterView<?>) ((PullToRefreshBase<?>) list).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			out.addAll(names(view.getAdapter().getView(i, null, view)));
		}
		return out;
	}

	private static View find(View root, String text) {
		// Returns the first match in screen order, and the assertion message is the text that was
		// sought, so a failure names what was missing.
		List<View> found = views(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
		assertFalse(text, found.isEmpty());
		return found.get(0);
	}

	/** 像手指一样点显示 text 的条目：交给最近的点击监听，或所在列表的条目点击 */
	private static void tap(View root, String text) {
		View v = find(root, text);
		// Climbs until a view has a click listener or sits directly in an AdapterView;
		// performClick returns false when no listener handled the click, and then the row's
		// position is looked up and the list's item click is fired.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (!v.performClick()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
	}
}
