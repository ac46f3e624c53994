/*
 * Shows one row per attribute group, where each group is a list of UnitData options rendered as
 * CheckBoxes inside a CustomUnitLinearLayout. Each row is labelled with the first option's name.
 * The selected map links a row position to its chosen option index and must be supplied through
 * setList before any binding. buttons records each row's checkboxes so a click can uncheck the
 * previous choice. Checking a new option updates selected and passes the whole map to
 * loadNewGoods, on the context if it implements LoadNewGoodsListener, otherwise on the builder.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.data.UnitData;
import com.zenrenor.mall.interfaces.LoadNewGoodsListener;
import com.zenrenor.mall.widget.AddinCarDialog;
import com.zenrenor.mall.widget.CustomUnitLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnitAdapter extends BaseAdapter{

	public List<List<UnitData>> getList() {
		return list;
	}

	private Context context;
	private LayoutInflater mInflater;	
	private List<List<UnitData>> list ; 
	private AddinCarDialog.Builder builder;
	public UnitAdapter(List<List<UnitData>> list, Context context){
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// Keyed first by row position, then by option index within that row.
		buttons = new HashMap<Integer,HashMap<Integer,CheckBox>>();
		this.context = context;
	}
	
	public UnitAdapter(List<List<UnitData>> list, Context context,AddinCarDialog.Builder builder){
		this(list, context);
		this.builder = builder;
	}
	

	/**
	 * Rows are copied into the adapter's existing list object, so anyone holding that list sees it
	 * change. selected is kept by reference, so clicks write straight into the caller's map.
	 */
	public void setList(List<List<UnitData>> list, HashMap<Integer,Integer> selected){
		this.selected = selected;
		if( this.list == null )
			this.list = new ArrayList<List<UnitData>>();
		else
			this.list.clear();
		for(List<UnitData> l : list){	
			this.list.add(l);
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private HashMap<Integer,HashMap<Integer,CheckBox>> buttons;
	private HashMap<Integer,Integer> selected;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.details_unit_item, null);
			
			holder.unitLayout = (CustomUnitLinearLayout)convertView.findViewById(R.id.unit_select_zone);
			holder.unitMessage = (TextView)convertView.findViewById(R.id.unit_message);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the previous group's options, so they are removed before
			// the new ones are added.
			holder.unitLayout.removeAllViews();
		}
		
		// A fresh map replaces this position's entry in buttons, so only the most recently bound
		// checkboxes are tracked for each row.
		HashMap<Integer,CheckBox> map = new HashMap<Integer,CheckBox>();
		for(int i=0;i<list.get(position).size();i++){
			View v = mInflater.inflate(R.layout.radio_button_item, null);
			final CheckBox tv =(CheckBox)v.findViewById(R.id.unit_type1);
			
			tv.setText((list.get(position)).get(i).getaValue());
			holder.unitLayout.addView(v);
			
			// selected must hold an entry for every row, because the Integer is unboxed here. For
			// example, with {0:2}, only option 2 of row 0 is checked.
			if(selected.get(position)==i)
				tv.setChecked(true);
			else
				tv.setChecked(false);
			
			final int finalI = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself before onClick runs, so isChecked means the user
					// has just checked it. Example: if selected holds 1 and option 3 is clicked,
					// option 1 is unchecked, selected becomes 3, and the listener is notified.
					if(tv.isChecked()){
						buttons.get(position).get(selected.get(position)).setChecked(false);
						selected.put(position, finalI);
						if(context instanceof LoadNewGoodsListener){
							((LoadNewGoodsListener)context).loadNewGoods(selected);
						}else if(builder instanceof LoadNewGoodsListener){
							((LoadNewGoodsListener)builder).loadNewGoods(selected);
						}
					}else{
						// Clicking the already-checked option unchecks it, so it is checked again
						// and the row always keeps exactly one choice.
						tv.setChecked(true);
					}
				}
			});
			map.put(i, tv);
		}
		buttons.put(position, map);
		// The label comes from the first option, so each group needs at least one option.
		holder.unitMessage.setText((list.get(position)).get(0).getaName());
		
		// Text size depends on which one is the listener: size 15 when it is the context, or size
		// 12 in word_black when it is the dialog builder.
		if(context instanceof LoadNewGoodsListener)
			holder.unitMessage.setTextSize(15.0f);
		else if(builder instanceof LoadNewGoodsListener){
			holder.unitMessage.setTextSize(12.0f);
			holder.unitMessage.setTextColor(context.getResources().getColor(R.color.word_black));
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		CustomUnitLinearLayout unitLayout;
		TextView unitMessage;
	}
}
