/*
 * Hosts one of several account pages in the R.id.info_zone container, chosen by the integer "from"
 * extra of the launching intent. Callers set that extra to one of the TAB_INFO_ constants. init
 * first places a LoadingFragment, then maps the code to a page fragment and hands it to
 * MyFragmentManager.SwitchFragment with a stack flag. Codes with no case (data edit, login,
 * received, evaluated, and any unknown value) fall to the default and get another LoadingFragment.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.LoadingFragment;
import com.zenrenor.mall.fragment.MySeviceFragment;
import com.zenrenor.mall.fragment.info.AddressSelectFragment;
import com.zenrenor.mall.fragment.info.ContactCenterFragment;
import com.zenrenor.mall.fragment.info.CouponsFragment;
import com.zenrenor.mall.fragment.info.FavoriteFragment;
import com.zenrenor.mall.fragment.info.IntegralFragment;
import com.zenrenor.mall.fragment.info.MessageCenterFragment;
import com.zenrenor.mall.fragment.info.NoviceGuideFragment;
import com.zenrenor.mall.fragment.info.SettingFragment;
import com.zenrenor.mall.fragment.info.order.OrderFinishedFragment;
import com.zenrenor.mall.tools.MyFragmentManager;

public class BaseInfoActivity extends BaseActivity {

	// 消息中心
	public static final int TAB_INFO_MESSAGE = 501;

	// 设置
	public static final int TAB_INFO_SETTING = 502;

	// 个人信息编辑
	public static final int TAB_INFO_DATA_EDIT = 503;

	// 地址管理
	public static final int TAB_INFO_ADDRESS = 504;

	// 登录页面
	public static final int TAB_INFO_LOGIN = 505;

	// 积分
	public static final int TAB_INFO_INTEGRAL = 506;

	// 优惠券
	public static final int TAB_INFO_COUPONS = 507;
	
	//我的收藏
	public static final int TAB_INFO_COLLECTION = 508;
	
	//全部订单
	public static final int TAB_INFO_ALL_ORDER = 509;
	
	//待收货
	public static final int TAB_INFO_RECEIVED = 512;
	
	//已评价
	public static final int TAB_INFO_EVALUATED = 513;
	
	//新手指导
	public static final int TAB_INFO_NOVICE_GUIDE = 514;
	
	public static final int TAB_INFO_SERVICE = 515;
	
	//关于我们
	public static final int TAB_INFO_ABOUT_US = 516;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_info);

		init();
	}

	private void init() {

		// The launching intent must carry extras: with none, b is null and b.getInt below throws a
		// NullPointerException.
		Bundle b = this.getIntent().getExtras();

		Bundle bundle = new Bundle();

		FragmentManager fm = this.getSupportFragmentManager();
		Fragment fragment = null;

		// stack is still false for the first SwitchFragment call below, which places the loading
		// page before the switch picks the real one.
		boolean stack = false;

		// 判断进入Fragment
		MyFragmentManager.SwitchFragment(fm, new LoadingFragment(),
				stack, R.id.info_zone);
		// A missing "from" key reads as 0, so it lands in the default case.
		int from = b.getInt("from");
		
		switch (from) {
		case TAB_INFO_MESSAGE:
			fragment = new MessageCenterFragment();
			stack = false;
			break;

		case TAB_INFO_SETTING:
			fragment = new SettingFragment();
			stack = false;
			break;

		case TAB_INFO_ADDRESS:
			fragment = new AddressSelectFragment();
			stack = false;
			break;

		case TAB_INFO_COUPONS:
			fragment = new CouponsFragment();
			stack = false;
			break;

		case TAB_INFO_INTEGRAL:
			fragment = new IntegralFragment();
			stack = false;
			break;

		case TAB_INFO_COLLECTION:
			fragment = new FavoriteFragment();
			stack = false;
			break;
			
		// Only the all-orders page gets arguments: the whole incoming extras bundle, "from"
		// included.
		case TAB_INFO_ALL_ORDER:
			fragment = new OrderFinishedFragment();
			fragment.setArguments(b);
			stack = false;
			break;
			
		case TAB_INFO_NOVICE_GUIDE:
			fragment = new NoviceGuideFragment();
			stack = false;
			break;
		
		case TAB_INFO_SERVICE:
			fragment = new ContactCenterFragment();
			stack = false;
			break;
		
		case TAB_INFO_ABOUT_US:
			fragment = new MySeviceFragment();
			stack = false;
			break;
			
		// The only branch that sets stack to true; for example from = 505 (TAB_INFO_LOGIN) has no
		// case and ends up here.
		default:
			stack = true;
			fragment = new LoadingFragment();
			break;
		}

		// Every branch assigns a fragment, so as the switch stands this check always passes.
		if (null != fragment) {

			MyFragmentManager.SwitchFragment(fm, fragment, stack,
					R.id.info_zone);
		}

	}

	/**
	 * This activity sends no HttpClient requests, so it has no replies to handle.
	 */
	@Override
	public void handleMessageUpdate(Message msg) {

	}

}
