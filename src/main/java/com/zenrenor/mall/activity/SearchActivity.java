/*
 * Search screen: shows hot-search entries passed in as the "hot_search" JSON extra, a list of past
 * searches read through SearchHistoryTool, and a keyword box. A keyword search goes out as request
 * 9005, and a non-empty JSON reply is handed to TypeListGridActivity. Tapping a hot entry opens a
 * goods-type list or a goods detail page directly. Hot-entry taps, and keyword results that carry
 * a title, store a SearchHistoryData string first, and the history list is reloaded on every
 * onResume so those entries show on return.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.SearchHistoryAdapter;
import com.zenrenor.mall.data.HotSearchData;
import com.zenrenor.mall.data.SearchHistoryData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.SearchHistoryTool;
import com.zenrenor.mall.widget.CustomUnitLinearLayout;
import com.zenrenor.mall.widget.IOSDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity {

	private TextView backButton;
	private CustomUnitLinearLayout gridView;
	private EditText search;
	private ListView listView;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * Created once and refilled in place by initHistory, so this same instance is the one handed
	 * to historyAdapter for the life of the screen.
	 */
	private List<SearchHistoryData> SearchHistoryDatas;
	private List<HotSearchData> hotSearchDatas;
	private Button searchButton, clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		Bundle bundle = this.getIntent().getExtras();
		String hotSearchJson = bundle.getString("hot_search");

		search = (EditText) findViewById(R.id.etName);
		clearButton = (Button) findViewById(R.id.clear_button);
		JSONArray jsonArray = new JSONArray();

		// Always null on a new instance, so the parse runs on each onCreate. A malformed array
		// leaves jsonArray empty and no hot items appear, while a single bad element is skipped
		// and the rest kept.
		if (hotSearchDatas == null) {
			try {
				jsonArray = new JSONArray(hotSearchJson);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			hotSearchDatas = new ArrayList<HotSearchData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					HotSearchData data = new HotSearchData(jsonArray.getJSONObject(i));
					hotSearchDatas.add(data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		backButton = (TextView) findViewById(R.id.BackButton);
		searchButton = (Button) findViewById(R.id.search_button);

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = search.getText().toString();
				searchByString(keyword);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (CustomUnitLinearLayout) findViewById(R.id.hot_search);
		initHot();

		listView = (ListView) findViewById(R.id.history_search);
		initHistory();
		// Created here, before the first onResume, which needs it set when it calls
		// notifyDataSetChanged.
		historyAdapter = new SearchHistoryAdapter(SearchHistoryDatas, this);
		listView.setAdapter(historyAdapter);

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final IOSDialog dialog = new IOSDialog(SearchActivity.this).builder();
				dialog.setTitle("提 示");
				dialog.setMsg("是否清空历史搜索记录");
				// The positive slot carries the cancel label and only dismisses; the confirm label
				// sits in the negative slot and is the one that wipes history.
				dialog.setPositiveButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissDialog();
					}
				});
				dialog.setNegativeButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchHistoryTool.clearHistory(SearchActivity.this);
						// Reloads from storage after clearing so the in-memory list matches what
						// is stored, then redraws.
						initHistory();
						historyAdapter.notifyDataSetChanged();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Appends one inflated item per hot entry to gridView in list order; nothing is removed first,
	 * so a second call would add duplicates.
	 */
	private void initHot() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < hotSearchDatas.size(); i++) {
			View v = mInflater.inflate(R.layout.search_hot_item, null);
			TextView tv = (TextView) v.findViewById(R.id.name);
			tv.setText(hotSearchDatas.get(i).getTitle());
			gridView.addView(v);
			// Copied into a final local so the click listener can read this item's index.
			final int finalI = i;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// typeExt 1 opens a type list with idExt as Goods_Type_Id, and 2 opens goods
					// details with idExt as Goods_Id; any other value does nothing and records no
					// history.
					if (hotSearchDatas.get(finalI).getTypeExt() == 1) {
						Intent intent = new Intent(SearchActivity.this, TypeListGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Goods_Type_Id", hotSearchDatas.get(finalI).getIdExt());
						intent.putExtras(bundle);
						SearchHistoryData data = new SearchHistoryData(hotSearchDatas.get(finalI).getIdExt(), hotSearchDatas.get(finalI).getTypeExt(), hotSearchDatas.get(finalI).getTitle());
						SearchHistoryTool.addHistory(SearchActivity.this, data.toString());
						startActivity(intent);
					} else if (hotSearchDatas.get(finalI).getTypeExt() == 2) {
						Intent intent = new Intent(SearchActivity.this, GoodsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Goods_Id", hotSearchDatas.get(finalI).getIdExt());
						intent.putExtras(bundle);
						SearchHistoryData data = new SearchHistoryData(hotSearchDatas.get(finalI).getIdExt(), hotSearchDatas.get(finalI).getTypeExt(), hotSearchDatas.get(finalI).getTitle());
						SearchHistoryTool.addHistory(SearchActivity.this, data.toString());
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate on first start, so history is read twice then. On return
		// from a result page it picks up entries just added.
		initHistory();
		historyAdapter.notifyDataSetChanged();
	}

	private void initHistory() {
		if (SearchHistoryDatas == null) {
			SearchHistoryDatas = new ArrayList<SearchHistoryData>();
		} else {
			SearchHistoryDatas.clear();
		}
		Set<String> set = SearchHistoryTool.getHistory(this);
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String historyItem = iterator.next();
			SearchHistoryDatas.add(new SearchHistoryData(historyItem));
		}
	}

	public void searchByString(String keyword) {
		// Only the keyword varies; the other three arguments are passed as fixed values.
		new HttpClient(this, handler).SearchData(9005, keyword, 1, 0, 0);
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case 9005:
			JSONArray jsonArray = (JSONArray) msg.obj;
			// An empty array only shows a no-results toast and stays on this screen.
			if (jsonArray.length() == 0) {
				Toast.makeText(SearchActivity.this, "未搜索到相关的商品", Toast.LENGTH_SHORT).show();
			} else {
				// Reuses any data bundle the reply carries, so fields already on it travel with
				// search_json to the next screen.
				Bundle bundle = msg.getData();
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putString("search_json", jsonArray.toString());
				Intent intent = new Intent(SearchActivity.this, TypeListGridActivity.class);
				intent.putExtras(bundle);
				// History is written only when that bundle holds a "title". The entry gets id 0
				// and type 0, which matches neither hot-entry type.
				String title = bundle.getString("title", null);
				if (title != null) {
					SearchHistoryData data = new SearchHistoryData(0, 0, title);
					SearchHistoryTool.addHistory(SearchActivity.this, data.toString());
				}
				startActivity(intent);
			}
			break;
		}
	}
}
