/*
 * Drives the start screen and MainActivity under Robolectric, with the phone's position given by
 * the baidu.location system property that LocationClient reads on each request. Tests open
 * MainActivity through main(), which sets or clears that property first, then wait for server
 * answers to reach views, toasts or HttpClient's static token and store id. Typed addresses go
 * through chooser() and choose(): these click the home page's address, build AddressChooseActivity
 * from the intent that click started, and hand its result back to MainActivity. The property's
 * value at construction is restored after each test.
 */
package com.zenrenor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrenor.mall.activity.AddressChooseActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.StartActivity;
import com.zenrenor.mall.fragment.CampaignFragment;
import com.zenrenor.mall.fragment.HomeFragment;
import com.zenrenor.mall.fragment.ShoppingFragment;
import com.zenrenor.mall.fragment.info.InfoFragment;
import com.zenrenor.mall.fragment.type.TypeFragment;
import com.zenrenor.mall.http.HttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 启动、主界面、定位与配送门店 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 登录后“我的”用 setImageURI 读本地头像：只有真实的图片解码才支持
public class StartAndMainTest extends MallTestCase {
	/**
	 * A latitude,longitude that the server places in store 1's delivery area. OUT_OF_RANGE instead
	 * gets the out-of-range toast.
	 */
	private static final String IN_RANGE = "30.5610,103.9710";
	private static final String OUT_OF_RANGE = "30.6570,104.0800";
	/**
	 * Read when JUnit creates the instance, which happens before the test changes the property. It
	 * is null if the property was unset.
	 */
	private final String location = System.getProperty("baidu.location");

	@After
	public void restoreLocation() {
		// System.setProperty rejects a null value, so an originally unset property has to be
		// cleared instead.
		if (location == null) {
			System.clearProperty("baidu.location");
		} else {
			System.setProperty("baidu.location", location);
		}
	}

	@Test
	public void startKeepsSidWritesGuidePicturesAndOpensMain() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The sid appears only once the session request answers, so waiting for it keeps the
		// format check from racing the request.
		waitFor(() -> !start.getSharedPreferences("sid", Context.MODE_PRIVATE).getString("sid", "").isEmpty());
		// 应答是带引号的 JSON 字符串，存下的是去掉引号的 sid
		assertTrue(start.getSharedPreferences("sid", Context.MODE_PRIVATE).getString("sid", "").matches("[0-9a-f]{32}"));
		// Guide pictures image1 to image3 must exist in external storage and be non-empty.
		for (int i = 1; i <= 3; i++) {
			File image = new File(Environment.getExternalStorageDirectory(), "ZSFMall/image" + i + ".png");
			assertTrue(image.getName(), image.length() > 0);
		}
		Intent[] next = new Intent[1];
		// The one-element array lets the polling lambda hand back the intent it found.
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void tabsShowTheirPagesAndFirstBackPressAsksAgain() throws Exception {
		MainActivity main = main(IN_RANGE);
		// tabs and pages pair by index.
		int[] tabs = { R.id.item_type_button, R.id.item_campaign_button, R.id.item_shopping_button,
				R.id.item_info_button, R.id.item_home_button };
		Class<?>[] pages = { TypeFragment.class, CampaignFragment.class, ShoppingFragment.class, InfoFragment.class,
				HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			final RadioButton tab = main.findViewById(tabs[i]);
			final Class<?> page = pages[i];
			tab.performClick();
			// The fragment in viewPagerMain must be of the tab's class and also resumed, not
			// merely added.
			waitFor(() -> page.isInstance(page(main)) && page(main).isResumed());
			assertTrue(tab.isChecked());
		}
		// A single back press only shows the toast, and the activity keeps running.
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void versionCheckShowsUpdateDialogOnlyForNewerVersion() throws Exception {
		// 服务器 _version 3 = 清单的 versionCode 3：不提示
		MainActivity current = main(IN_RANGE);
		// Home goods arrive after the version answer. So once ￥4.20 shows and a second has
		// settled, no update dialog can still be pending.
		waitFor(() -> texts(current).contains("￥4.20")); // 首页商品已到，版本应答早已回来
		settle(1000);
		assertFalse(dialogTexts().contains("提 示"));

		// 已装的是旧版 2：提示更新，带服务器的说明
		Application app = RuntimeEnvironment.getApplication();
		// With installed version 2 older than the server's 3, the next MainActivity's check
		// prompts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
		main(IN_RANGE);
		waitFor(() -> dialogTexts().contains("1.0.3 版：新增积分抵扣与预约配送"));
		assertTrue(dialogTexts().contains("提 示"));

		// 确定：下载服务器给的文件；它不是本应用签名的安装包，不安装
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "ZSFMall/zsf.apk");
		// A non-zero file length marks the download. After it, no install intent may have been
		// started.
		waitFor(() -> apk.length() > 0);
		settle(200);
		assertNull(nextStarted());
	}

	@Test
	public void autoLoginWithSavedCredentials() throws Exception {
		// Logging off clears any token left by an earlier test, since HttpClient keeps the token
		// statically.
		new HttpClient(RuntimeEnvironment.getApplication(), new Handler()).logoff(0);
		waitFor(() -> HttpClient.getToken() == null);

		// With the wrong password, automatic login fails with its toast and no token is set.
		saveLogin("13800000000", "654321");
		main(IN_RANGE);
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误自动登录失败，请手动登录"));
		assertNull(HttpClient.getToken());

		saveLogin("13800000000", "123456");
		MainActivity main = main(IN_RANGE);
		waitFor(() -> HttpClient.getToken() != null);
		settle(200); // 让登录应答（9020）先于切换标签处理
		main.findViewById(R.id.item_info_button).performClick();
		// The user's name appears on the info tab only after a successful login.
		waitFor(() -> texts(main).contains("小周"));
	}

	@Test
	public void locatedInRangeShowsAddressAndStoreGoods() throws Exception {
		MainActivity main = main(IN_RANGE);
		waitFor(() -> address(main).equals("双流区航空港空港晶座"));
		// 航空港店的菠菜 ￥4.20（新天地店的是 ￥4.50）
		waitFor(() -> texts(main).contains("￥4.20"));
		// Only store 1's spinach price may show here, not store 2's ￥4.50.
		assertEquals(1, HttpClient.getStoreId());
		assertFalse(texts(main).contains("￥4.50"));

		// 已定位后再打开的主界面（购物车的“去逛逛”）也能输入地址；超出范围的地址不再留着原来的门店
		MainActivity again = main(IN_RANGE);
		choose(again, "春熙路");
		waitFor(() -> ShadowToast.showedToast("地址超出配送范围，请重新选择区域"));
		assertEquals(0, HttpClient.getStoreId());
	}

	@Test
	public void locatedOutOfRangeSaysSo() throws Exception {
		// 定位还没成功就关掉的主界面：8 秒后的定位检查不再运行
		System.setProperty("baidu.location", OUT_OF_RANGE);
		Robolectric.buildActivity(MainActivity.class).create().destroy();
		// Idling the main looper for 9 seconds runs every task posted within that time, including
		// the 8-second check if it was still queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

		MainActivity main = main(OUT_OF_RANGE);
		waitFor(() -> ShadowToast.showedToast("地址超出配送范围，请重新选择区域"));
		assertEquals("锦江区春熙路", address(main));
	}

	@Test
	public void failedLocationThenTypedAddressChoosesStore() throws Exception {
		// With the property cleared, LocationClient reports a failed fix of type 62.
		MainActivity main = main(null);
		waitFor(() -> ShadowToast.showedToast("该地址无法准确定位，请手动输入"));
		waitFor(() -> address(main).equals("定位失败，请手动输入"));

		// 空地址被拒，界面不关
		AddressChooseActivity chooser = chooser(main);
		// This submits with the address field empty.
		chooser.findViewById(R.id.submit_button).performClick();
		assertEquals("请输入小区或街道名称", toast());
		assertFalse(chooser.isFinishing());

		// 地址库里没有的地址：地理编码失败
		choose(main, "火星小区");
		waitFor(() -> ShadowToast.showedToast("该地址无法准确定位，请重新输入"));
		// After a failed geocode, the address shows the failure text again rather than the typed
		// one.
		waitFor(() -> address(main).equals("定位失败，请手动输入"));

		// 成都新天地：地理编码后由服务器选中新天地店，加载它的商品（菠菜 ￥4.50）
		choose(main, "成都新天地");
		waitFor(() -> address(main).equals("双流区华阳成都新天地"));
		waitFor(() -> texts(main).contains("￥4.50"));
		// Store 2 is the one the server picks for this geocoded address.
		assertEquals(2, HttpClient.getStoreId());
		assertFalse(texts(main).contains("￥4.20"));
	}

	/** 用这个位置（null = 没有定位）打开主界面 */
	private static MainActivity main(String fix) {
		// The property is set before the activity is built, so its first location request reads
		// the new position.
		if (fix == null) {
			System.clearProperty("baidu.location");
		} else {
			System.setProperty("baidu.location", fix);
		}
		// setup() takes the activity through create, start and resume and returns it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.viewPagerMain);
	}

	private static String address(MainActivity main) {
		return ((TextView) main.findViewById(R.id.address_title)).getText().toString();
	}

	private static void saveLogin(String username, String password) {
		// commit() writes synchronously, so a MainActivity built afterwards reads these
		// credentials.
		RuntimeEnvironment.getApplication().getSharedPreferences("Auto_Login", Context.MODE_PRIVATE).edit()
				.putString("username", username).putString("password", password).commit();
	}

	private static String dialogTexts() {
		StringBuilder out = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in getShownDialogs, so only those still showing are counted.
			if (dialog.isShowing()) {
				out.append(texts(dialog.getWindow().getDecorView())).append('\n');
			}
		}
		return out.toString();
	}

	/** 点首页的地址，打开 AddressChooseActivity（首页以请求码 2 打开） */
	private static AddressChooseActivity chooser(MainActivity main) {
		main.findViewById(R.id.address_title).performClick();
		// The click starts the chooser, and its intent is taken as the next started activity.
		Intent request = nextStarted();
		assertEquals(AddressChooseActivity.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(AddressChooseActivity.class, request).setup().get();
	}

	/** 输入地址并确定，把它的结果交回主界面（onActivityResult 再转给首页） */
	private static void choose(MainActivity main, String text) {
		AddressChooseActivity chooser = chooser(main);
		((EditText) chooser.findViewById(R.id.address)).setText(text);
		chooser.findViewById(R.id.submit_button).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// receiveResult pairs the chooser's starting intent with the request MainActivity made, so
		// onActivityResult receives that request's code together with the result intent.
		shadowOf(main).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}
}
