/*
 * Lets the user rate a finished order: each goods row gets its own rating and text through
 * OrderScoreAdapter, and three bars rate the order as a whole. The order arrives as a JSON string
 * in the "data" extra and is parsed once in onCreate. On submit, one goods-score request is sent
 * per adapter rating and then one order-score request; all of them reply on the shared handler.
 * Only the order-score reply (code 2) is acted on, which closes the screen and stores the order id
 * in AllOrderActivity.updateOrderId.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.OrderScoreAdapter;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.data.OrderData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.OrderProductListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity {

	private Button submitButton;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	private OrderScoreAdapter adapter;
	private OrderProductListView listView;
	private ImageView dropBtn, backButton;
	private RelativeLayout dropZone;
	/**
	 * Stays null when the extra is absent or its JSON fails to parse; the list then shows no rows
	 * and submit returns at once.
	 */
	private OrderData orderData;
	private RatingListener mListener = new RatingListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String data = bundle.getString("data");
			try {
				JSONObject jsonObject = new JSONObject(data);
				orderData = new OrderData(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listView = (OrderProductListView) findViewById(R.id.goods_listview);

		if (orderData == null) {
			List<CartGoodsData> list = new ArrayList<CartGoodsData>();
			adapter = new OrderScoreAdapter(list, this);
		} else {
			adapter = new OrderScoreAdapter(orderData.getList(), this);
		}
		listView.setAdapter(adapter);

		ratingBar1 = (RatingBar) findViewById(R.id.rating1);
		ratingBar2 = (RatingBar) findViewById(R.id.rating2);
		ratingBar3 = (RatingBar) findViewById(R.id.rating3);
		submitButton = (Button) findViewById(R.id.submit_button);
		dropZone = (RelativeLayout) findViewById(R.id.drop_zone);
		dropBtn = (ImageView) findViewById(R.id.drop_btn);
		backButton = (ImageView) findViewById(R.id.back_button);

		ratingBar1.setOnRatingBarChangeListener(mListener);
		ratingBar2.setOnRatingBarChangeListener(mListener);
		ratingBar3.setOnRatingBarChangeListener(mListener);

		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dropZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only expands: the flag is set to true and the icon switched to drop-up, and
				// nothing in this file sets them back.
				adapter.setFlag(true);
				adapter.notifyDataSetChanged();
				dropBtn.setImageResource(R.drawable.btn_dropup);
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有订单数据：无可评价
				if (orderData == null) {
					return;
				}
				// Both maps are keyed by row position, so key i is paired with
				// orderData.getList().get(i) for that row's record id.
				HashMap<Integer, Integer> map = adapter.getRatingBars();
				HashMap<Integer, String> map2 = adapter.getEditTexts();
				for (int i = 0; i < map.size(); i++) {
					Log.e("test", orderData.getOrderId() + "`````" + orderData.getList().get(i).getId());
					// Goods scores use request code 1, which handleMessageUpdate has no case for,
					// so their replies are not acted on.
					new HttpClient(ScoreActivity.this, handler).scoreGoods(1, orderData.getOrderId(), orderData.getList().get(i).getRecordId(), map.get(i), map2.get(i));
				}
				// 订单评分
				new HttpClient(ScoreActivity.this, handler).scoreOrder(2, orderData.getOrderId(), (int) ratingBar1.getRating(), (int) ratingBar2.getRating(), (int) ratingBar3.getRating());
			}
		});
	}

	/**
	 * Keeps user-set ratings whole and at least 1.
	 */
	private class RatingListener implements OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (fromUser) {
				// Truncates rather than rounds: a drag to 3.7 becomes 3, and 0 or 0.5 becomes 1.
				// The setRating call reports back with fromUser false, so this branch does not run
				// again.
				int i = (int) rating;
				if (i < 1) {
					i = 1;
				}
				ratingBar.setRating(i);
			}
		}
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 2: {
			JSONObject object = (JSONObject) msg.obj;
			try {
				int state = object.getInt("State");
				// Any other State leaves the screen open with no message.
				if (state == 1) {
					Toast.makeText(ScoreActivity.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
					AllOrderActivity.updateOrderId = orderData.getOrderId();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		}
	}
}
