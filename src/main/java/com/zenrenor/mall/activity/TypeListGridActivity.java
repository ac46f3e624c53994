/*
 * Shows a pageable list of goods that can switch between a list view and a grid view. The goods
 * come from one of several sources chosen by the intent extras: a category enum, a campaign id
 * list, pre-fetched search JSON, a goods type id, or a category id. Every request goes through
 * HttpClient with the shared handler, and each response comes back into handleMessageUpdate keyed
 * by message code. Code 9005 replaces the list with a first page, 9006 appends a later page, and
 * separate codes carry the cart count and hot-search data. Both views share one GoodsData list
 * through two TypeSecAdapter instances, and PageNumber is advanced when a request is sent and
 * stepped back when a response comes back empty.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.TypeSecAdapter;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.SidTool;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshGridView;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品列表Activity
 */
public class TypeListGridActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout shoppingBtn;
	private PullToRefreshListView listView;
	private PullToRefreshGridView gridView;
	private TypeSecAdapter typeSecListAdapter;
	private TypeSecAdapter typeSecGridAdapter;
	private ImageView backButton;
	private RadioButton salesButton, newGoodsButton, priceButton;
	private TextView search, changeListGrid;
	private TextView shoppingNumber;
	/**
	 * Single backing list shared by both adapters; it is created in loadFirstPage, cleared on each
	 * 9005 response and appended to on 9006.
	 */
	private List<GoodsData> list;
	/**
	 * True while the list view is showing and false while the grid is; the change_view button
	 * toggles it.
	 */
	private boolean flag = true;
	/**
	 * Page number of the next request; it starts at 1, becomes 2 once the first page is requested,
	 * and each sort button resets it to 1.
	 */
	private int PageNumber = 1;
	/**
	 * The sales button sets 0, price sets 1 and new goods sets 3; the value is passed unchanged to
	 * every sortable list request.
	 */
	private int sortColumn = 0;// 列表排序方式
	/**
	 * Either 0 or 1; pressing the button of the column already active flips it.
	 */
	private int sortDirection = 0;// 顺序倒序

	RadioGroup group;

	private int goodsTypeId = -1; // 搜索——>类型id
	private String categoryEnum = null; // 搜索——>类型枚举值
	private String campaigns = null; // 搜索——>活动id
	private String searchData = null; // 搜索——>搜索返回的数据
	private String searchStr; // 搜索——>搜索的关键字
	/**
	 * Category id read from the Cate_Id extra in loadFirstPage; it is used only when none of the
	 * other four sources is set.
	 */
	private int CateId;
	/**
	 * Constant values matching flag: true means the list is shown, false means the grid.
	 */
	public final static boolean LIST_FLAG = true;
	public final static boolean GRID_FLAG = false;

	// ----------get shopping cart number code----------
	public static final int UTIL_CART_NUM = 9049;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_list_grid);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			this.categoryEnum = bundle.getString("category_enum", null); // 获取类型枚举值
			this.campaigns = bundle.getString("pidlist", null); // 获取活动id
			this.searchData = bundle.getString("search_json", null); // 获取搜索的数据
			this.searchStr = bundle.getString("title"); // 获取搜索的title
			this.goodsTypeId = bundle.getInt("Goods_Type_Id", -1); // 获取类型id
		}
		// Reset before loadFirstPage so that the first request always asks for page 1.
		PageNumber = 1;
		listView = ((PullToRefreshListView) findViewById(R.id.type_list_view));
		gridView = ((PullToRefreshGridView) findViewById(R.id.type_grid_view));
		salesButton = (RadioButton) findViewById(R.id.sales_button);
		salesButton.setChecked(true);
		newGoodsButton = (RadioButton) findViewById(R.id.new_goods_button);
		priceButton = (RadioButton) findViewById(R.id.price_button);

		group = (RadioGroup) findViewById(R.id.select_zone);
		search = (TextView) findViewById(R.id.search_button);
		changeListGrid = (TextView) findViewById(R.id.change_view);
		// The list view is shown first, matching the initial true value of flag.
		gridView.setVisibility(View.GONE);
		shoppingNumber = (TextView) findViewById(R.id.shopping_number);
		shoppingBtn = (RelativeLayout) findViewById(R.id.btn_shopping_cart);
		// The request is asynchronous, so its results arrive later through handleMessageUpdate.
		loadFirstPage();
		backButton = (ImageView) findViewById(R.id.back_button);

		backButton.setOnClickListener(this);
		changeListGrid.setOnClickListener(this);
		shoppingBtn.setOnClickListener(this);
		search.setOnClickListener(this);
		salesButton.setOnClickListener(this);
		newGoodsButton.setOnClickListener(this);
		priceButton.setOnClickListener(this);
	}

	@SuppressWarnings("unused")
	private void Loading() {
		GoodsData icon = list.get(0);
		typeSecListAdapter = new TypeSecAdapter(this, list, 1);
		typeSecGridAdapter = new TypeSecAdapter(this, list, 2);
		listView.setAdapter(typeSecListAdapter);
		gridView.setAdapter(typeSecGridAdapter); // 为GridView设置Adapter
		/**
		 * 设置ListView刷新
		 */
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 活动商品一次取全，不分页
				if (list.size() % 10 != 0 || campaigns != null) {
					Handler myHandler = new Handler(); // 延时结束刷新
					myHandler.postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(TypeListGridActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
							listView.onRefreshComplete();
						}

					}, 500);
				} else {
					// Sources are checked in this order: category enum, search keyword, goods type
					// id, then category id. The campaign case is already excluded by the check
					// above.
					if (categoryEnum != null) {
						new HttpClient(TypeListGridActivity.this, handler).getGoodEnumList(
								9006, PageNumber, categoryEnum, sortColumn,
								sortDirection);
					} else if (searchData != null) {
						new HttpClient(TypeListGridActivity.this, handler).SearchData(
								9006, searchStr, PageNumber, sortColumn,
								sortDirection);
					} else if (goodsTypeId != -1) {
						new HttpClient(TypeListGridActivity.this, handler).searchByHotSearch(
								9006, goodsTypeId, PageNumber,
								sortColumn, sortDirection);
					} else {
						new HttpClient(TypeListGridActivity.this, handler).getGoodsList(
								9006, PageNumber, CateId, sortColumn,
								sortDirection);
					}

					// Advanced as soon as the request is sent; handleMessageUpdate decrements it
					// if that page comes back empty.
					PageNumber++;
				}

			}
		});

		// ---------------------------------------------------------------------------------------------------------
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// 活动商品一次取全，不分页
				if (list.size() % 10 != 0 || campaigns != null) {
					Handler myHandler = new Handler(); // 延时结束刷新
					myHandler.postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(TypeListGridActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
							gridView.onRefreshComplete();
						}

					}, 500);
				} else {
					if (categoryEnum != null) {
						new HttpClient(TypeListGridActivity.this, handler).getGoodEnumList(
								9006, PageNumber, categoryEnum, sortColumn,
								sortDirection);
					} else if (searchData != null) {
						new HttpClient(TypeListGridActivity.this, handler).SearchData(
								9006, searchStr, PageNumber, sortColumn,
								sortDirection);
					} else if (goodsTypeId != -1) {
						new HttpClient(TypeListGridActivity.this, handler).searchByHotSearch(
								9006, goodsTypeId, PageNumber,
								sortColumn, sortDirection);
					} else {
						new HttpClient(TypeListGridActivity.this, handler).getGoodsList(
								9006, PageNumber, CateId, sortColumn,
								sortDirection);
					}
					PageNumber++;
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge each time the activity returns to the foreground, for example
		// after coming back from the cart screen.
		this.LoadCartCount();
	}

	public void LoadCartCount() {
		// Passes the session id from SidTool; the response arrives as UTIL_CART_NUM and its text
		// is written into the badge.
		new HttpClient(TypeListGridActivity.this, handler).getCarCount(UTIL_CART_NUM,
				SidTool.getSid(TypeListGridActivity.this));
	}

	@Override
	public void handleMessageUpdate(Message msg) {
		JSONArray array = null;
		switch (msg.what) {
			/* 首次加载 */
			case 9005:
				try {
					array = (JSONArray) msg.obj;
					// A 9005 response always replaces the list, which is how both sort changes and
					// the first load start from scratch.
					if (list.size() != 0) {
						list.clear();
					}
					if (array.length() == 0) {
						// Undoes the increment made when the request was sent, so the next request
						// asks for the same page again.
						PageNumber--;
						// Adapters exist only after Loading has run once; on an empty first load
						// nothing is attached and the views stay blank.
						if (typeSecListAdapter != null) {
							typeSecListAdapter.notifyDataSetChanged();
							typeSecGridAdapter.notifyDataSetChanged();
						}
						dismissProgress();
						break;
					}
					for (int i = 0; i < array.length(); i++) {
						GoodsData data = new GoodsData(array.getJSONObject(i));
						list.add(data);
					}
					// Rebuilds the adapters and listeners on every first-page response rather than
					// notifying the existing ones.
					Loading();
					dismissProgress();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			/* 之后更多加载 */
			case 9006:
				try {
					array = (JSONArray) msg.obj;
					// An empty later page ends paging; both views are checked because either one
					// may be holding the refresh state.
					if (array.length() == 0) {
						PageNumber--;
						dismissProgress();
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
						}
						if (gridView.isRefreshing()) {
							gridView.onRefreshComplete();
						}
						break;
					}
					for (int i = 0; i < array.length(); i++) {
						GoodsData data = new GoodsData(array.getJSONObject(i));
						list.add(data);
					}
					// Both adapters wrap the same list, so both are notified even though only one
					// view is visible.
					typeSecListAdapter.notifyDataSetChanged();
					typeSecGridAdapter.notifyDataSetChanged();

					listView.onRefreshComplete();
					gridView.onRefreshComplete();
					dismissProgress();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MainActivity.Util_SEARCH:
				// Passes the hot-search response text on to SearchActivity and re-enables the
				// search button that was blocked in onClick.
				Bundle hot_serch = new Bundle();
				hot_serch.putString("hot_search", msg.obj.toString());
				Intent searchIntent = new Intent(this, SearchActivity.class);
				searchIntent.putExtras(hot_serch);
				startActivity(searchIntent);
				dismissProgress();
				HttpClient.setClickable(true);
				break;
			case UTIL_CART_NUM:
				this.shoppingNumber.setText(msg.obj.toString());
				break;
			default:
				break;
		}

	}

	private void loadFirstPage() {
		// A new list object is created here; the adapters built later by Loading hold this
		// instance.
		list = new ArrayList<GoodsData>();
		Bundle bundle = this.getIntent().getExtras();
		this.CateId = bundle.getInt("Cate_Id");
		// ★----------搜索部分代码根据categoryEnum，campaigns，searchData，goodsTypeId区分----------★
		if (this.categoryEnum != null) {
			new HttpClient(this, handler).getGoodEnumList(9005, PageNumber,
					this.categoryEnum, sortColumn, sortDirection);
		} else if (this.campaigns != null) {
			new HttpClient(this, handler).getCampaignGoodsList(9005,
					campaigns);
		} else if (this.searchData != null) {
			// Search results arrive already in the intent, so they are parsed here and posted to
			// the handler as a 9005 message instead of sending a request. Malformed JSON is only
			// logged, and no list is shown.
			try {
				JSONArray array = new JSONArray(this.searchData);
				Message msg = new Message();
				msg.what = 9005;
				msg.obj = array;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (this.goodsTypeId != -1) {
			new HttpClient(this, handler).searchByHotSearch(9005,
					goodsTypeId, PageNumber, sortColumn, sortDirection);
		} else {
			new HttpClient(this, handler).getGoodsList(9005, PageNumber, CateId,
					sortColumn, sortDirection);
		}
		// Incremented for every source, including campaigns and pre-loaded search data, so the
		// next page request asks for page 2.
		PageNumber++;
		// The progress indicator is dismissed in handleMessageUpdate when a list response arrives.
		showProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_button:
				// The static clickable flag stops a second tap from sending another hot-search
				// request until the Util_SEARCH response resets it.
				if (HttpClient.isClickable()) {
					new HttpClient(this, handler).getHotSearch(MainActivity.Util_SEARCH);
					HttpClient.setClickable(false);
				}
				break;
			case R.id.back_button:
				this.finish();
				break;
			case R.id.sales_button:
				// Reset to 1 because the 9005 response replaces the whole list with the newly
				// sorted first page.
				PageNumber = 1;
				// Pressing the active column flips the direction: sales at direction 0 becomes 1,
				// and a second press returns it to 0. Switching from another column starts at
				// direction 0.
				if (this.sortColumn == 0) {
					if (this.sortDirection == 0) {
						this.sortDirection = 1;
					} else {
						this.sortDirection = 0;
					}
				} else {
					this.sortColumn = 0;
					this.sortDirection = 0;
				}
				if (this.categoryEnum != null) {
					new HttpClient(this, handler).getGoodEnumList(9005,
							PageNumber, this.categoryEnum, sortColumn, sortDirection);
				} else if (this.campaigns != null) {
					// Campaign requests take no sort fields, so pressing a sort button here just
					// reloads the same campaign list.
					new HttpClient(this, handler).getCampaignGoodsList(
							9005, campaigns);
				} else if (this.searchData != null) {
					// Unlike the first load, sorted search results are requested from the server
					// using the search keyword.
					new HttpClient(this, handler).SearchData(9005, searchStr,
							PageNumber, sortColumn, sortDirection);
				} else if (goodsTypeId != -1) {
					new HttpClient(this, handler).searchByHotSearch(
							9005, goodsTypeId, PageNumber, sortColumn,
							sortDirection);
				} else {
					new HttpClient(this, handler).getGoodsList(9005,
							PageNumber, CateId, sortColumn, sortDirection);
				}
				PageNumber++;
				break;
			case R.id.new_goods_button:
				PageNumber = 1;
				// Same toggle as the sales button, but for column 3.
				if (this.sortColumn == 3) {
					if (this.sortDirection == 0) {
						this.sortDirection = 1;
					} else {
						this.sortDirection = 0;
					}
				} else {
					this.sortColumn = 3;
					this.sortDirection = 0;
				}
				if (this.categoryEnum != null) {
					new HttpClient(this, handler).getGoodEnumList(9005,
							PageNumber, this.categoryEnum, sortColumn, sortDirection);
				} else if (this.campaigns != null) {
					new HttpClient(this, handler).getCampaignGoodsList(
							9005, campaigns);
				} else if (this.searchData != null) {
					new HttpClient(this, handler).SearchData(9005, searchStr,
							PageNumber, sortColumn, sortDirection);
				} else if (goodsTypeId != -1) {
					new HttpClient(this, handler).searchByHotSearch(
							9005, goodsTypeId, PageNumber, sortColumn,
							sortDirection);
				} else {
					new HttpClient(this, handler).getGoodsList(9005,
							PageNumber, CateId, sortColumn, sortDirection);
				}
				PageNumber++;
				break;
			case R.id.price_button:
				PageNumber = 1;
				if (this.sortColumn == 1) {
					if (this.sortDirection == 0) {
						this.sortDirection = 1;
					} else {
						this.sortDirection = 0;
					}
				} else {
					// Price starts at direction 1 when first chosen, while sales and new goods
					// start at 0.
					this.sortColumn = 1;
					this.sortDirection = 1;
				}
				if (this.categoryEnum != null) {
					new HttpClient(this, handler).getGoodEnumList(9005,
							PageNumber, this.categoryEnum, sortColumn, sortDirection);
				} else if (this.campaigns != null) {
					new HttpClient(this, handler).getCampaignGoodsList(
							9005, campaigns);
				} else if (this.searchData != null) {
					new HttpClient(this, handler).SearchData(9005, searchStr,
							PageNumber, sortColumn, sortDirection);
				} else if (goodsTypeId != -1) {
					new HttpClient(this, handler).searchByHotSearch(
							9005, goodsTypeId, PageNumber, sortColumn,
							sortDirection);
				} else {
					new HttpClient(this, handler).getGoodsList(9005,
							PageNumber, CateId, sortColumn, sortDirection);
				}
				PageNumber++;
				break;
			case R.id.change_view:
				// Only swaps which view is visible; both views already share the list, so no
				// reload is needed.
				if (flag) {
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					changeListGrid.setBackgroundResource(R.drawable.btn_category_matrix);
					flag = false;
				} else {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					changeListGrid.setBackgroundResource(R.drawable.btn_category_list);
					flag = true;
				}

				break;
			case R.id.btn_shopping_cart:
				Bundle bundle = new Bundle();
				bundle.putInt("skip_to_shopping", 4);
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}
}
