/*
 * Flattens a cart of campaign groups, each holding goods, into one list of rows of three kinds: a
 * group header (skipped for groups whose pmId is -1), a message row for each non-empty entry under
 * keys 1, 2 and 3 of a goods item's campaign map, and the goods row itself, which follows its
 * message rows. getCount and positionCheck walk the same nested lists in the same order, so a flat
 * position maps back to a group index, goods index and row kind, which getItemViewType and getView
 * rely on. Checked state and selected goods ids are kept per flat position, so initMap must run
 * again whenever the list changes, as setList does. Checkbox and quantity clicks send requests
 * through HttpClient and push the returned totals into the owning ShoppingFragment.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.data.CartCampainData;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.fragment.ShoppingFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.tools.SidTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment given to the constructor must be a ShoppingFragment wherever a checkbox or quantity
 * button is used, because those handlers cast it without checking.
 */
public class ShoppingAdapter extends BaseAdapter {
	private List<CartCampainData> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Flat position to goods id for each checked goods row; it is sent whole with each selection
	 * and quantity request, and its size is compared with size to decide the select-all state.
	 */
	private HashMap<Integer,Integer> map;
	/**
	 * Checked state per goods-row flat position; getView reads it to restore each checkbox on
	 * every bind.
	 */
	private HashMap<Integer,Boolean> selectMap;
	/**
	 * Checkbox of each freshly inflated goods row, keyed by the position it was first inflated
	 * for; a recycled row keeps its first key.
	 */
	private HashMap<Integer,CheckBox> boxes;
	private Fragment fragment;
	/**
	 * Total goods across all groups, not counting header or message rows.
	 */
	private int size = 0;
	private boolean checkAllFlag = false;
	private int checkAllIndex = 0;
	public void setCheckAllFlag(){
		checkAllFlag = true;
		checkAllIndex = 0;
	}

	/**
	 * Rebuilding selectMap and size before notifying keeps position-keyed state in step with the
	 * new row layout.
	 */
	public void setList(List<CartCampainData> list){
		this.list = list;
		initMap();
		this.notifyDataSetChanged();
	}
	public void clearMap(){
		map.clear();
	}
	/**
	 * The maps are created before initMap runs because initMap fills selectMap.
	 */
	public ShoppingAdapter(List<CartCampainData> list, Context context,Fragment fragment){
		this.list = list;
		mInflater = LayoutInflater.from(context);
		map = new HashMap<Integer,Integer>();
		selectMap = new HashMap<Integer,Boolean>();
		this.context = context;
		this.fragment = fragment;
		boxes = new HashMap<Integer, CheckBox>();
		initMap();
	}
	public void initMap(){
		selectMap.clear();
		// Only goods rows (row kind 0) get an entry, which is what lets getView unbox
		// selectMap.get(position) for every goods position.
		for(int i=0;i<getCount();i++){
			PositionItem pm = positionCheck(i);
			if(pm.getlNumber()==0){
				Log.e("test", i+"..."+pm.getmNumber()+"..." + pm.getlNumber()+"list"+list.size());
				selectMap.put(i, list.get(pm.getfNumber()).getList().get(pm.getmNumber()).isSelect());
			}
		}
		// Counting goods only means map.size() equals size exactly when each goods row is checked.
		size = 0;
		for(int i=0;i<list.size();i++){
			List<CartGoodsData> mlist = list.get(i).getList();
			size+=mlist.size();
		}
	}
	public HashMap<Integer,Integer> getMap(){
		return map;
	}
	@Override
	public int getCount() {
		int cell = 0;
		if(list!=null){
			cell = list.size();
		}
		// An empty or null list gives no rows at all.
		if(cell==0)return 0;
		else{
			for(int i=0;i<list.size();i++){
				// Start with one header per group and drop it for groups whose pmId is -1.
				// Example: one group with pmId 5 and two goods, the first with only entry 1
				// non-empty, gives 1 + 2 + 1 = 4 rows.
				if(list.get(i).getPmId()==-1)cell--;
				List<CartGoodsData> milist = list.get(i).getList();
				cell = cell + milist.size();
				for(int j=0;j<milist.size();j++){
					CartGoodsData cartGoodsData = milist.get(j);
					HashMap<Integer,String> campaignMap = cartGoodsData.getCampaignMap();
					// Each campaign map must hold non-null values under keys 1, 2 and 3, otherwise
					// equals throws a NullPointerException here and in positionCheck.
					if(!campaignMap.get(1).equals("")){
						cell = cell + 1;
					}
					if(!campaignMap.get(2).equals("")){
						cell = cell + 1;
					}
					if(!campaignMap.get(3).equals("")){
						cell = cell + 1;
					}
				}
			}
		}
		return cell;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		PositionItem pm = positionCheck(position);
		// Row kind -1 (header) maps to view type 0, kind 0 (goods) to 1, and kinds 1 to 3
		// (messages) to 2.
		return pm.getlNumber() > 0 ? 2 : (pm.getlNumber()==0?1:0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CampaignHolder campaignHolder = null;
		MessageHolder messageHolder = null;
		// The flag stays false while the row is bound and is set back to true at the end, so the
		// checkbox handler's request is skipped for anything run during binding.
		HttpClient.setClickable(false);
		int key = getItemViewType(position);
		if(convertView == null){
			switch(key){
			case 0:
				campaignHolder = new CampaignHolder();
				convertView = mInflater.inflate(R.layout.cart_campaign_item, null);
				campaignHolder.name = (TextView)convertView.findViewById(R.id.campaign_name);
				convertView.setTag(campaignHolder);
				break;
			case 1:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shopping_commodity_item, null);
				holder.picture = (ImageView)convertView.findViewById(R.id.picture);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.compaign = (TextView)convertView.findViewById(R.id.compaign_message);
				holder.mCheck = (CheckBox)convertView.findViewById(R.id.select_check);
				holder.addText = (ImageView)convertView.findViewById(R.id.add_button);
				holder.minusText = (ImageView)convertView.findViewById(R.id.minus_button);
				holder.numberText = (TextView)convertView.findViewById(R.id.number_text);
				// Only newly inflated goods rows are recorded, so selectAll reaches just these
				// checkboxes.
				boxes.put(position, holder.mCheck);
				convertView.setTag(holder);
				break;
			case 2:
				messageHolder = new MessageHolder();
				convertView = mInflater.inflate(R.layout.address_item, null);
				messageHolder.name = (TextView)convertView.findViewById(R.id.campaign_name);
				messageHolder.message = (TextView)convertView.findViewById(R.id.campaign_message);
				convertView.setTag(messageHolder);
			}
		}else{
			switch(key){
			case 0:
				campaignHolder = (CampaignHolder)convertView.getTag();
				break;
			case 1:
				holder = (ViewHolder)convertView.getTag();
				break;
			case 2:
				messageHolder = (MessageHolder)convertView.getTag();
			}
		}
		final ViewHolder viewHolder = holder;
		if(holder != null){
			PositionItem pm = positionCheck(position);
			holder.name.setText(list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getName());
			String priceMes = "￥"+list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getShopPrice();
			// Pads the price to two decimals: 12 becomes ￥12.00, 12.5 becomes ￥12.50 because the
			// part from the dot is ".5", and 12.55 stays as is.
			if(priceMes.indexOf(".")==-1){
				priceMes += ".00";
			}else{
				if(priceMes.substring(priceMes.indexOf(".")).length()==2){
					priceMes += "0";
				}
			}
			holder.price.setText(priceMes);
			ImageLoader loader = new ImageLoader();
			loader.showImageAsyn(holder.picture, list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getPictureUrl(), R.drawable.pic_productlist_loading);
			final int id = list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getId();
			// Tapping the picture or the name opens GoodsDetailsActivity for this goods id and
			// sets the fragment's flag first.
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Goods_Id", id);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					if(fragment instanceof ShoppingFragment){
						((ShoppingFragment)fragment).flag=true;
					}
					context.startActivity(intent);
				}
			});
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Goods_Id", id);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					if(fragment instanceof ShoppingFragment){
						((ShoppingFragment)fragment).flag=true;
					}
					context.startActivity(intent);
				}
			});
			holder.numberText.setText(list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getBuyCount()+"");
			holder.mCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured from this bind is used, so state is recorded against
					// the row's position at bind time.
					CheckBox cb = (CheckBox)v;
					boolean isChecked = cb.isChecked();
					if(isChecked){
						PositionItem pm = positionCheck(position);
						selectMap.put(position, true);
						map.put(position, list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getId());
					}else{
						selectMap.put(position, false);
						map.remove(position);
					}
					// When every goods row is checked the fragment's select-all flag is set,
					// otherwise it is cleared.
					if(map.size()==size){
						((ShoppingFragment)fragment).setSelectAllFlag(true);
					}else{
						((ShoppingFragment)fragment).setSelectAllFlag(false);
					}
					if(HttpClient.isClickable()){
						HttpClient client = new HttpClient(context, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								JSONObject jsonObject = (JSONObject) msg.obj;
								if(fragment instanceof ShoppingFragment){
									double price = 0;
									double cutPrice = 0;
									try {
										price = jsonObject.getDouble("OrderAmount");
										cutPrice = jsonObject.getDouble("FullCut");
										((ShoppingFragment)fragment).setTotalPrice(price);
										((ShoppingFragment)fragment).setCutPrice(cutPrice);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
						// The whole map of selected ids is sent; the reply's OrderAmount and
						// FullCut become the fragment's total and cut price.
						client.CheckShoppingItem(1, map, SidTool.getSid(context));
					}
				}
			});
			holder.minusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = viewHolder.numberText.getText().toString();
					int index = Integer.valueOf(str);
					// A count at or below 1 cannot go lower, so a minimum-quantity toast is shown
					// and the text is reset to 1.
					if(index<=1){
						Toast.makeText(context, "最小数量必须为1", Toast.LENGTH_SHORT).show();
						viewHolder.numberText.setText("1");
					}else{
						index--;
						final PositionItem pm = positionCheck(position);
						// The new count is shown before the reply arrives, while the data model's
						// buy count changes only when the reply's State is 1.
						viewHolder.numberText.setText(index+"");
						final int finalIndex = index;
						HttpClient client = new HttpClient(context, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								JSONObject jsonObject = (JSONObject) msg.obj;
								try {
									if(jsonObject.getInt("State")==1){
										double price = jsonObject.getDouble("OrderAmount");
										list.get(pm.getfNumber()).getList().get(pm.getmNumber()).setBuyCount(finalIndex);
										((ShoppingFragment)fragment).setTotalPrice(price);
										double fullCut = jsonObject.getDouble("FullCut");
										((ShoppingFragment)fragment).setCutPrice(fullCut);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						client.EditBuyCountNumber(1, list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getId(), index, map, SidTool.getSid(context));
					}
				}
			});
			holder.addText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = viewHolder.numberText.getText().toString();
					int index = Integer.valueOf(str);
					// Any count of 1 or more is raised by one; only a count below 1 is reset to 1.
					if(index<1){
						Toast.makeText(context, "最小数量必须为1", Toast.LENGTH_SHORT).show();
						viewHolder.numberText.setText("1");
					}else{
						index++;
						final PositionItem pm = positionCheck(position);
						viewHolder.numberText.setText(index+"");
						final int finalIndex = index;
						HttpClient client = new HttpClient(context, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								JSONObject jsonObject = (JSONObject) msg.obj;
								try {
									if(jsonObject.getInt("State")==1){
										double price = jsonObject.getDouble("OrderAmount");
										list.get(pm.getfNumber()).getList().get(pm.getmNumber()).setBuyCount(finalIndex);
										((ShoppingFragment)fragment).setTotalPrice(price);
										double fullCut = jsonObject.getDouble("FullCut");
										((ShoppingFragment)fragment).setCutPrice(fullCut);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						client.EditBuyCountNumber(1, list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getId(), index, map, SidTool.getSid(context));
					}
				}
			});
			// Restores the checkbox from selectMap since a recycled view may still show another
			// row's state.
			holder.mCheck.setChecked(selectMap.get(position));
			if(selectMap.get(position)){
				PositionItem pm2 = positionCheck(position);
				// Each bind of a checked row puts its id back into map, so map refills as rows are
				// shown after clearMap.
				map.put(position, list.get(pm2.getfNumber()).getList().get(pm2.getmNumber()).getId());
			}
		}
		if(campaignHolder != null){
			PositionItem pm = positionCheck(position);
			campaignHolder.name.setText(list.get(pm.getfNumber()).getName());
			// Header rows of groups with pmId -1 are hidden rather than removed.
			if(list.get(pm.getfNumber()).getPmId()==-1){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);
			}
		}
		if(messageHolder != null){
			PositionItem pm = positionCheck(position);
			HashMap<Integer,String> campaignMap = list.get(pm.getfNumber()).getList().get(pm.getmNumber()).getCampaignMap();
			// The row kind picks both the fixed label and which campaign map entry is shown as the
			// message.
			switch(pm.getlNumber()){
			case 1:
				messageHolder.name.setText("单品");
				messageHolder.message.setText(campaignMap.get(1));
				break;
			case 2:
				messageHolder.name.setText("买送");
				messageHolder.message.setText(campaignMap.get(2));
				break;
			case 3:
				messageHolder.name.setText("买赠");
				messageHolder.message.setText(campaignMap.get(3));
				break;
			}
		}
		// Re-enables the requests that the checkbox handler sends.
		HttpClient.setClickable(true);
		return convertView;
	}
	
	/**
	 * Checks each recorded checkbox widget; selectMap and map are not touched here.
	 */
	public void selectAll(){
		Iterator<Map.Entry<Integer, CheckBox>> iter = boxes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, CheckBox> entry = iter.next();
			Integer key = entry.getKey();
			CheckBox val = entry.getValue();
			val.setChecked(true);
		}
	}
	
	/**
	 * Counts down from position across the same rows getCount counts, returning when the count
	 * goes negative. With the four-row example from getCount: 0 gives (0,-1,-1), 1 gives (0,0,1),
	 * 2 gives (0,0,0) and 3 gives (0,1,0).
	 */
	public PositionItem positionCheck(int position){
		int l=position;
		List<CartCampainData> milist = list;
		for(int i=0;i<milist.size();i++){
			l--;
			// Undoes the header step for groups with pmId -1, as they have no header row.
			if(milist.get(i).getPmId()==-1)l++;
			if(l<0)return new PositionItem(i, -1,-1);
			List<CartGoodsData> mjlist = milist.get(i).getList();
			for(int j=0;j<mjlist.size();j++){
				HashMap<Integer,String> campaignMap = mjlist.get(j).getCampaignMap();
				CartGoodsData cartGoodsData = mjlist.get(j);
				// Message rows for entries 1, 2 and 3 are tested before the goods row, so they
				// appear above their goods row.
				if(!campaignMap.get(1).equals(""))l--;
				if(l<0)return new PositionItem(i, j,1);
				if(!campaignMap.get(2).equals(""))l--;
				if(l<0)return new PositionItem(i, j,2);
				if(!campaignMap.get(3).equals(""))l--;
				if(l<0)return new PositionItem(i, j,3);
				l--;
				if(l<0)return new PositionItem(i, j,0);
			}
		}
		// Only reached for a position at or past getCount, with the leftover count as the row
		// kind.
		return new PositionItem(0, 0, l);
	}
	
	private class ViewHolder{
		TextView name;
		ImageView picture;
		TextView price;
		TextView compaign;
		CheckBox mCheck;
		ImageView addText;
		ImageView minusText;
		TextView numberText;
	}
	
	private class CampaignHolder{
		TextView name;
	}
	
	private class MessageHolder{
		TextView name;
		TextView message;
	}
	
	/**
	 * Holds a group index, a goods index within that group, and a row kind: -1 header, 0 goods, 1
	 * to 3 campaign message.
	 */
	public class PositionItem{
		int fNumber;
		int lNumber;
		int mNumber;
		public int getlNumber(){
			return lNumber;
		}
		public int getfNumber(){
			return fNumber;
		}
		
		public int getmNumber() {
			return mNumber;
		}
		public PositionItem(int i,int j,int l){
			fNumber = i;
			lNumber = l;
			mNumber = j;
		}
	}
}
