/*
 * Shows the user's coupons under three tabs, each with its own list, adapter and ListView; only
 * one view is visible at a time. The first tab's data is requested as soon as the view is created,
 * and the other tabs are fetched when first selected. Replies arrive in handleMessageUpdate under
 * UTIL_COUPONS. msg.arg1 gives the tab (1, 2 or 3) that the JSONArray belongs to, so the handler
 * refills the matching list and notifies its adapter.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.MyCouponsAdapter;
import com.zenrenor.mall.data.CouponData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * One request code serves all three tabs; the tab number passed to getCoupons is expected back
	 * in msg.arg1.
	 */
	public static final int UTIL_COUPONS = 9089;

	private List<CouponData> list1;
	private List<CouponData> list2;
	private List<CouponData> list3;

	private RadioButton tab01;
	private RadioButton tab02;
	private RadioButton tab03;

	private ListView usefulList;
	private ListView usedList;
	private ListView overList;

	private ImageView backButton;

	private RadioGroup group;

	private MyCouponsAdapter adapter1;
	private MyCouponsAdapter adapter2;
	private MyCouponsAdapter adapter3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_coupons,
				container, false);

		// The request goes out before init creates the lists. It relies on the reply being handled
		// later through the handler, after this method has built the lists and adapters.
		new HttpClient(this, handler).getCoupons(UTIL_COUPONS, 1);
		init();

		usefulList = (ListView) contentView.findViewById(R.id.list1);
		usedList = (ListView) contentView.findViewById(R.id.list2);
		overList = (ListView) contentView.findViewById(R.id.list3);
		tab01 = (RadioButton) contentView.findViewById(R.id.tab01);
		tab02 = (RadioButton) contentView.findViewById(R.id.tab02);
		tab03 = (RadioButton) contentView.findViewById(R.id.tab03);
		group = (RadioGroup) contentView.findViewById(R.id.group);
		backButton = (ImageView) contentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// Starts on the first tab, so only the first list is shown.
		tab01.setChecked(true);
		usedList.setVisibility(View.GONE);
		overList.setVisibility(View.GONE);

		// Only the first adapter gets true; what that flag changes is inside MyCouponsAdapter.
		adapter1 = new MyCouponsAdapter(getActivity(), list1, true);
		adapter2 = new MyCouponsAdapter(getActivity(), list2, false);
		adapter3 = new MyCouponsAdapter(getActivity(), list3, false);

		usefulList.setAdapter(adapter1);
		usedList.setAdapter(adapter2);
		overList.setAdapter(adapter3);

		tab01.setOnClickListener(this);
		tab02.setOnClickListener(this);
		tab03.setOnClickListener(this);

		return contentView;
	}

	private void init() {
		list1 = new ArrayList<CouponData>();
		list2 = new ArrayList<CouponData>();
		list3 = new ArrayList<CouponData>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			getActivity().finish();
			break;
		case R.id.tab01:
			tab01.setChecked(true);
			usefulList.setVisibility(View.VISIBLE);
			usedList.setVisibility(View.GONE);
			overList.setVisibility(View.GONE);
			// An empty list triggers a fetch, so a tab whose server result was empty is requested
			// again each time it is selected.
			if (list1.size() == 0) {
				new HttpClient(this, handler).getCoupons(UTIL_COUPONS, 1);
			}
			break;
		case R.id.tab02:
			tab02.setChecked(true);
			usefulList.setVisibility(View.GONE);
			usedList.setVisibility(View.VISIBLE);
			overList.setVisibility(View.GONE);
			if (list2.size() == 0) {
				new HttpClient(this, handler).getCoupons(UTIL_COUPONS, 2);
			}
			break;
		case R.id.tab03:
			tab03.setChecked(true);
			usefulList.setVisibility(View.GONE);
			usedList.setVisibility(View.GONE);
			overList.setVisibility(View.VISIBLE);
			if (list3.size() == 0) {
				new HttpClient(this, handler).getCoupons(UTIL_COUPONS, 3);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case UTIL_COUPONS:
			JSONArray jsonArray = (JSONArray) msg.obj;
			switch (msg.arg1) {
			case 1:
				// For example, a reply with arg1 2 and three objects clears list2, adds three
				// entries and refreshes only adapter2; list1 and list3 are untouched.
				if (list1.size() != 0) {
					list1.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						CouponData couponData = new CouponData(
								jsonArray.getJSONObject(i), true);
						list1.add(couponData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter1.notifyDataSetChanged();
				// Re-enables HttpClient's static click gate after each tab's reply; an unknown
				// arg1 value skips this.
				HttpClient.setClickable(true);
				break;
			case 2:
				if (list2.size() != 0) {
					list2.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						CouponData couponData = new CouponData(
								jsonArray.getJSONObject(i), true);
						list2.add(couponData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter2.notifyDataSetChanged();
				HttpClient.setClickable(true);
				break;
			case 3:
				if (list3.size() != 0) {
					list3.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						CouponData couponData = new CouponData(
								jsonArray.getJSONObject(i), true);
						list3.add(couponData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter3.notifyDataSetChanged();
				HttpClient.setClickable(true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
