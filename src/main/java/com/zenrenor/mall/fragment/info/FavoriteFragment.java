/*
 * Shows the user's favorite products in a pull-up-to-load list, with an edit mode for deleting
 * several at once. Pages are requested by number, and onResume restarts at page 1. After each
 * request pageNumber holds the next page, so the response handler treats pageNumber 2 as the first
 * page. Deleting fires one request per selected row and counts the replies in disIndex against
 * deleteIndex. When all replies have arrived, it leaves edit mode and reloads from page 1.
 * checkMode switches the adapter between NORMAL_MODE and DELETE_MODE and tracks the state in flag.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.CollectionAdapter;
import com.zenrenor.mall.data.FavoriteData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteFragment extends BaseFragment {

	public static final int UTIL_DELETE_FAVORITES = 9086;
	public static final int UTIL_FAVORITE = 9087;

	public static final int NORMAL_MODE = 98;
	public static final int DELETE_MODE = 99;

	private List<FavoriteData> list;

	private PullToRefreshListView favoriteListView;

	private CollectionAdapter adapter;

	private ImageView backButton;

	private TextView deleteButton;
	private Button deleteOKButton;

	/**
	 * True while the adapter is in delete mode; only checkMode flips it.
	 */
	private boolean flag = false;

	/**
	 * The number of delete replies received so far, compared with deleteIndex, the number of
	 * delete requests sent.
	 */
	private int disIndex = 0;
	private int deleteIndex;

	private int pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_collection,
				container, false);

		deleteButton = (TextView) contentView.findViewById(R.id.delete_view);
		favoriteListView = (PullToRefreshListView) contentView
				.findViewById(R.id.collection_list);

		deleteOKButton = (Button) contentView.findViewById(R.id.delete_button);
		deleteOKButton.setVisibility(View.GONE);

		init();
		adapter = new CollectionAdapter(getActivity(), list);
		favoriteListView.setAdapter(adapter);
		backButton = (ImageView) contentView.findViewById(R.id.back_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkMode();
			}
		});

		deleteOKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Integer> list1 = new ArrayList<Integer>();
				// Selection is read from a static map in CollectionAdapter keyed by row position,
				// and positions 0 to size-1 are checked.
				HashMap<Integer, Boolean> hm = CollectionAdapter.getIsSelected();
				for (int i = 0; i < hm.size(); i++) {
					if (hm.get(i)) {
						list1.add(i);
					}
				}
				deleteIndex = list1.size();
				disIndex = 0;
				// Each selected row sends its own request. With nothing selected, deleteIndex is
				// 0, nothing is sent and the screen stays in edit mode.
				for (Integer i : list1) {
					new HttpClient(FavoriteFragment.this, handler)
							.disFavorite(UTIL_DELETE_FAVORITES, list.get(i)
									.getPid());
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		favoriteListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		favoriteListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pages are assumed to hold 10 items. A count such as 23 means the last
						// page was short, so no request is made and "no more" appears after 500
						// ms, which also ends the refresh animation. A count such as 20, or 0,
						// requests pageNumber and advances it.
						if (list.size() % 10 != 0) {
							Handler handler = new Handler();
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "没有更多了",
											Toast.LENGTH_SHORT).show();
									favoriteListView.onRefreshComplete();
								}
							};
							handler.postDelayed(runnable, 500);
						} else {
							new HttpClient(FavoriteFragment.this, handler)
									.getFavoriteProductList(UTIL_FAVORITE,
											pageNumber);
							pageNumber++;
						}
					}
				});
		return contentView;
	}

	private void init() {
		list = new ArrayList<FavoriteData>();
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNumber = 1;
		new HttpClient(this, handler).getFavoriteProductList(UTIL_FAVORITE,
				pageNumber);
		pageNumber++;
		// Cleared after the request is sent, so the adapter shows nothing until page 1 arrives.
		list.clear();
		adapter.changed();
		showProgress();
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case UTIL_DELETE_FAVORITES:
			// Replies are only counted, not checked for success; the reload starts once the count
			// reaches the number of requests sent.
			disIndex++;
			if (disIndex == deleteIndex) {
				checkMode();
				pageNumber = 1;
				list.clear();
				adapter.changed();
				new HttpClient(this, handler).getFavoriteProductList(
						UTIL_FAVORITE, pageNumber);
				pageNumber++;
			}
			break;
		case UTIL_FAVORITE:
			JSONArray jsonArray = (JSONArray) msg.obj;
			if (jsonArray.length() == 0) {
				// An empty page steps pageNumber back, so the next pull asks for the same page
				// again.
				pageNumber--;
				Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
				favoriteListView.onRefreshComplete();
				dismissProgress();
				return;
			}
			// pageNumber is 2 right after page 1 was requested, so a first-page reply replaces the
			// list instead of appending to it.
			if (pageNumber == 2) {
				list.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Log.e("test", jsonArray.getJSONObject(i).toString());
					FavoriteData favoriteData = new FavoriteData(
							jsonArray.getJSONObject(i));
					list.add(favoriteData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.changed();
			favoriteListView.onRefreshComplete();
			dismissProgress();
			break;
		}
	}

	private void checkMode() {
		if (flag) {
			adapter.setMode(NORMAL_MODE);
			deleteButton.setText("编辑");
			deleteOKButton.setVisibility(View.GONE);
		} else {
			adapter.setMode(DELETE_MODE);
			deleteButton.setText("完成");
			deleteOKButton.setVisibility(View.VISIBLE);
		}
		flag = !flag;
	}
}
