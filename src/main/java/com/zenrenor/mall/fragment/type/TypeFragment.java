/*
 * Shows the mall's product categories as a column of radio buttons, with the selected category's
 * sub-types listed beside them. The category list is fetched once with code Util_TYPE. It and the
 * buttons are kept in fields, so when the view is rebuilt the cached buttons are moved into the
 * new RadioGroup instead of the data being fetched again. Picking a category swaps the adapter's
 * list and frees every bitmap in the application-wide image map. Tapping search fetches hot
 * searches and opens SearchActivity with them. A Util_TYPE reply can also check a preselected
 * category given by the "Type_Select" argument.
 */
package com.zenrenor.mall.fragment.type;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.SearchActivity;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.adapter.TypeSecondListAdapter;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.data.CategoryData;
import com.zenrenor.mall.data.TypeData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.SDcardImageLoader;
import com.zenrenor.mall.widget.OrderProductListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TypeFragment extends BaseFragment implements View.OnClickListener{

	public static final int UTIL_CATE = 9005;
	public static final int LOAD_MORE = 9006;
	private List<CategoryData> categoryDatas;
	private List<TypeData> typeDataList;
	private List<RadioButton> buttons;
	private OrderProductListView listView;
	private TextView searchView;	
	private SDcardImageLoader loader;
	private RadioGroup typeGroup;
	private View rootView;

	/**
	 * Index into buttons (and so into categoryDatas) to check once the categories load; -1 means
	 * none.
	 */
	private int selectedType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		View rootView = inflater.inflate(R.layout.fragment_type, container,
				false);
		
		this.rootView = rootView;
		
		if (loader == null)
			loader = new SDcardImageLoader();
		if (categoryDatas == null)
			categoryDatas = new ArrayList<CategoryData>();
		// An empty list means nothing has been loaded yet, so a request goes out and a progress
		// indicator is shown. Otherwise the cached categories are reused and only the buttons are
		// reattached. That path relies on the adapter made during an earlier call.
		if (categoryDatas.size() == 0) {
			HttpClient httpclient = new HttpClient(this, handler);
			httpclient.getCategoryList(MainActivity.Util_TYPE);
			showProgress();
		} else {
			loadButtons(rootView, inflater);
			typeGridAdapter.notifyDataSetInvalidated();
		}

		Bundle args = getArguments();
		if (args != null)
			selectedType = args.getInt("Type_Select", -1);

		searchView = (TextView) rootView.findViewById(R.id.search_view);
		searchView.setOnClickListener(this);
		if (categoryDatas == null && args != null) {
			String str = args.getString("Category");
			try {
				JSONArray jsonArray = new JSONArray(str);
				for (int m = 0; m < jsonArray.length(); m++) {
					CategoryData categoryData = new CategoryData(
							jsonArray.getJSONObject(m));
					categoryDatas.add(categoryData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listView = (OrderProductListView) rootView.findViewById(R.id.type_grid_view);
		if (typeDataList == null)
			typeDataList = new ArrayList<TypeData>();

		// The adapter is built once and kept across view rebuilds, so the last chosen list
		// survives. The new list view is just pointed at it again.
		if (typeGridAdapter == null)
			typeGridAdapter = new TypeSecondListAdapter(getActivity(),
					typeDataList, loader);
		listView.setAdapter(typeGridAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}
		});

		// Marks the type tab as current when hosted by MainActivity.
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).selectItem(MainActivity.TAB_TYPE);
		return rootView;
	}

	/**
	 * Buttons are made once, one per category in the same order, so button k stands for
	 * categoryDatas entry k. Later calls only move the existing buttons into the current view's
	 * RadioGroup.
	 */
	private void loadButtons(View rootView, LayoutInflater inflater) {
		typeGroup = (RadioGroup) rootView.findViewById(R.id.type_group);

		if (buttons == null)
			buttons = new ArrayList<RadioButton>();

		if (buttons.size() == 0) {
			buttons = new ArrayList<>();

			for (int k = 0; k < categoryDatas.size(); k++) {
				RadioButton but = (RadioButton) inflater.inflate(R.layout.but,
						null);
				but.setText(categoryDatas.get(k).getName());
				buttons.add(but);
			}
		}

		// Buttons may still be attached to a previous view; detach before re-adding
		for (int k = 0; k < buttons.size(); k++) {
			RadioButton but = buttons.get(k);
			ViewGroup vg = (ViewGroup) but.getParent();
			if (vg == null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Adding at index k keeps the buttons in category order inside the group.
				typeGroup.addView(but, k, layoutParams);
			} else {
				vg.removeView(but);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				typeGroup.addView(but, k, layoutParams);
			}
		}

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e("test", "````checkId" + checkedId);

				RadioButton radioButton = (RadioButton) typeGroup
						.findViewById(checkedId);
				String typeName = radioButton.getText().toString();
				// Finds the category by comparing the button's text with the category names. The
				// first match wins, and if nothing matches, index stays 0 and the first category
				// is shown.
				int index = 0;
				for (int i = 0; i < categoryDatas.size(); i++)
					if (typeName.equals(categoryDatas.get(i).getName())) {
						index = i;
						break;
					}
				typeDataList = categoryDatas.get(index).getTypeDatas();
				typeGridAdapter.setList(typeDataList);

				// Release the cached bitmaps of the previous category
				MyApplication app = (MyApplication) getActivity()
						.getApplication();
				// Every bitmap in the shared map is recycled, and the same key is removed from the
				// loader's cache. This drops all images of the previous category before the new
				// list is drawn.
				HashMap<String, Bitmap> maps = app.getMap();

				Iterator<Map.Entry<String, Bitmap>> iter = maps.entrySet()
						.iterator();

				while (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter
							.next();

					String key = entry.getKey();
					Bitmap bmp = entry.getValue();
					if (bmp != null)
						bmp.recycle();
					loader.getCaches().remove(key);

				}
				// The map is cleared after the loop, not inside it, which avoids changing it while
				// iterating.
				maps.clear();

				typeGridAdapter.notifyDataSetChanged();
				// A new category always starts at the top of the list.
				listView.smoothScrollToPosition(0);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_view:
			HttpClient httpclient = new HttpClient(this, handler);
			httpclient.getHotSearch(MainActivity.Util_SEARCH);
			showProgress();
			break;
		default:
			break;
		}
	}

	private TypeSecondListAdapter typeGridAdapter;

	protected void handleMessageUpdate(Message msg) {

		switch (msg.what) {
		case MainActivity.Util_TYPE:
			JSONArray jsonArray = (JSONArray) msg.obj;
			CategoryData categoryData = null;
			// Entries that fail to parse are logged and skipped, and the rest are added to
			// categoryDatas.
			for (int m = 0; m < jsonArray.length(); m++) {
				categoryData = null;
				try {
					categoryData = new CategoryData(jsonArray.getJSONObject(m));
					categoryDatas.add(categoryData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// If the fragment is no longer attached, the parsed data is kept but the buttons are
			// not built. The progress indicator is then left as it is.
			if (getActivity() != null) {
				loadButtons(rootView, LayoutInflater.from(getActivity()));

				if (selectedType != -1)
					buttons.get(selectedType).setChecked(true);

				dismissProgress();
			}
			break;
		case MainActivity.Util_SEARCH:
			Bundle bundle = new Bundle();
			// The hot-search reply is passed to SearchActivity as a string, and the progress
			// indicator is closed after the activity starts.
			bundle.putString("hot_search", msg.obj.toString());
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			dismissProgress();
			break;
		// 9005 is the value of UTIL_CATE. The goods-list reply is sent on to TypeListGridActivity
		// as a string.
		case 9005:
			bundle = new Bundle();
			bundle.putString("goods_list", msg.obj.toString());
			intent = new Intent(getActivity(), TypeListGridActivity.class);
			intent.putExtras(bundle);
			dismissProgress();
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
