/*
 * Base class for the app's Robolectric tests. A MallServer is started on a free port once per test
 * class, and its URL is published in mall.server for the app to use. tick() moves the main
 * looper's clock and the real clock forward together, so answers produced on other threads get
 * delivered and rendered; waitFor repeats it until a condition holds, while settle repeats it for
 * a fixed time. The other helpers read the screen: visible texts, the latest toast, the next
 * started Intent and the list row holding a view.
 */
package com.zenrenor.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrenor.mall.http.HttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import mallserver.MallServer;

/** 测试基类：每个测试类在本机空闲端口启动一个商城服务器替身，并提供等待应答、读屏幕的方法 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestCase {
	/**
	 * Shared by every test in a class; subclasses read its port, e.g. to restore mall.server after
	 * pointing it elsewhere.
	 */
	protected static MallServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MallServer.start(0);
		System.setProperty("mall.server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** 主线程的时钟随真实时间前进 10 毫秒：处理到期的消息、延时任务和界面布局 */
	private static void tick() throws Exception {
		// Both steps are needed: idleFor runs main-thread messages due within 10 ms of looper
		// time, and sleep gives real threads such as network callbacks real time to answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Thread.sleep(10);
	}

	/** 让时间前进，直到条件成立（最多 10 秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked after the condition, so a condition that first holds on the last
		// tick still passes; a condition that throws ends the wait at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			tick();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
		}
	}

	/** 让时间前进约 ms 毫秒，让在途的请求回来 */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Ticks until the real clock passes the deadline, so looper time advances about as far as
		// real time; an ms of 0 returns without a tick.
		while (System.currentTimeMillis() < end) {
			tick();
		}
	}

	/** 用应用自己的 HttpClient 发一个请求，等到它的应答（msg.obj） */
	public static Object call(Consumer<HttpClient> request) throws Exception {
		Object[] answer = new Object[1];
		// The handler runs on the main looper, so waitFor's ticks deliver the answer; a message
		// with a null obj never ends the wait, which fails after 10 s.
		request.accept(new HttpClient(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.obj;
			}
		}));
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** 像用户那样把列表拖到第 position 行再松手：滚动状态从拖动变为静止，其间列表重新布局 */
	public static void drag(AbsListView list, int position) throws Exception {
		// The list's own scroll listener is called directly in a touch sequence's order:
		// TOUCH_SCROLL, setSelection to the row, 50 ms for relayout, then IDLE.
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.setSelection(position);
		settle(50);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** view 所在的列表行 */
	public static View rowOf(View view) {
		// Requires the view to lie inside a ListView; otherwise the climb reaches a parent that is
		// not a View and the cast fails.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 下一个被打开的界面的 Intent */
	public static Intent nextStarted() {
		// Each call takes one Intent from the application's queue; null means no screen was
		// started since the previous call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 界面上所有可见文字，一行一个 */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, and hidden subtrees are skipped as a whole.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
