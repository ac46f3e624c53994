/*
 * Confirms an order for the cart items whose ids arrive as extras: "size" plus one id under each
 * key "0" to "size-1". onCreate fires three requests (cart, address list, point balance), and
 * their replies come back through handleMessageUpdate, routed by their UTIL_ codes. The cart reply
 * filters the goods down to the selected ids and supplies the amounts. Address, delivery time and
 * coupon are picked in child screens and returned through onActivityResult under request codes 1,
 * 2 and 3. setAmount recomputes the coupon id and points from the current state whenever an input
 * changes, and submit sends those values with the address id and time.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.OrderDetailListAdapter;
import com.zenrenor.mall.data.AddressData;
import com.zenrenor.mall.data.CartCampainData;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.data.CartStoreData;
import com.zenrenor.mall.data.CouponData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.PriceTool;
import com.zenrenor.mall.tools.SidTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：购物车选中的商品（size，"0".."size-1" = 商品 id），收货地址、配送时间、优惠券、积分，提交订单
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the what codes given to HttpClient so each reply can be routed in
	 * handleMessageUpdate. They must stay distinct from each other.
	 */
	public static final int UTIL_CART = 9045;
	public static final int UTIL_ADDRESS = 9075;
	public static final int UTIL_INTEGRAL = 9089;
	public static final int UTIL_SUBMIT_ORDER = 9046;

	private ImageView backButton;
	private TextView addressText;
	private TextView timeText;
	private TextView couponText;
	private CheckBox usePoints;
	private TextView goodsAmountText;
	private TextView fullCutText;
	private TextView couponAmountText;
	private TextView pointsAmountText;
	private TextView payAmountText;
	private Button submitButton;

	private OrderDetailListAdapter adapter;
	private List<CartGoodsData> list;
	/**
	 * Maps each position index to the goods id of a selected item, read from the launch extras.
	 * The map is sent unchanged with the order and also decides which cart goods are listed.
	 */
	private HashMap<Integer, Integer> pids;

	private AddressData address;
	/**
	 * This is the delivery time shown and submitted until the time picker returns another value.
	 */
	private String time = "立即配送";
	private CouponData coupon;
	/**
	 * The user's point balance from the points reply. It caps how many points can be deducted.
	 */
	private int pointCount = 0;

	private double goodsAmount = 0;
	private double fullCut = 0;
	/**
	 * setAmount rewrites these on every call, and they are the values submitted with the order, so
	 * they always match the last amounts drawn.
	 */
	private int couponId = 0;
	private int points = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		Bundle bundle = getIntent().getExtras();
		pids = new HashMap<Integer, Integer>();
		// Rebuilds the id map from keys "0" to "size-1". A missing key yields 0, because that is
		// Bundle.getInt's default.
		for (int i = 0; i < bundle.getInt("size"); i++) {
			pids.put(i, bundle.getInt("" + i));
		}

		backButton = (ImageView) findViewById(R.id.back_button);
		addressText = (TextView) findViewById(R.id.address_text);
		timeText = (TextView) findViewById(R.id.time_text);
		couponText = (TextView) findViewById(R.id.coupon_text);
		usePoints = (CheckBox) findViewById(R.id.use_points);
		goodsAmountText = (TextView) findViewById(R.id.goods_amount);
		fullCutText = (TextView) findViewById(R.id.full_cut_amount);
		couponAmountText = (TextView) findViewById(R.id.coupon_amount);
		pointsAmountText = (TextView) findViewById(R.id.points_amount);
		payAmountText = (TextView) findViewById(R.id.pay_amount);
		submitButton = (Button) findViewById(R.id.submit_button);

		backButton.setOnClickListener(this);
		addressText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		couponText.setOnClickListener(this);
		usePoints.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		list = new ArrayList<CartGoodsData>();
		adapter = new OrderDetailListAdapter(list, this);
		// Makes the adapter show every selected item rather than only the first three.
		adapter.setFlag(true);
		((ListView) findViewById(R.id.goods_list)).setAdapter(adapter);

		HttpClient httpClient = new HttpClient(this, handler);
		httpClient.getCart(UTIL_CART, SidTool.getSid(this));
		httpClient.getAddressList(UTIL_ADDRESS);
		httpClient.getIntegral(UTIL_INTEGRAL, 1);
		showProgress();
		// Draws all-zero amounts until the cart reply sets goodsAmount and fullCut.
		setAmount();
	}

	/** 计算并显示金额：应付 = 商品金额 - 满减 - 优惠券（满足使用下限时）- 积分抵扣（100 积分 = 1 元），不低于 0 */
	private void setAmount() {
		double couponMoney = 0;
		// Reset on every call, so a coupon whose lower limit is no longer met is not submitted.
		couponId = 0;
		if (coupon != null && goodsAmount >= coupon.getLowerMoney()) {
			couponMoney = coupon.getMoney();
			couponId = coupon.getId();
		}
		// Worked example: goods 50, full cut 5, and a coupon of 10 with a lower limit of 30 give
		// left = 35. With the box ticked and a balance of 5000, points = min(5000, 3500) = 3500,
		// the deduction is 35.00 and the amount to pay is 0.00.
		double left = Math.max(0, goodsAmount - fullCut - couponMoney);
		// Math.round(left * 100) converts yuan into points at 100 points per yuan. The min keeps
		// the deduction from exceeding the amount left.
		points = usePoints.isChecked() ? (int) Math.min(pointCount, Math.round(left * 100)) : 0;

		goodsAmountText.setText("商品金额：" + price(goodsAmount));
		fullCutText.setText("满减：-" + price(fullCut));
		couponAmountText.setText("优惠券：-" + price(couponMoney));
		pointsAmountText.setText("积分抵扣：-" + price(points / 100.0));
		payAmountText.setText("应付：" + price(left - points / 100.0));
	}

	private String price(double price) {
		// Rounds to two decimals before formatting; for example, 3.456 becomes 345.6, rounds to
		// 346, and becomes 3.46.
		return PriceTool.checkPrice("￥" + Math.round(price * 100) / 100.0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.address_text:
			startActivityForResult(new Intent(this, OrderAddressSelectActivity.class), 1);
			break;
		case R.id.time_text:
			startActivityForResult(new Intent(this, TimeSelectActivity.class), 2);
			break;
		case R.id.coupon_text:
			intent = new Intent(this, CouponsActivity.class);
			// Forwards the launch extras, including the selected goods ids, to the coupon screen.
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, 3);
			break;
		case R.id.use_points:
			// A CheckBox has already toggled by the time its click listener runs, so setAmount
			// reads the new state.
			setAmount();
			break;
		case R.id.submit_button:
			// An address is required. It comes either from the default-address reply or from the
			// address picker.
			if (address == null) {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				break;
			}
			// 点击时间不能过快
			if (HttpClient.isClickable()) {
				new HttpClient(this, handler).submitOrder(UTIL_SUBMIT_ORDER, pids, address.getId(), time,
						couponId, points);
				// Cleared before the reply arrives and set back only in the UTIL_SUBMIT_ORDER
				// branch, so further taps are ignored while the order is pending.
				HttpClient.setClickable(false);
				showProgress();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves the current choice unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 收货地址
		case 1:
			try {
				// The picker returns the address as a JSON string under Address_Data, which is
				// parsed back into AddressData.
				setAddress(new AddressData(new JSONObject(data.getExtras().getString("Address_Data"))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 配送时间
		case 2:
			time = data.getExtras().getString("time");
			timeText.setText(time);
			break;
		// 优惠券
		case 3:
			coupon = (CouponData) data.getExtras().getSerializable("coupon");
			couponText.setText(coupon.getName());
			// The amounts are recomputed because a coupon only counts once goodsAmount reaches its
			// lower limit.
			setAmount();
			break;
		}
	}

	private void setAddress(AddressData addressData) {
		address = addressData;
		addressText.setText(address.getName() + "  " + address.getPhone() + "\n" + address.getAddress());
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		try {
			switch (msg.what) {
			case UTIL_CART:
				JSONObject cart = (JSONObject) msg.obj;
				JSONArray stores = cart.getJSONArray("StoreCartList");
				list.clear();
				for (int i = 0; i < stores.length(); i++) {
					for (CartCampainData campaign : new CartStoreData(stores.getJSONObject(i)).getCartCampaignDatas()) {
						for (CartGoodsData goods : campaign.getList()) {
							// Keeps only the cart goods whose id is among the selected ids.
							// containsValue scans the whole map for each item.
							if (pids.containsValue(goods.getId())) {
								list.add(goods);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				// The totals are taken from the reply as given, not summed from the filtered list.
				goodsAmount = cart.getDouble("OrderAmount");
				fullCut = cart.getDouble("FullCut");
				setAmount();
				dismissProgress();
				break;
			case UTIL_ADDRESS:
				JSONArray addresses = (JSONArray) msg.obj;
				// If several addresses are marked default, the last one wins. If none is, address
				// stays null until the user picks one.
				for (int i = 0; i < addresses.length(); i++) {
					AddressData addressData = new AddressData(addresses.getJSONObject(i));
					if (addressData.isDefault()) {
						setAddress(addressData);
					}
				}
				break;
			case UTIL_INTEGRAL:
				pointCount = ((JSONObject) msg.obj).getJSONObject("UserPonintsInfo").getInt("Conunt");
				usePoints.setText("使用积分（共" + pointCount + "积分）");
				// Recomputed so a ticked box uses the new balance as its cap.
				setAmount();
				break;
			case UTIL_SUBMIT_ORDER:
				HttpClient.setClickable(true);
				dismissProgress();
				JSONObject answer = (JSONObject) msg.obj;
				// State 1 means success: the order list opens and this screen closes. Any other
				// state shows the server's Message.
				if (answer.getInt("State") == 1) {
					Toast.makeText(this, "下单成功", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, AllOrderActivity.class));
					finish();
				} else {
					Toast.makeText(this, answer.getString("Message"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
