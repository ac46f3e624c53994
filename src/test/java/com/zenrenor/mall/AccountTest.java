package com.zenrenor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrenor.mall.activity.AddAddressActivity;
import com.zenrenor.mall.activity.AllOrderActivity;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.activity.ChangePasswordActivity;
import com.zenrenor.mall.activity.DataEditActivity;
import com.zenrenor.mall.activity.LoginActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.NameEditActivity;
import com.zenrenor.mall.activity.RegisterActivity;
import com.zenrenor.mall.http.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 账户、我的、个人资料、收货地址：用户在界面上操作，断言屏幕显示或服务器所存 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 头像用 setImageURI 读本地文件：只有真实的图片解码才支持
public class AccountTest extends MallTestCase {
	private static final String DEMO = "13800000000";

	@Test
	public void loginRefusesWrongPasswordAndAcceptsRightOne() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, DEMO);
		type(login, R.id.password, "654321");
		clickToast(login, R.id.loginButton, "用户名或密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		assertNotNull(HttpClient.getToken());
		login.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		login.findViewById(R.id.forgot_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void registerAndResetPasswordWithTheSmsCode() throws Exception {
		String phone = "13911112222";
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.phone, phone);
		type(register, R.id.password, "abc123");
		type(register, R.id.password_again, "abc123");
		String code = smsCode(register, phone);
		type(register, R.id.code, wrong(code));
		clickToast(register, R.id.submit_button, "验证码错误");
		type(register, R.id.code, code);
		register.findViewById(R.id.submit_button).performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功", toast());

		// 忘记密码：验证码不对时服务器不改密码，界面留在原处
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.phone, phone);
		type(change, R.id.password, "xyz789");
		type(change, R.id.password_again, "xyz789");
		code = smsCode(change, phone);
		type(change, R.id.code, wrong(code));
		change.findViewById(R.id.submit_button).performClick();
		waitFor(HttpClient::isClickable);
		assertFalse(change.isFinishing());
		type(change, R.id.code, code);
		change.findViewById(R.id.submit_button).performClick();
		waitFor(change::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(0, ((JSONObject) call(c -> c.Login(1, phone, "abc123", null))).getInt("State"));
		assertEquals(1, ((JSONObject) call(c -> c.Login(1, phone, "xyz789", null))).getInt("State"));

		// 新用户没有订单：空的第一页也关掉进度框
		Robolectric.buildActivity(AllOrderActivity.class).setup();
		waitFor(() -> "没有更多了".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void formsRefuseBadInput() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.phone, "1380000000");
		clickToast(register, R.id.get_code, "手机号码格式不正确");
		clickToast(register, R.id.submit_button, "手机号码格式不正确");
		type(register, R.id.phone, "13911113333");
		type(register, R.id.password, "abc123");
		type(register, R.id.password_again, "abc124");
		clickToast(register, R.id.submit_button, "两次输入的密码不一致");

		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.phone, "1380000000");
		clickToast(change, R.id.get_code, "手机号码格式不正确");
		ShadowToast.reset();
		change.findViewById(R.id.submit_button).performClick();
		assertTrue(HttpClient.isClickable()); // 没有发出请求
		assertNull(toast());
		type(change, R.id.phone, DEMO);
		type(change, R.id.password, "abc123");
		clickToast(change, R.id.submit_button, "两次输入的密码不一致");
		assertFalse(register.isFinishing() || change.isFinishing());

		NameEditActivity name = open(NameEditActivity.class);
		type(name, R.id.name_edit, "周");
		clickToast(name, R.id.ok_button, "昵称长度不符合规范");
		assertFalse(name.isFinishing());

		AddAddressActivity add = open(AddAddressActivity.class);
		clickToast(add, R.id.save_button, "请输入收货人姓名");
		type(add, R.id.add_address_name, "李雷");
		clickToast(add, R.id.save_button, "请输入收货人联系方式");
		type(add, R.id.add_address_phone, "13911112222");
		clickToast(add, R.id.save_button, "请输入收货人地址");
		assertFalse(add.isFinishing());
	}

	@Test
	public void meTabShowsLoginPromptThenTheUsersData() throws Exception {
		if (HttpClient.getToken() != null) {
			call(c -> c.logoff(1));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.item_info_button).performClick();
		waitFor(() -> main.findViewById(R.id.login_register_text) != null);
		assertEquals("请登录", text(main, R.id.login_register_text));
		assertEquals("0/0", text(main, R.id.grow_up_message));
		assertEquals("0", text(main, R.id.point_message));
		clickToast(main, R.id.data_edit_text, "请先登录");
		assertNull(nextStarted());

		main.findViewById(R.id.login_register_text).performClick();
		Intent intent = nextStarted();
		controller.pause();
		LoginActivity login = open(intent);
		type(login, R.id.username, DEMO);
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		controller.resume();
		String nickName = user().getString("NickName"); // 资料测试可能已改过昵称
		waitFor(() -> nickName.equals(text(main, R.id.login_register_text)) && "800".equals(text(main, R.id.point_message)));
		assertEquals("铜牌会员", text(main, R.id.level_text));
		assertEquals("260/500", text(main, R.id.grow_up_message));

		// 设置里退出登录（删掉头像）再登录：头像重新下载
		File icon = new File(Environment.getExternalStorageDirectory(), "ZSFMall/icon.png");
		waitFor(() -> icon.length() > 0);
		BaseInfoActivity settings = open(new Intent(main, BaseInfoActivity.class).putExtra("from",
				BaseInfoActivity.TAB_INFO_SETTING));
		settings.findViewById(R.id.Logoff_button).performClick();
		waitFor(() -> HttpClient.getToken() == null && !icon.exists());
		login = open(LoginActivity.class);
		type(login, R.id.username, DEMO);
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> icon.length() > 0);
	}

	@Test
	public void profileEditsReachTheServer() throws Exception {
		login();
		new File(Environment.getExternalStorageDirectory(), "ZSFMall").mkdirs(); // StartActivity 建的目录
		DataEditActivity edit = open(DataEditActivity.class);
		waitFor(() -> "小周".equals(text(edit, R.id.name)));
		assertEquals("男", text(edit, R.id.sex_setting_text));
		assertEquals("1990-05-01", text(edit, R.id.setting_text2));

		// 头像：相册里选一张图，上传
		edit.findViewById(R.id.item1).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> user().getString("Avatar").contains("/img/avatar1_"));

		edit.findViewById(R.id.item2).performClick();
		Intent nameIntent = nextStarted();
		assertEquals("小周", nameIntent.getStringExtra("name"));
		Activity name = open(nameIntent);
		type(name, R.id.name_edit, "周周");
		name.findViewById(R.id.ok_button).performClick();
		shadowOf(edit).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		waitFor(() -> "周周".equals(user().getString("NickName")));

		edit.findViewById(R.id.item4).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1992, 7, 15);
		assertEquals("1992-08-15", text(edit, R.id.setting_text2));
		edit.onBackPressed(); // 收起日期选择，保存
		waitFor(() -> user().getString("Bday").startsWith("1992-08-15"));
		assertEquals(1, user().getInt("Gender")); // 性别仍是男

		edit.findViewById(R.id.item3).performClick();
		Intent sexIntent = nextStarted();
		Activity sex = open(sexIntent);
		sex.findViewById(R.id.item3).performClick();
		shadowOf(edit).receiveResult(sexIntent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		waitFor(() -> user().getInt("Gender") == 2);
		assertEquals("女", text(edit, R.id.sex_setting_text));

		edit.findViewById(R.id.item5).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		edit.findViewById(R.id.item6).performClick();
		Intent addresses = nextStarted();
		assertEquals(BaseInfoActivity.class.getName(), addresses.getComponent().getClassName());
		assertEquals(BaseInfoActivity.TAB_INFO_ADDRESS, addresses.getIntExtra("from", 0));
	}

	@Test
	public void addressesAddEditSetDefaultAndDelete() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseInfoActivity.class).putExtra("from",
				BaseInfoActivity.TAB_INFO_ADDRESS);
		BaseInfoActivity page = open(intent);
		ListView list = page.findViewById(R.id.address_select_list);
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(isDefault(list, "空港晶座1栋2单元301"));

		page.findViewById(R.id.add_new_address).performClick();
		Intent addIntent = nextStarted();
		Activity add = open(addIntent);
		type(add, R.id.add_address_name, "李雷");
		type(add, R.id.add_address_phone, "13911112222");
		type(add, R.id.add_address_address, "巴黎都市5栋101");
		add.findViewById(R.id.save_button).performClick();
		waitFor(add::isFinishing);
		returnTo(page, addIntent, add, "新增成功");
		waitFor(() -> row(list, "巴黎都市5栋101") != null);
		assertFalse(isDefault(list, "巴黎都市5栋101"));

		row(list, "巴黎都市5栋101").findViewById(R.id.edit).performClick();
		Intent editIntent = nextStarted();
		Activity edit = open(editIntent);
		assertEquals("李雷", text(edit, R.id.name));
		type(edit, R.id.address, "巴黎都市6栋202");
		edit.findViewById(R.id.save_button).performClick();
		waitFor(edit::isFinishing);
		returnTo(page, editIntent, edit, "修改成功");
		waitFor(() -> row(list, "巴黎都市6栋202") != null);

		ShadowToast.reset();
		row(list, "巴黎都市6栋202").findViewById(R.id.default_check).performClick();
		waitFor(() -> "设置成功".equals(toast()));

		row(list, "空港晶座1栋2单元301").findViewById(R.id.edit).performClick();
		editIntent = nextStarted();
		edit = open(editIntent);
		edit.findViewById(R.id.delete_button).performClick();
		waitFor(edit::isFinishing);
		returnTo(page, editIntent, edit, "删除成功");

		// 重新打开地址页：服务器所存
		ListView reloaded = open(intent).findViewById(R.id.address_select_list);
		waitFor(() -> reloaded.getChildCount() == 2);
		assertNull(row(reloaded, "空港晶座1栋2单元301"));
		assertTrue(isDefault(reloaded, "巴黎都市6栋202"));
		assertFalse(isDefault(reloaded, "蓝光圣菲TOWN城3栋1单元502"));
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void clickToast(Activity activity, int id, String expected) throws Exception {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitFor(() -> expected.equals(toast()));
	}

	/** 点“获取验证码”；短信网关不存在，服务器把验证码打印到它的输出，这里截下那段输出 */
	private static String smsCode(Activity activity, String phone) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			clickToast(activity, R.id.get_code, "验证码已发送，请注意查收");
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("SMS to " + phone + "\\D*(\\d{6})").matcher(printed.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	/** 把被打开界面的结果交回打开它的界面，等那边的提示 */
	private static void returnTo(Activity caller, Intent started, Activity callee, String expected) throws Exception {
		ShadowToast.reset();
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		waitFor(() -> expected.equals(toast()));
	}

	private static View row(ListView list, String address) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (address.equals(((TextView) row.findViewById(R.id.address)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static boolean isDefault(ListView list, String address) {
		return ((CheckBox) row(list, address).findViewById(R.id.default_check)).isChecked();
	}

	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	private static void login() throws Exception {
		assertEquals(1, ((JSONObject) call(c -> c.Login(1, DEMO, "123456", null))).getInt("State"));
	}

	private static JSONObject user() throws Exception {
		return (JSONObject) call(c -> c.getUserInfo(1));
	}
}
