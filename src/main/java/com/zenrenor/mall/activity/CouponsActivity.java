/*
 * Lets the user pick a usable coupon and return it to the caller. On create it rebuilds an
 * index-to-value map from the extras "size" and "0", "1", and so on. It sends that map to
 * getUsefulCoupons under request code 1. The JSON array in the reply is parsed into CouponData
 * items, which are appended to the list the adapter shows. Tapping a row hands that coupon back
 * with RESULT_OK and closes the screen.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.CouponsAdaper;
import com.zenrenor.mall.data.CouponData;
import com.zenrenor.mall.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 优惠券
 * 
 * 
 */
public class CouponsActivity extends BaseActivity {

	private ListView couponsList;
	private ImageView backButton;
	private TextView nullMessage;

	private CouponsAdaper adapter;
	private List<CouponData> coupons;

	private String index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);

		Bundle bundle = this.getIntent().getExtras();
		int size = bundle.getInt("size");
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		// For size = 2 with extras "0" = 12 and "1" = 30, the map becomes {0→12, 1→30}; a missing
		// key reads as 0.
		for (int i = 0; i < size; i++) {
			int k = bundle.getInt("" + i);
			map.put(i, k);
		}
		new HttpClient(this, handler).getUsefulCoupons(1, map);

		couponsList = (ListView) findViewById(R.id.coupons_list);
		backButton = (ImageView) findViewById(R.id.back_button);
		nullMessage = (TextView) findViewById(R.id.null_message);

		coupons = new ArrayList<CouponData>();
		adapter = new CouponsAdaper(coupons, this);

		couponsList.setAdapter(adapter);

		couponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				// coupons is the same list the adapter shows and handleMessageUpdate fills, so
				// position indexes straight into it.
				bundle.putSerializable("coupon", coupons.get(position));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller the default RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 1:
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// An element that is not a JSON object is skipped and the rest still load.
					CouponData cd = new CouponData(
							jsonArray.getJSONObject(i), false);
					coupons.add(cd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Items are appended, not replaced, so a second reply would add to the list; an empty
			// result only shows the null message.
			if (coupons.size() > 0) {
				adapter.notifyDataSetChanged();
				nullMessage.setVisibility(View.GONE);
			} else {
				nullMessage.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
