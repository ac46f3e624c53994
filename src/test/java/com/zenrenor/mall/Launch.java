/*
 * Runs the whole app once and prints each tab's visible text. Without a given server URL it starts
 * a MallServer on a free port and publishes the URL in mall.server; StartActivity then starts
 * MainActivity, whose Intent is caught and built into a real activity. Each tab is selected, given
 * time to load and printed, followed by the latest toast.
 */
package com.zenrenor.mall;

import android.content.Intent;
import android.widget.RadioButton;

import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallserver.MallServer;

/**
 * 启动器（mvn -q test -Dtest=Launch）：Robolectric 是宿主。没有 -Dmall.server 时在本机空闲端口启动商城服务器替身；
 * 启动 StartActivity，由它的计时器打开 MainActivity，等首页加载后逐个标签打印屏幕上的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Bottom tabs in the order they are printed.
	 */
	private static final int[] TABS = { R.id.item_home_button, R.id.item_type_button, R.id.item_campaign_button,
			R.id.item_shopping_button, R.id.item_info_button };

	@Test
	public void launch() throws Exception {
		MallServer server = null;
		if (System.getProperty("mall.server") == null) {
			// Port 0 requests any free port; getPort reports the one chosen.
			server = MallServer.start(0);
			System.setProperty("mall.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
		System.out.println("服务器: " + System.getProperty("mall.server") + "  位置: " + System.getProperty("baidu.location"));
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent[] next = new Intent[1];
		MallTestCase.waitFor(() -> (next[0] = MallTestCase.nextStarted()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// 定位、选门店、加载首页商品；没有定位时等到应用自己的 8 秒超时
		MallTestCase.settle(System.getProperty("baidu.location") == null ? 9000 : 3000);
		for (int tab : TABS) {
			RadioButton button = main.findViewById(tab);
			if (!button.isChecked()) {
				button.performClick();
				MallTestCase.settle(1500);
			}
			System.out.println("==== " + button.getText());
			for (String text : MallTestCase.texts(main)) {
				System.out.println(text);
			}
		}
		System.out.println("==== 最近的提示: " + MallTestCase.toast());
		// Only a server started here is stopped; one given through -Dmall.server is left running.
		if (server != null) {
			server.stop();
		}
	}
}
