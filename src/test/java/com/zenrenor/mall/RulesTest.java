/*
 * Checks business rules under Robolectric: two-decimal price strings, order-state texts, a text
 * watcher that strips characters from name input, search history kept in shared preferences,
 * slider ordering and the update check that compares the server's version with the installed
 * versionCode. Most tests call the tools directly on inputs they build. The update test instead
 * starts a BaseInfoActivity and follows the dialogs UpdateTool shows through ShadowDialog's list
 * of shown dialogs.
 */
package com.zenrenor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.data.HomeSliderData;
import com.zenrenor.mall.data.SearchHistoryData;
import com.zenrenor.mall.listener.CustomTextWatcher;
import com.zenrenor.mall.tools.OrderTypeTool;
import com.zenrenor.mall.tools.PriceTool;
import com.zenrenor.mall.tools.SearchHistoryTool;
import com.zenrenor.mall.tools.SortComparator;
import com.zenrenor.mall.tools.UpdateTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 各业务所依赖的规则：价格格式、订单状态文字、名称输入过滤、搜索历史、轮播图排序、版本比较 */
public class RulesTest extends MallTestCase {

	@Test
	public void priceAlwaysShowsTwoDecimals() {
		// An integer amount gains ".00". The concatenations in the next cases yield "￥12.5" and
		// "满减：￥10.0", so one decimal digit is padded to two and any prefix before ￥ is kept.
		assertEquals("￥12.00", PriceTool.checkPrice("￥12"));
		assertEquals("￥12.50", PriceTool.checkPrice("￥" + 12.5));
		assertEquals("满减：￥10.00", PriceTool.checkPrice("满减：￥" + 10.0));
		// A price that already has two decimals comes back unchanged.
		assertEquals("￥12.34", PriceTool.checkPrice("￥12.34"));
	}

	@Test
	public void orderStateCodesHaveTheirTexts() {
		// Codes and texts pair by index, so both arrays must keep the same length and order.
		int[] codes = { 10, 30, 50, 70, 90, 110, 140, 160, 180, 200 };
		String[] texts = { "已提交", "等待付款", "确认中", "已确认", "备货中", "已发货", "已完成", "退货", "锁定", "取消" };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(texts[i], OrderTypeTool.getTpyeByState(codes[i]));
		}
		// A code outside the table, such as 20, gives an empty string.
		assertEquals("", OrderTypeTool.getTpyeByState(20));
	}

	@Test
	public void nameInputKeepsOnlyLettersDigitsAndChinese() {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.addTextChangedListener(new CustomTextWatcher(et));
		// The watcher also runs on setText. The space, the underscore, the ASCII and full-width
		// punctuation and the full-width Ａ are all removed, leaving 张三abc123.
		et.setText("张三 abc_123!？Ａ，");
		assertEquals("张三abc123", et.getText().toString());
		// 逐字输入：不合规的字被删去，光标留在末尾
		et.setText("");
		// Each append fires the watcher once, and the space and @ are deleted as typed. The text
		// grows 李, 李4, 李4b, so the cursor must end at 3, the text's length.
		for (String typed : new String[] { "李", " ", "4", "@", "b" }) {
			et.getText().append(typed);
		}
		assertEquals("李4b", et.getText().toString());
		assertEquals(3, et.getSelectionStart());
	}

	@Test
	public void searchHistoryKeepsEachEntryOnceAndClears() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SearchHistoryData word = new SearchHistoryData(0, 0, "苹果");
		SearchHistoryData type = new SearchHistoryData(7, 1, "水果");
		SearchHistoryData goods = new SearchHistoryData(12, 2, "红富士");
		// word is added twice, so there are four adds for three distinct entries. Each entry is
		// stored in its toString() form and parsed back with the String constructor.
		for (SearchHistoryData data : Arrays.asList(word, type, goods, word)) {
			SearchHistoryTool.addHistory(context, data.toString());
		}
		// Entries are collected as type:id:title into a set, so the comparison ignores the order
		// getHistory returns.
		Set<String> read = new HashSet<String>();
		for (String item : SearchHistoryTool.getHistory(context)) {
			SearchHistoryData data = new SearchHistoryData(item);
			read.add(data.getType() + ":" + data.getId() + ":" + data.getTitle());
		}
		assertEquals(new HashSet<String>(Arrays.asList("0:0:苹果", "1:7:水果", "2:12:红富士")), read);
		// 历史要写进存储，下次启动应用还在
		String saved = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/history.xml").toPath()),
				"UTF-8");
		// Reading the raw preferences file checks that the entries reached disk, not only memory.
		assertTrue(saved, saved.contains("苹果") && saved.contains("水果") && saved.contains("红富士"));
		// 删去一条也写进存储
		SearchHistoryTool.deleteHistory(context, goods.toString());
		saved = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/history.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("苹果") && !saved.contains("红富士"));
		SearchHistoryTool.clearHistory(context);
		// After clearHistory, getHistory returns an empty list rather than null.
		assertTrue(SearchHistoryTool.getHistory(context).isEmpty());
	}

	@Test
	public void sliderPicturesSortByOrderDescending() throws Exception {
		List<HomeSliderData> sliders = new ArrayList<HomeSliderData>();
		// Each pair is {Id, Order}. Orders 2, 5, 1, 3 sorted descending give 5, 3, 2, 1, which is
		// ids 2, 4, 1, 3.
		for (int[] slider : new int[][] { { 1, 2 }, { 2, 5 }, { 3, 1 }, { 4, 3 } }) {
			sliders.add(new HomeSliderData(new JSONObject().put("Id", slider[0]).put("Order", slider[1]).put("ImageUrl", "x")));
		}
		Collections.sort(sliders, new SortComparator());
		int[] ids = new int[sliders.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = sliders.get(i).getId();
		}
		assertEquals("[2, 4, 1, 3]", Arrays.toString(ids));
	}

	@Test
	public void updateDialogOnlyForANewerServerVersion() throws Exception {
		BaseInfoActivity activity = Robolectric.buildActivity(BaseInfoActivity.class,
				new Intent().putExtra("from", 0)).setup().get();
		final List<Dialog> shown = ShadowDialog.getShownDialogs();
		// 服务器与清单同为版本 3：自动检查不提示，手动检查说已是最新
		new UpdateTool().checkVersion(activity, false);
		new UpdateTool().checkVersion(activity, true);
		waitFor(() -> shown.size() == 1);
		settle(300);
		assertEquals(1, shown.size());
		assertTrue(texts(shown.get(0).getWindow().getDecorView()).contains("版本已是最新版本"));
		shown.get(0).dismiss();
		// 装的是版本 2：自动检查也弹出服务器的更新说明
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		new UpdateTool().checkVersion(activity, false);
		waitFor(() -> shown.size() == 2);
		List<String> texts = texts(shown.get(1).getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1.0.3 版：新增积分抵扣与预约配送", "取消", "确定")));
		// 存储里还有上次的安装文件：照样下载新的；它通不过签名检查不装，进度框也关掉
		File apk = new File(Environment.getExternalStorageDirectory(), "ZSFMall/zsf.apk");
		apk.getParentFile().mkdirs();
		// An old file is placed at the download path, so the wait below passes only once that file
		// has been overwritten rather than reused.
		Files.write(apk.toPath(), "old".getBytes("UTF-8"));
		// btn_neg starts the download, and the progress dialog it opens is the latest one shown.
		shown.get(1).findViewById(R.id.btn_neg).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> new String(Files.readAllBytes(apk.toPath()), "UTF-8").equals("ZSF Mall update placeholder"));
		settle(300);
		// Even though the downloaded file is not installed, the progress dialog must close.
		assertFalse(progress.isShowing());
	}
}
