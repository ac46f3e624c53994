/*
 * Hosts an AddressSelectFragment in the viewPagerMain container, passing it the boolean argument
 * type set to true; handleMessageUpdate ignores every message.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.info.AddressSelectFragment;
import com.zenrenor.mall.tools.MyFragmentManager;

public class OrderAddressSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_address_select);
		
		Fragment fragment = new AddressSelectFragment();
		Bundle b = new Bundle();
		b.putBoolean("type", true);
		fragment.setArguments(b);
		MyFragmentManager.SwitchFragment(getSupportFragmentManager(), fragment, false, R.id.viewPagerMain);
		
		
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		
	}

}
