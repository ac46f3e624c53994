/*
 * Shows the user's point balance, its money value and a paged list of point records. onCreateView
 * asks for page 1 and then advances pageNumber. Pulling up from the end asks for the next page
 * only while the list size is a multiple of 10; otherwise it reports that there is nothing more.
 * Each reply under UTIL_INTEGRAL updates the balance, appends records to the list the adapter
 * shares and ends any running refresh. An empty page steps pageNumber back.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.IntegralListAdapter;
import com.zenrenor.mall.data.IntegralData;
import com.zenrenor.mall.fragment.BaseFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.OrderProductListView;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshObsScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralFragment extends BaseFragment {

	/**
	 * view
	 */
	private ImageView backButton; // 返回键
	private TextView mIntegral;// 积分
	private TextView mMoney;// 现价
	private OrderProductListView listView;// 积分列表
	private PullToRefreshObsScrollView scrollView;// 滚动视图

	/**
	 * data
	 */
	private int count;// 积分
	private String money;// 金钱
	private List<IntegralData> list;// 记录列表
	private IntegralListAdapter adapter;// 记录适配器
	/**
	 * Holds the next page to request: it goes up after each request and down by one when a page
	 * comes back empty.
	 */
	private int pageNumber = 1;//页数

	private final String text = "当前积分可抵扣";

	/**
	 * The what-code passed with each points request, under which handleMessageUpdate receives the
	 * reply.
	 */
	public static final int UTIL_INTEGRAL = 9088;// 用以获取积分

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_integral, container,
				false);

		scrollView = (PullToRefreshObsScrollView) view
				.findViewById(R.id.scroll_view);
		listView = (OrderProductListView) view.findViewById(R.id.integral_list);
		backButton = (ImageView) view.findViewById(R.id.back_button);

		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 请求网络数据
		new HttpClient(this, handler).getIntegral(UTIL_INTEGRAL, pageNumber);
		pageNumber++;

		// 获取控件
		mIntegral = (TextView) view.findViewById(R.id.now_integral);
		mMoney = (TextView) view.findViewById(R.id.intergral_price);

		// The list must exist before the adapter is built from it, since replies append to this
		// same instance and then call notifyDataSetChanged.
		init();

		adapter = new IntegralListAdapter(list, getActivity());
		listView.setAdapter(adapter);
		scrollView.scrollToTop();
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A size that is a multiple of 10 is taken to mean more pages may exist.
						// For example, 20 records (two pages) asks for page 3, while 25 records
						// stops. An empty list (0) also asks.
						if (list.size() % 10 == 0) {
							new HttpClient(IntegralFragment.this, handler)
									.getIntegral(UTIL_INTEGRAL, pageNumber);
							pageNumber++;
						} else {
							Handler handler = new Handler();
							Runnable runnable = new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getActivity(), "没有更多了",
											Toast.LENGTH_SHORT).show();
									scrollView.onRefreshComplete();
								}
							};
							// For the no-more case, the toast and onRefreshComplete run 500 ms
							// later on a Handler created on the calling thread, which ends the
							// pull-up indicator.
							handler.postDelayed(runnable, 500);
						}

					}
				});
		return view;
	}

	private void init() {
		list = new ArrayList<IntegralData>();
	}

	@Override
	protected void handleMessageUpdate(Message msg) {
		switch (msg.what) {
		case UTIL_INTEGRAL:
			JSONObject data = (JSONObject) msg.obj;
			try {
				JSONObject json = data.getJSONObject("UserPonintsInfo");
				count = json.getInt("Conunt");
				double m = json.getDouble("Money");
				// Pads one decimal place to two: 12.5 gives "12.5" with the dot at index 2 and
				// length 4, so it becomes "12.50", while 12.25 is left as is.
				money = m + "";
				// 只有一位小数时补齐为两位
				if (money.indexOf(".") == money.length() - 2) {
					money += "0";
				}
				mIntegral.setText(count + " 分");
				mMoney.setText(text + money + "元");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONArray array = data.getJSONArray("ListCreditLogInfo");
				if (array.length() == 0) {
					// After an empty page, stepping pageNumber back makes the next pull ask for
					// the same page again. The break skips notifyDataSetChanged.
					pageNumber--;
					Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT)
							.show();
					if (scrollView.isRefreshing()) {
						scrollView.onRefreshComplete();
					}
					break;
				}
				for (int i = 0; i < array.length(); i++) {
					IntegralData integralData = new IntegralData(
							array.getJSONObject(i));
					list.add(integralData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs even if parsing the record array failed, and it ends the refresh whether
			// or not any records were added.
			adapter.notifyDataSetChanged();
			if (scrollView.isRefreshing()) {
				scrollView.onRefreshComplete();
			}
			break;
		}

	}
}
