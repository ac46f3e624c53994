/*
 * Shows the details of one order, fetched by the order id passed in the fragment arguments, and
 * lets the user start cancelling it. onCreateView sends a detail request for code 1 and builds the
 * views. handleMessageUpdate parses the reply and hands it to setData, which fills the product
 * list, address, delivery time, four price lines, the state label and the cancel button. After
 * CancelOrderActivity returns, onActivityResult sends the same request again, so the screen is
 * rebuilt from fresh server data.
 */
package com.zenrenor.mall.fragment.info.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.AllOrderActivity;
import com.zenrenor.mall.activity.CancelOrderActivity;
import com.zenrenor.mall.adapter.OrderDetailListAdapter;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.data.OrderDetailData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.OrderTypeTool;
import com.zenrenor.mall.widget.OrderProductListView;
import com.zenrenor.mall.widget.pulltorefresh.library.ObsScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderFinishedFragment extends BaseFragment{
	private ImageView backButton;
	private OrderDetailData orderDetail;
	private TextView address;
	private OrderProductListView listView;
	private ObsScrollView scrollView;
	private OrderDetailListAdapter adapter;
	private List<CartGoodsData> list;
	private TextView OrderStateText;
	private TextView orderId;
	private TextView name;
	private TextView phone;
	private TextView recivedText;
	private TextView totalPrice;
	private TextView couponsPrice;
	private TextView pointPrice;
	private TextView payPrice;
	private Button cancelButton;
	private ImageView finishedImg;
	private TextView loadMore;
	/**
	 * Order id read from the "oid" argument; it stays 0 when the fragment has no arguments. The
	 * first load and the reload after cancelling both use it.
	 */
	private int oid =0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The detail request is sent before the layout is inflated, but setData needs the adapter
		// and views that this method sets up further down.
		Bundle bundle = getArguments();
		if(bundle != null)
			oid = bundle.getInt("oid");
		
		HttpClient httpclient = new HttpClient(this, handler);
		httpclient.getmOrderdetail(1, oid);
		
		View rootView = inflater.inflate(
				R.layout.fragment_order_finished, container, false);
		init(rootView);
		
		// The state label stays hidden until setData has a state to put in it.
		OrderStateText.setVisibility(View.GONE);
		// The adapter starts on the empty list made in init; setData later swaps in the order's
		// items with setList.
		adapter = new OrderDetailListAdapter(list, getActivity());
		listView.setAdapter(adapter);
		scrollView.smoothScrollTo(0, 0);
		return rootView;
	}
	private void init(View rootView){
		list = new ArrayList<CartGoodsData>();
		listView = (OrderProductListView)rootView.findViewById(R.id.all_order_list);
		scrollView = (ObsScrollView)rootView.findViewById(R.id.scroll_view);
		OrderStateText = (TextView)rootView.findViewById(R.id.finished_text);
		orderId = (TextView)rootView.findViewById(R.id.order_id);
		name = (TextView)rootView.findViewById(R.id.name);
		phone = (TextView)rootView.findViewById(R.id.phone);
		address = (TextView)rootView.findViewById(R.id.address);
		recivedText = (TextView)rootView.findViewById(R.id.time_date);
		totalPrice = (TextView)rootView.findViewById(R.id.total_price);
		couponsPrice = (TextView)rootView.findViewById(R.id.coupons_price);
		pointPrice = (TextView)rootView.findViewById(R.id.point_price);
		payPrice = (TextView)rootView.findViewById(R.id.final_price);
		cancelButton = (Button)rootView.findViewById(R.id.cancel_button);
		backButton = (ImageView)rootView.findViewById(R.id.back_button);
		finishedImg = (ImageView)rootView.findViewById(R.id.finished_img);
		loadMore = (TextView)rootView.findViewById(R.id.load_more);
		// The finished badge starts hidden; setData shows it only for state 140.
		finishedImg.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		
	}
	private void setData(final OrderDetailData orderDetail){
		adapter.setList(orderDetail.getList());
		// If there are more than three items, a "load more" control is shown. Clicking it sets the
		// adapter flag, redraws the list and hides the control, so it can be used once per load.
		if(orderDetail.getList().size() > 3){
			loadMore.setVisibility(View.VISIBLE);
			loadMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapter.setFlag(true);
					adapter.notifyDataSetInvalidated();
					loadMore.setVisibility(View.GONE);
				}
			});
		}else{
			loadMore.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		orderId.setText("订单号:"+orderDetail.getOrderNumber());
		name.setText(orderDetail.getAddress().getName());
		phone.setText(orderDetail.getAddress().getPhone());
		address.setText(orderDetail.getAddress().getAddress());
		
		String time = orderDetail.getShipTime();
		// Replaces the character at index 10 with a space, for example "yyyy-MM-ddXhh:mm" becomes
		// "yyyy-MM-dd hh:mm". The string must be at least 11 characters long.
		time = time.substring(0, 10)+" "+time.substring(11);
		// Ship type 0 shows immediate delivery. Any other type shows the reformatted time as a
		// booking.
		if(orderDetail.getShipType() == 0) recivedText.setText("立即配送");
		else recivedText.setText("预约："+time);
		
		String priceMes = "￥"+orderDetail.getPrice();
		// Pads each price to two decimals: "￥12" becomes "￥12.00" and "￥12.5" becomes "￥12.50"
		// (".5" has length 2), while "￥12.55" is left as it is. The same steps repeat for all four
		// prices.
		if(priceMes.indexOf(".")==-1) priceMes += ".00";
		else{
			if(priceMes.substring(priceMes.indexOf(".")).length() == 2)	priceMes += "0";
		}
		totalPrice.setText(priceMes);
		
		priceMes = "￥"+orderDetail.getCouponsPrice();
		if(priceMes.indexOf(".")==-1) priceMes += ".00";
		else{
			if(priceMes.substring(priceMes.indexOf(".")).length() == 2)	priceMes += "0";
		}
		// The coupon and points amounts are shown with a leading minus because they are
		// deductions.
		couponsPrice.setText("-"+priceMes);
		
		priceMes = "￥"+orderDetail.getCreditPrice();
		if(priceMes.indexOf(".")==-1) priceMes += ".00";
		else{
			if(priceMes.substring(priceMes.indexOf(".")).length() == 2)	priceMes += "0";
		}
		pointPrice.setText("-"+priceMes);
		
		priceMes = "￥"+orderDetail.getSurplusMoney();
		if(priceMes.indexOf(".")==-1) priceMes += ".00";
		else{
			if(priceMes.substring(priceMes.indexOf(".")).length() == 2)	priceMes += "0";
		}
		payPrice.setText(priceMes);
		OrderStateText.setText(OrderTypeTool.getTpyeByState(orderDetail.getOrderState()));
		OrderStateText.setVisibility(View.VISIBLE);
		// State 140 shows the finished badge and hides cancel, state 200 only hides cancel, and
		// every other state shows it.
		if(orderDetail.getOrderState() == 140){
			finishedImg.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}else if(orderDetail.getOrderState() == 200){
			cancelButton.setVisibility(View.GONE);
		}
		else {
			cancelButton.setVisibility(View.VISIBLE);
		}
		
		// The listener is set on every load, even when the button is hidden. It passes the id from
		// the loaded detail, not the oid field.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("oid", orderDetail.getOrderId());
				Intent intent = new Intent(getActivity(),CancelOrderActivity.class);
				intent.putExtras(bundle);
				// Request code 2 is the one onActivityResult checks to reload the order.
				startActivityForResult(intent, 2);
				
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int  resultCode, Intent data) {			
		// Reloads for any result code, including when the user backed out without cancelling.
		if(requestCode == 2){
			HttpClient client = new HttpClient(this, handler);
			client.getmOrderdetail(1, oid);
		}

	}
	
	@Override
	protected void handleMessageUpdate(Message msg) {
		switch(msg.what){
		case 1:
			JSONObject jsonObject = (JSONObject)msg.obj;
			Log.e("test", jsonObject.toString());
			// Each reply replaces the stored detail, and setData redraws the whole screen from it.
			orderDetail = new OrderDetailData(jsonObject);
			setData(orderDetail);
			// Records the order id in a static field on AllOrderActivity, which can read it after
			// this screen closes.
			AllOrderActivity.updateOrderId = orderDetail.getOrderId();
			break;
		}
	}
}
