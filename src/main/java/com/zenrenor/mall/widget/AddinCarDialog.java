/*
 * Shows a popup for adding one product to the shopping cart, with its name, prices, image, unit
 * options and a quantity stepper. Builder.create takes its view from the themed dialog, sizes it
 * to the screen, wires the buttons and fills the views from the product given to the Builder.
 * Choosing unit values calls loadNewGoods, which finds the matching variant and requests it with
 * code 9010, and the OK button sends an add-to-cart request with code 9014. Replies come back
 * through the Builder's Handler, and the static HttpClient clickable flag blocks a second cart
 * request until a reply turns it back on.
 */
package com.zenrenor.mall.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.adapter.UnitAdapter;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.data.ProductDetailData;
import com.zenrenor.mall.data.UnitData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.interfaces.LoadNewGoodsListener;
import com.zenrenor.mall.tools.SidTool;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddinCarDialog extends Dialog{


	public AddinCarDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets the layout_popup content, and create relies on it to find
	 * pop_layout. The one-argument constructor leaves the dialog empty.
	 */
	public AddinCarDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_popup);
	}

	/**
	 * Holds the views and the current product between create and the asynchronous replies. create
	 * needs a Builder made with a ProductDetailData, since it reads product and goodsData
	 * directly.
	 */
	public static class Builder implements LoadNewGoodsListener {

		private Context context;
		private TextView name;
		private TextView oldPrice;
		private TextView price;
		private Button okButton;
		private ImageView cancelButton;
		private String title;
		private String message;
		private String negativeButtonText;
		private View contentView;
		private ImageView picture;
		private OrderProductListView unitListview;
		private UnitAdapter adapter;
		private TextView numberText;
		private List<TextView> list;
		private ImageView addText;
		private ImageView minusText;
		private List<String> unitList;
		private AddinCarDialog dialog;
		private int pid;
		private ProductDetailData product;
		private GoodsData goodsData;

		/**
		 * A no-argument Handler binds to the looper of the thread that builds the Builder, so
		 * replies run there and can update the views.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				handlerMessage(msg);
			};
		};

		private void handlerMessage(Message msg) {
			String str=null;
			JSONObject jsonObject;
			switch (msg.what) {
			// Reply to loadNewGoods: the fetched product replaces the current one, and the texts,
			// unit list and image are refreshed before clicks are enabled again.
			case 9010:
				jsonObject = (JSONObject) msg.obj;
				product = new ProductDetailData(jsonObject);
				goodsData=product.getGoodsData();
				name.setText(goodsData.getName());
				oldPrice.setText("￥" + goodsData.getMarketPrice());
				price.setText("￥" + goodsData.getShopPrice());
				TestLoadUnit();
				ImageLoader imageLoader=new ImageLoader();
				imageLoader.showImageAsyn(picture, product.getMainImageUrl(), R.drawable.loading);
				HttpClient.setClickable(true);
				break;
			// Reply to the cart request: the server's Message is shown, and the host's cart count
			// is reloaded if the host is a TypeListGridActivity. The dialog closes only when State
			// is 1, so a failed add leaves it open for another try.
			case 9014:
				jsonObject = (JSONObject) msg.obj;
				try {
					str=jsonObject.getString("Message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				if(context instanceof TypeListGridActivity){
					((TypeListGridActivity) context).LoadCartCount();
				}
				HttpClient.setClickable(true);
				try {
					if(jsonObject.getInt("State")==1)
						dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, int pid) {
			this.context = context;
			this.pid=pid;
		}
		
		public Builder(Context context, ProductDetailData product) {
			this.context = context;
			this.product=product;
			this.goodsData=product.getGoodsData();
		}

		public AddinCarDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new AddinCarDialog(context,
					R.style.Custom_Appcomcat_dialog);
			View layout = dialog.findViewById(R.id.pop_layout);
			
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// With more than one unit group the dialog gets a fixed height of three fifths of the
			// screen so the list has room. On a 1080x1920 display that is 756x1152; otherwise it
			// is 756 wide with a wrapped height.
			if (product.getUnits().size() > 1) {
				dialog.setContentView(
						layout,
						new RelativeLayout.LayoutParams(width * 7 / 10,
								height * 3 / 5));
			} else {
				dialog.setContentView(layout, new RelativeLayout.LayoutParams(
						width * 7 / 10, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
			unitListview = (OrderProductListView) layout
					.findViewById(R.id.unit_list);
			// The adapter starts without data and gets the Builder as its LoadNewGoodsListener.
			// TestLoadUnit then fills it from the product.
			adapter = new UnitAdapter(null, context, this);
			unitListview.setDividerHeight(0);
			unitListview.setAdapter(adapter);
			TestLoadUnit();
			name = (TextView) layout.findViewById(R.id.name);
			oldPrice = (TextView) layout.findViewById(R.id.old_price);
			price = (TextView) layout.findViewById(R.id.price);
			okButton = (Button) layout.findViewById(R.id.ok_button);
			cancelButton=(ImageView) layout.findViewById(R.id.cancel_button);
			picture = (ImageView) layout.findViewById(R.id.picture);
			addText = (ImageView) layout.findViewById(R.id.add_button);
			minusText = (ImageView) layout.findViewById(R.id.minus_button);
			numberText = (TextView) layout.findViewById(R.id.number_text);
			numberText.setText("1");
			ImageLoader imageLoader=new ImageLoader();
			imageLoader.showImageAsyn(picture, product.getMainImageUrl(), R.drawable.pic_productlist_loading);
			minusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = numberText.getText().toString();
					int index = Integer.valueOf(str);
					// Quantity never drops below 1. At 1 a toast is shown and the text is reset;
					// otherwise it goes down by one, for example from 3 to 2.
					if (index <= 1) {
						Toast.makeText(context, "最小数量必须为1", Toast.LENGTH_SHORT)
								.show();
						numberText.setText("1");
					} else {
						index--;
						numberText.setText(index + "");
					}
				}
			});
			addText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = numberText.getText().toString();
					int index = Integer.valueOf(str);
					// A value below 1 is reset to 1 instead of being incremented, so the stepper
					// always resumes from a valid quantity.
					if (index < 1) {
						Toast.makeText(context, "最小数量必须为1", Toast.LENGTH_SHORT)
								.show();
						numberText.setText("1");
					} else {
						index++;
						numberText.setText(index + "");
					}
				}
			});
			name.setText(goodsData.getName());
			oldPrice.setText("￥" + goodsData.getMarketPrice());
			price.setText("￥" + goodsData.getShopPrice());
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The static flag is shared by all HttpClient users. It is set false right
					// after sending, and the handler turns it back on when a 9010 or 9014 reply
					// arrives.
					if(HttpClient.isClickable()){
						HttpClient httpClient=new HttpClient(context, handler);
						httpClient.addToCart(
								9014,
								goodsData.getId(),
								SidTool.getSid(context), 
								Integer.valueOf(numberText.getText().toString()));
						HttpClient.setClickable(false);
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
		
		
		/**
		 * Pushes the product's unit groups and current selection into the adapter. It is called
		 * from create and after each 9010 reply, so the list matches whichever product is current.
		 */
		private void TestLoadUnit() {
			adapter.setList(product.getUnits(),
					product.getSelected());
			adapter.notifyDataSetChanged();
		}

		/**
		 * selected maps each unit group index j to the chosen option index within that group. It
		 * must hold the keys 0 to size-1, since selected.get(j) is unboxed.
		 */
		@Override
		public void loadNewGoods(
				HashMap<Integer, Integer> selected) {
			int id=0;
			List<UnitData[]> list = product.getList();
			// find the variant whose unit values all match the current selection
			for (int i = 0; i < list.size(); i++) {
				// Each variant in product.getList is an array with one UnitData per group, and
				// temp counts how many of its value ids equal the chosen ones. For example, if the
				// selections resolve to value ids 5 and 8, the variant [5, 8] reaches temp 2,
				// which equals the selection size, so its pid is taken.
				int temp = 0;
				UnitData[] uds = list.get(i);
				for (int j = 0; j < selected.size(); j++) {
					UnitData unitData = product.getUnits()
							.get(j)
							.get(selected.get(j));
					if (uds[j].getaValueId() == unitData
							.getaValueId())
						temp++;
				}
				// If several variants match, the last one wins because the loop keeps overwriting
				// id.
				if (temp == selected.size()){
					id = uds[0].getPid();
				}
			}
			
			// If no variant matches, id stays 0 and the request is still sent with 0.
			HttpClient httpClient=new HttpClient(context, handler);
			httpClient.getGoodsData(9010, id);
		}
	}
}
