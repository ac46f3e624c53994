/*
 * Lets the user cancel an order with one of four fixed reasons picked in a spinner. The order id
 * comes from the "oid" extra. Pressing submit sends the id and the selected reason text under
 * request code 1. handleMessageUpdate then closes the activity when the reply's "State" is 1, or
 * shows a toast otherwise.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单Activity
 *
 */
public class CancelOrderActivity extends BaseActivity {

	
	private Button submit;
	private Spinner spinner;
	private int oid;
	
	/**
	 * Array positions are the spinner positions, so the text sent on submit is reasons[selected
	 * position].
	 */
	String[] reasons ={"买错了","缺货","无法按时收货","其他"};
	
	BaseAdapter adapter = new BaseAdapter(){

		@Override
		public int getCount() {
			return reasons.length;
		}
		@Override
		public Object getItem(int position) {
			return reasons[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = CancelOrderActivity.this.getLayoutInflater().inflate(R.layout.cancel_reason_item, null);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(reasons[position]);
			return view;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		
		// A missing "oid" key reads as 0; an intent with no extras throws here.
		oid = this.getIntent().getExtras().getInt("oid");
		submit = (Button) findViewById(R.id.submit_button);
		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setAdapter(adapter);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new HttpClient(CancelOrderActivity.this, handler).cancelOrder(1, oid, reasons[spinner.getSelectedItemPosition()]);
			}
		});
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		// Only code 1 is handled, the request code passed to cancelOrder in onClick.
		if (msg.what==1) {
			JSONObject obj = (JSONObject) msg.obj;
			try {
				if (obj.getInt("State")==1) {
					this.finish();
				} else {
					Toast.makeText(this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Reached when "State" is missing or not an integer, or when a failed reply lacks
				// "Message"; the user then sees a generic failure toast.
				e.printStackTrace();
				Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
