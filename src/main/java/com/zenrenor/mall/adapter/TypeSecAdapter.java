/*
 * Binds a list of GoodsData to rows that use either the list layout or the grid layout, chosen by
 * flag. getView reuses rows through a ViewHolder, fills in the name, the shop price and a
 * struck-through market price, and starts an async image load. Clicking a row opens
 * GoodsDetailsActivity with the goods id. The add-to-cart button fetches product details through
 * HttpClient and shows AddinCarDialog when the response arrives. When the context is a
 * BaseActivity, the activity's progress indicator is shown around that request.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.BaseActivity;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.data.ProductDetailData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.PriceTool;
import com.zenrenor.mall.widget.AddinCarDialog;

import java.util.List;

import org.json.JSONObject;

public class TypeSecAdapter extends BaseAdapter {


	/**
	 * Picks the row layout: 1 inflates the list item and 2 inflates the grid item.
	 */
	int flag=0;

	public TypeSecAdapter (Context context, List<GoodsData> list,int flag){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.flag = flag;
	}

	private Context context;
	private List<GoodsData> list;
	private LayoutInflater mInflater;
	private ImageLoader asynImageLoader = new ImageLoader();

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			// The layout is chosen only when a new row is inflated; a recycled row keeps the
			// layout it was first built with, so flag has to stay fixed for the adapter's
			// lifetime.
			if(flag == 1)
				convertView = mInflater.inflate(R.layout.type_list_sec_item, null);
			else if( flag == 2 )
				convertView = mInflater.inflate(R.layout.type_grid_sec_item,null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(list.get(position).getName());

		// The currency sign is prepended before PriceTool.checkPrice sees the text, e.g. a shop
		// price of 12.5 is passed in as "￥12.5".
		String price = "￥" + list.get(position).getShopPrice();
		holder.price.setText(PriceTool.checkPrice(price));

		String oldprice = "￥" + list.get(position).getMarketPrice();
		holder.oldPrice.setText(PriceTool.checkPrice(oldprice));

		// The button is looked up and its listener replaced on every bind, so a recycled row's
		// button always acts on the row's current position.
		Button addinCartButton = (Button) convertView.findViewById(R.id.addin_cart);
		addinCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsData gd = list.get(position);
				// When HttpClient.isClickable returns false the click does nothing.
				if(HttpClient.isClickable()){
					// The handler runs when the response arrives and treats msg.obj as the
					// product-detail JSONObject. It hides the progress indicator before showing
					// the dialog.
					new HttpClient(context, new Handler(){
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							ProductDetailData product = new ProductDetailData((JSONObject) msg.obj);
							AddinCarDialog.Builder builder = new AddinCarDialog.Builder(context,product);
							AddinCarDialog dialog = builder.create();
							if(context instanceof BaseActivity)
								((BaseActivity)context).dismissProgress();
							dialog.show();
						};
					}).getGoodsData(1,gd.getId());
					// Progress is shown after the request is issued; the handler above dismisses
					// it.
					if(context instanceof BaseActivity)
						((BaseActivity)context).showProgress();
				}

			}
		});

		// The details screen reads the id from the extras under the key "Goods_Id".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsData data = list.get(position);
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Goods_Id", list.get(position).getId());
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		// setFlags replaces all of the paint's flags with the strike-through flag alone.
		holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The loading drawable is shown until the remote picture arrives.
		asynImageLoader.showImageAsyn(holder.picture,
				list.get(position).getPictureUrl(), R.drawable.pic_productlist_loading);
		return convertView;
	}

	private class ViewHolder{
		TextView name;
		TextView price;
		TextView oldPrice;
		ImageView picture;
	}
}
