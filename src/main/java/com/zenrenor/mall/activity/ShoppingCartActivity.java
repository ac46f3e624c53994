/*
 * Hosts ShoppingFragment in the R.id.viewPagerMain container, so the cart can open as its own
 * screen. The activity itself sends no requests, which leaves its message handler empty.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.ShoppingFragment;
import com.zenrenor.mall.tools.MyFragmentManager;

/**
 * 购物车（商品详情、商品列表进入），显示 ShoppingFragment
 */
public class ShoppingCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		MyFragmentManager.SwitchFragment(getSupportFragmentManager(), new ShoppingFragment(), false, R.id.viewPagerMain);
	}

	@Override
	public void handleMessageUpdate(Message msg) {

	}

}
