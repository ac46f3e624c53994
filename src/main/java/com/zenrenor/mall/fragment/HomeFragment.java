/*
 * Builds the shop home screen: a header with address and search, a picture slider, category
 * shortcuts and banners, and a three-tab goods grid under a tab bar that stays pinned while
 * scrolling. onCreateView resets the page counters, creates the three goods lists and wires the
 * views in init. loadAddress then issues the first page requests once the application reports code
 * 2. Replies come back through handleMessageUpdate, which appends each goods page to the list
 * chosen by msg.arg1, builds and caches the slider through LoadImage and LoadUris, and refreshes
 * the grid only after loadFlag is set. Pull-up on the scroll view fetches the next page for the
 * active tab, and onScrollChanged moves the tab bar to keep it pinned.
 */
package com.zenrenor.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.AddressChooseActivity;
import com.zenrenor.mall.activity.GoodsDetailsActivity;
import com.zenrenor.mall.activity.HotSellOrSaleActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.SearchActivity;
import com.zenrenor.mall.activity.TypeListGridActivity;
import com.zenrenor.mall.adapter.HomeRecommendFragmentAdapter;
import com.zenrenor.mall.adapter.WellComeAdapter;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.data.HomeSliderData;
import com.zenrenor.mall.fragment.type.TypeFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.BitmapTools;
import com.zenrenor.mall.tools.MyFragmentManager;
import com.zenrenor.mall.tools.SliderPictureSDCardTool;
import com.zenrenor.mall.tools.SortComparator;
import com.zenrenor.mall.widget.HomeRecommedGridView;
import com.zenrenor.mall.widget.WrapHeightViewPager;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshObsScrollView;
import com.zenrenor.mall.widget.pulltorefresh.library.ScrollViewListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ScrollViewListener{
	private ImageView searchButton;
	private TextView addressButton;

	private ImageView saleBanner;
	private ImageView hotBanner;
	private RelativeLayout menuFruit;
	private RelativeLayout menuVegetable;
	private RelativeLayout menuMeat;
	private RelativeLayout menuCategory;
	
	/**
	 * Resting Y of the tab bar inside the scroll content. onScrollChanged captures it once, after
	 * loadFlag is set; -1 means it is not measured yet. Pinning compares scroll offsets against
	 * it.
	 */
	private int heigh = -1;
	private PullToRefreshObsScrollView scrollView;
	private HomeRecommedGridView recommendGridView;
	private LinearLayout recommendTitle;

	private TextView recommendButton;
	private TextView snackButton;
	private TextView grainButton;

	private HomeRecommendFragmentAdapter adapter;

	/**
	 * Next page to request for each tab. Each request uses the current value and then increments
	 * it, and an empty reply decrements it again, so a value of 1 means no page has loaded for
	 * that tab.
	 */
	private int list1pageNumber = 1;
	private int list2pageNumber = 1;
	private int list3pageNumber = 1;

	/**
	 * Y of the tab bar, saved when a goods item is opened. onResume uses it to put the bar back
	 * and to skip scrolling to the top; -1 means no item was opened since the view was created.
	 */
	private float defaultHeight = -1;
	
	private ViewGroup group;
	private ImageView []mImageViews;
	private ImageView[] tips;
	private WrapHeightViewPager titleViewPager;
	private WellComeAdapter wcAdapter;
	
	/**
	 * Active tab of the goods grid: 1 uses list, 2 uses list2 and 3 uses list3. It picks the list
	 * for item clicks, pull-up paging and the delayed scroll-to-top check.
	 */
	private int tab = 1;
	/**
	 * Last scroll offset at which onScrollChanged moved the tab bar, so repeated callbacks for the
	 * same offset do no work.
	 */
	private int key = 0;
	private Handler mHander;
	private Runnable runnable;
	/**
	 * Request code passed to HttpClient for every goods-list fetch and matched as msg.what in
	 * handleMessageUpdate; msg.arg1 then tells which of the three lists the reply belongs to.
	 */
	public static final int UTIL_TRAIT = 9009;
	private List<GoodsData> list;
	private List<GoodsData> list2;
	private List<GoodsData> list3;

	private List<HomeSliderData> sliderlist;
	/**
	 * Local picture Uris, kept index-aligned with sliderlist. LoadUris appends while this list is
	 * shorter and overwrites slot i once the sizes match; UTIL_SLIDER_IMAGE messages overwrite the
	 * slot given by msg.arg1.
	 */
	private List<Uri> uris = new ArrayList<>();
	private View v;
	/**
	 * Set once the slider has a delivered picture or is known to be empty. Both the grid refresh
	 * in handleMessageUpdate and the capture of heigh wait for it.
	 */
	private boolean loadFlag = false;
	/**
	 * Resets all paging and tab state and rebuilds the three lists each time the view is created.
	 * The order matters: createLists must come before init because the adapter is built on list,
	 * and init must come before loadAddress because setAddress writes to addressButton. The final
	 * setRefresh(true) turns pull-up paging on after init left it off.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home,
				container, false);

		list1pageNumber = 1;
		list2pageNumber = 1;
		list3pageNumber = 1;

		tab = 1;
		loadFlag = false;

		// Kept so LoadImage can find the slider views later, when replies arrive outside this
		// method.
		v = rootView;
		// Marks the home tab as selected in the host, but only when the host is MainActivity.
		if(getActivity() instanceof MainActivity)
		{
			((MainActivity) getActivity()).selectItem(MainActivity.TAB_HOME);
		}
		createLists();
		init(rootView);
		loadAddress();
		heigh = -1;
		defaultHeight = -1;
		setRefresh(true);
		return rootView;
	}
	/**
	 * Finds and wires every view. scrollView must be assigned here before any setRefresh call,
	 * because setRefresh reads its mode.
	 */
	private void init(View main){
		searchButton = (ImageView)main.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		addressButton = (TextView)main.findViewById(R.id.address_title);
		addressButton.setOnClickListener(this);
		saleBanner = (ImageView)main.findViewById(R.id.banner_sale);
		hotBanner = (ImageView)main.findViewById(R.id.banner_hotsell);
		saleBanner.setOnClickListener(this);
		hotBanner.setOnClickListener(this);
		menuFruit = (RelativeLayout)main.findViewById(R.id.icon_menu_fruit_zone);
		menuMeat = (RelativeLayout)main.findViewById(R.id.icon_menu_meat_zone);
		menuVegetable = (RelativeLayout)main.findViewById(R.id.icon_menu_vegetable_zone);
		menuCategory = (RelativeLayout)main.findViewById(R.id.icon_menu_category_zone);
		menuFruit.setOnClickListener(this);
		menuMeat.setOnClickListener(this);
		menuVegetable.setOnClickListener(this);
		menuCategory.setOnClickListener(this);

		scrollView = (PullToRefreshObsScrollView) main.findViewById(R.id.main_scroll);
		recommendGridView = (HomeRecommedGridView) main.findViewById(R.id.recommend_grid);
		adapter = new HomeRecommendFragmentAdapter(list, getActivity());
		recommendGridView.setAdapter(adapter);
		// Opens the details screen for the tapped item, taken from the active tab's list and
		// falling back to list for any other tab value. Before leaving, it stores the tab bar's Y
		// in defaultHeight so onResume can restore the pinned position instead of jumping to the
		// top.
		recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				GoodsData gd = null;
				switch(tab)
				{
					case 1:{
						gd = list.get(i);
						break;
					}
					case 2:{
						gd = list2.get(i);break;
					}
					case 3:{
						gd = list3.get(i);break;
					}
					default:{
						gd = list.get(i);break;
					}
				}

				Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
				Bundle bdl = new Bundle();
				bdl.putInt("Goods_Id",gd.getId());
				intent.putExtras(bdl);
				getActivity().startActivity(intent);
				defaultHeight = recommendTitle.getY();
			}
		});
		// The click listener above reads recommendTitle only when an item is tapped, so assigning
		// it after the listener is created works.
		recommendTitle = (LinearLayout)main.findViewById(R.id.recommend_title);
		recommendButton = (TextView)main.findViewById(R.id.recommendButton);
		snackButton = (TextView)main.findViewById(R.id.snackButton);
		grainButton = (TextView)main.findViewById(R.id.grainButton);
		recommendButton.setOnClickListener(this);
		snackButton.setOnClickListener(this);
		grainButton.setOnClickListener(this);

		setRefresh(false);
		
		// Raises the tab bar above the grid so it stays visible when onScrollChanged moves it over
		// the goods.
		recommendTitle.bringToFront();

		scrollView.setScrollViewListener(this);
		// Only pull-up loads data; pull-down does nothing. Each pull-up requests the next page for
		// the active tab and advances that tab's counter at once, so a second pull before the
		// reply asks for the page after it.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				switch(tab)
				{
					case 1: {
						HttpClient client = new HttpClient(HomeFragment.this, handler);
						client.getTraitProduct(UTIL_TRAIT, list1pageNumber, 3);
						list1pageNumber++;
						break;
					}
					case 2:{
						HttpClient client = new HttpClient(HomeFragment.this, handler);
						client.getGoodEnumList(UTIL_TRAIT, list2pageNumber, "SnackSnack", 0,0,2);
						list2pageNumber++;
						break;
					}
					case 3:{
						HttpClient client = new HttpClient(HomeFragment.this, handler);
						client.getGoodEnumList(UTIL_TRAIT,list3pageNumber,"Crop",0,0,3);
						list3pageNumber++;
						break;
					}
				}
			}
		});


		// Initial tab styling: the recommend tab is in red and the other two are plain.
		snackButton.setBackgroundResource(R.color.white);
		grainButton.setBackgroundResource(R.color.white);
		recommendButton.setTextColor(getResources().getColor(R.color.red));
		snackButton.setTextColor(getResources().getColor(R.color.word_black));
		grainButton.setTextColor(getResources().getColor(R.color.word_black));
	}

	/**
	 * Toggles pull-up paging. true switches to PULL_FROM_END if the mode is not already that.
	 * false disables paging only when the current mode is PULL_FROM_END, so any other mode is left
	 * as it is.
	 */
	private void setRefresh(boolean b)
	{
		if(b)
		{
			if(scrollView.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {

				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}else
		{
			if(scrollView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	/**
	 * Shows the location status from the application: codes 0 and 3 show a manual-entry prompt, 1
	 * a locating message and 2 the resolved address. Goods are requested only with code 2, and
	 * only for lists that are still empty, so calling this again after data arrived does not fetch
	 * again. The slider request goes out with the first page of list, and showProgress is called
	 * once for each list request.
	 */
	public void loadAddress() {
		MyApplication app = (MyApplication)getActivity().getApplication();
		switch (app.getCode()){
			case 0:
				setAddress("定位失败，请手动输入");
				break;
			case 1:
				setAddress("定位中");
				break;
			case 2:
				setAddress(app.getAddress());
				if (list.size() == 0){
					HttpClient client = new HttpClient(HomeFragment.this, handler);
					client.getTraitProduct(UTIL_TRAIT, list1pageNumber, 3);
					list1pageNumber ++;
					HttpClient sliderClient = new HttpClient(HomeFragment.this, handler);
					sliderClient.getHomePicture(MainActivity.UTIL_SLIDER);
					showProgress();
				}
				if(list2.size() == 0)
				{
					HttpClient client = new HttpClient(HomeFragment.this, handler);
					client.getGoodEnumList(UTIL_TRAIT,list2pageNumber,"SnackSnack",0,0,2);
					list2pageNumber++;
					showProgress();
				}


				if(list3.size() == 0)
				{
					HttpClient client = new HttpClient(HomeFragment.this, handler);
					client.getGoodEnumList(UTIL_TRAIT,list3pageNumber,"Crop",0,0,3);
					list3pageNumber++;
					showProgress();
				}

				break;
			case 3:
				setAddress("定位失败，请手动输入");
				break;
		}
	}
	private void createLists(){
		list = new ArrayList<>();
		list2 = new ArrayList<>();
		list3 = new ArrayList<>();
	}
	
	/**
	 * Handles the reply from the address picker, which onClick starts with request code 2. On
	 * RESULT_OK the chosen text is shown and geocoded with a fixed city through MainActivity's
	 * GeoCoder. Other request codes and cancelled results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				String str = intent.getExtras().getString("address");
				setAddress(str);
				if (getActivity() instanceof MainActivity) {
					GeoCoder mSearch = ((MainActivity) getActivity()).getmSearch();
					mSearch.geocode(new GeoCodeOption().city("成都").address(str));
				}
			}
			break;
		}
	}

	public void setAddress(String str) {
		addressButton.setText(str);
	} 
	
	/**
	 * If no goods item was opened, the scroll view goes back to the top. When heigh is known and
	 * the tab bar has moved, the bar returns to defaultHeight if one was saved, otherwise to
	 * heigh. The slider timer stopped in onPause is posted again with a fresh five-second delay.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (defaultHeight == -1)
			scrollView.scrollToTop();
		if(recommendTitle.getY() != heigh && heigh != -1){
			recommendTitle.setY(defaultHeight == -1 ? heigh : defaultHeight);
			recommendTitle.bringToFront();
		}
		if(mHander != null) {
			mHander.removeCallbacks(runnable);
			mHander.postDelayed(runnable, 5000);
		}
	}
	
	/**
	 * Paints dot selectItems red and all other dots white. The index must be below tips.length,
	 * which the modulo in onPageSelected ensures.
	 */
	public void setImageBackground(int selectItems){
		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.icon_home_pageview_redcircle);
			}else{
				tips[i].setBackgroundResource(R.drawable.icon_home_pageview_whitecircle);
			}
		}
	}
	
	/**
	 * Routes clicks from the header, shortcuts, banners and tabs. The search button does not open
	 * search directly: it fetches hot search terms, and the Util_SEARCH reply in
	 * handleMessageUpdate starts SearchActivity with them.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		Bundle bundle;
		switch(view.getId()){
		case R.id.search_button:
			HttpClient client = new HttpClient(HomeFragment.this, handler);
			client.getHotSearch(MainActivity.Util_SEARCH);
			break;
		case R.id.address_title:
			intent = new Intent(getActivity(), AddressChooseActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.icon_menu_fruit_zone:
			bundle =  new Bundle();
			bundle.putString("category_enum","Fruit");
			intent = new Intent(getActivity(),TypeListGridActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.icon_menu_meat_zone:
			bundle =  new Bundle();
			bundle.putString("category_enum","MeatAndEggs");
			intent = new Intent(getActivity(),TypeListGridActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.icon_menu_vegetable_zone:
			bundle =  new Bundle();
			bundle.putString("category_enum","Vegetables");
			intent = new Intent(getActivity(),TypeListGridActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// The category shortcut swaps TypeFragment into the main pager container instead of
		// starting an activity.
		case R.id.icon_menu_category_zone:
			Fragment fragment = new TypeFragment();
			bundle = new Bundle();
			bundle.putInt("Type_Select", 0);
			fragment.setArguments(bundle);
			MyFragmentManager.SwitchFragment(getActivity().getSupportFragmentManager(),fragment,false,R.id.viewPagerMain);
			break;

		// Both banners open the same activity with a different trait value: 4 for sale and 1 for
		// hot sell.
		case R.id.banner_sale:
			bundle =  new Bundle();
			bundle.putInt("trait",4);
			intent = new Intent(getActivity(), HotSellOrSaleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.banner_hotsell:
			bundle =  new Bundle();
			bundle.putInt("trait",1);
			intent = new Intent(getActivity(), HotSellOrSaleActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// Each tab button acts only when its tab is not already active. It resets the tab bar to
		// its resting Y, enables pull-up only if that tab already has goods, restyles the three
		// buttons and hands the tab's list to the shared adapter.
		case R.id.recommendButton:

			if (tab != 1) {
				if (heigh != -1)
					recommendTitle.setY(heigh);
				recommendTitle.bringToFront();
				if(list.size() == 0)
				{
					setRefresh(false);
				}else
				{
					setRefresh(true);
				}

				recommendButton.setBackgroundResource(R.drawable.cursor);
				snackButton.setBackgroundResource(R.color.white);
				grainButton.setBackgroundResource(R.color.white);
				recommendButton.setTextColor(getResources().getColor(R.color.red));
				snackButton.setTextColor(getResources().getColor(R.color.word_black));
				grainButton.setTextColor(getResources().getColor(R.color.word_black));
				adapter.setList(list);
				recommendTitle.bringToFront();
				tab = 1;
			}
			break;
		case R.id.snackButton:

			if (tab != 2 ) {
				if (heigh != -1)
					recommendTitle.setY(heigh);
				recommendTitle.bringToFront();
				if(list2.size() == 0)
				{
					setRefresh(false);
				}else
				{
					setRefresh(true);
				}

				snackButton.setBackgroundResource(R.drawable.cursor);
				recommendButton.setBackgroundResource(R.color.white);
				grainButton.setBackgroundResource(R.color.white);
				recommendButton.setTextColor(getResources().getColor(R.color.word_black));
				snackButton.setTextColor(getResources().getColor(R.color.red));
				grainButton.setTextColor(getResources().getColor(R.color.word_black));
				adapter.setList(list2);
				tab = 2;
			}
			break;
		case R.id.grainButton:

			if (tab != 3) {
				if (heigh != -1)
					recommendTitle.setY(heigh);
				recommendTitle.bringToFront();
				if(list3.size() == 0)
				{
					setRefresh(false);
				}else
				{
					setRefresh(true);
				}

				grainButton.setBackgroundResource(R.drawable.cursor);
				recommendButton.setBackgroundResource(R.color.white);
				snackButton.setBackgroundResource(R.color.white);
				recommendButton.setTextColor(getResources().getColor(R.color.word_black));
				snackButton.setTextColor(getResources().getColor(R.color.word_black));
				grainButton.setTextColor(getResources().getColor(R.color.red));
				adapter.setList(list3);
				tab = 3;
			}

			break;
		}
	}

	/**
	 * Keeps the tab bar pinned while scrolling. heigh is captured once, after loadFlag is set. For
	 * each new offset y that is at most heigh away from oldy, the bar is set to the larger of y
	 * and heigh. For example, with heigh 600, scrolling to 800 puts the bar at 800, and scrolling
	 * back to 300 returns it to 600. A jump larger than heigh is skipped and leaves key unchanged.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		if (heigh == -1) {
			if(loadFlag)
				heigh = (int) recommendTitle.getY();
		}
		if(key != y) {
			int []lct = new int[2];
			recommendTitle.getLocationOnScreen(lct);
			if((y - oldy > 0 ? (y - oldy) : (oldy - y)) <= heigh) {
				if (y > heigh) {
					recommendTitle.setY(y);
				}else
					recommendTitle.setY(heigh);
				key = y;
			}
		}
	}
	
	/**
	 * Handles server and download replies by msg.what. UTIL_SLIDER parses and sorts the slider
	 * list, builds the pager and syncs the picture cache. UTIL_SLIDER_IMAGE shows one picture,
	 * Util_SEARCH opens search, and UTIL_TRAIT appends a goods page.
	 */
	@Override
	protected void handleMessageUpdate(Message msg) {

		switch (msg.what) {
			case MainActivity.UTIL_SLIDER:{
				if(msg.arg1 == 1) {
					JSONArray jsons = (JSONArray) msg.obj;
					// The slider list is parsed only on the first reply; later UTIL_SLIDER replies
					// reuse it and only rebuild the pager and the cache. Entries that fail to
					// parse are skipped, and the rest are sorted with SortComparator.
					if (sliderlist == null) {
						sliderlist = new ArrayList<>();
						for (int i = 0; i < jsons.length(); i++) {
							try {
								JSONObject jsonObject = jsons.getJSONObject(i);
								HomeSliderData slider = new HomeSliderData(jsonObject);
								sliderlist.add(slider);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						SortComparator sort = new SortComparator();
						Collections.sort(sliderlist, sort);
					}

					// Builds the pager sized to sliderlist, then syncs the local picture cache
					// with that list.
					LoadImage(v);
					LoadUris();
					if (sliderlist.size() == 0)//没有轮播图可下载：不必再等
						loadFlag = true;
				}else if(msg.arg1 == 2){

				}
				break;
			}
			case MainActivity.UTIL_SLIDER_IMAGE:{
				// Builds the pager if it was never built, so a picture that arrives first still
				// has an adapter to go into. msg.arg1 is the slide index and must be in range for
				// both the pager images and uris.
				if(mImageViews == null || mImageViews.length == 0)
					LoadImage(v);
				Uri uri = (Uri)msg.obj;
				Bitmap b = BitmapTools.uriToBitmap(uri);
				wcAdapter.setImage(msg.arg1,b);
				uris.set(msg.arg1, uri);
				// The first delivered picture releases the grid refresh that waits on loadFlag.
				loadFlag = true;
				break;
			}
			case MainActivity.Util_SEARCH:{
				Bundle bundle = new Bundle();
				bundle.putString("hot_search", msg.obj.toString());
				Intent intent1 = new Intent(getActivity(), SearchActivity.class);
				intent1.putExtras(bundle);
				startActivity(intent1);
				break;
			}
			// Reply to a goods-page request; msg.obj holds the page as a JSON array.
			case UTIL_TRAIT:{

				JSONArray jsonArray1 = (JSONArray)msg.obj;
				switch(msg.arg1)
				{
					case 1:{
						// An empty page means there is nothing more. The counter advanced at
						// request time is stepped back, a toast shows only if this tab is active,
						// the pull spinner stops, and the method returns without touching the
						// grid. For example, a request for page 3 moves the counter to 4; an empty
						// reply sets it back to 3, so the next pull asks for page 3 again.
						if(jsonArray1.length() == 0)
						{
							list1pageNumber--;
							if(tab == 1)
								Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
							// For list, paging is turned off only when no page has loaded; lists 2
							// and 3 turn it off on any empty reply.
							if(list1pageNumber == 1)
								setRefresh(false);
							if(scrollView.isRefreshing())
							{
								Log.e("test","hello");
								scrollView.onRefreshComplete();
							}
							dismissProgress();
							return;
						}
						setRefresh(true);
						// Goods that fail to parse are skipped, and the rest are appended in
						// server order.
						for (int i = 0;i<jsonArray1.length();i++) {
							try {
								GoodsData goodsData = new GoodsData(jsonArray1.getJSONObject(i));
								list.add(goodsData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					case 2:{
						if(jsonArray1.length() == 0)
						{
							list2pageNumber--;
							if(tab ==2)
								Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
							setRefresh(false);
							if(list2pageNumber == 1)
								setRefresh(false);
							if(scrollView.isRefreshing())
								scrollView.onRefreshComplete();
							dismissProgress();
							return;
						}
						setRefresh(true);
						for (int i = 0;i<jsonArray1.length();i++) {
							try {
								GoodsData goodsData = new GoodsData(jsonArray1.getJSONObject(i));
								list2.add(goodsData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					case 3:{
						if(jsonArray1.length() == 0)
						{
							list3pageNumber--;
							if(tab ==3)
								Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
							setRefresh(false);
							if(list3pageNumber == 1)
								setRefresh(false);
							if(scrollView.isRefreshing())
								scrollView.onRefreshComplete();
							dismissProgress();
							return;
						}
						setRefresh(true);
						for (int i = 0;i<jsonArray1.length();i++) {
							try {
								GoodsData goodsData = new GoodsData(jsonArray1.getJSONObject(i));
								list3.add(goodsData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
				}
				setRefresh(true);

				// Polls every 500 ms, posting itself again until loadFlag is set, so the grid is
				// redrawn only once the slider has a picture or is known to be empty. After that,
				// it waits 1500 ms, scrolls to the top if the active tab's counter equals 1, and
				// dismisses the progress display.
				final Handler ahandler = new Handler();
				ahandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(loadFlag) {
							adapter.notifyDataSetChanged();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									switch (tab) {
										case 1: {
											if (list1pageNumber == 1)
												scrollView.scrollToTop();
											break;
										}
										case 2: {
											if (list2pageNumber == 1)
												scrollView.scrollToTop();
											break;
										}
										case 3: {
											if (list3pageNumber == 1)
												scrollView.scrollToTop();
											break;
										}
									}
									dismissProgress();
								}
							}, 1500);
						}else{
							ahandler.postDelayed(this,500);
						}
					}
				}, 500);


				// The pull spinner stops at once, without waiting for the delayed grid refresh.
				if (scrollView.isRefreshing()) {
					scrollView.onRefreshComplete();
				}

				break;
			}
		}
	}
	/*
	图片轮播
	 */
	private void LoadImage(View view){
		// Builds the slider: k dot indicators plus k image views held by a WellComeAdapter. k
		// comes from sliderlist or, when that list is empty, from the count saved under "number"
		// in the "slider" preferences; if that count is 0 or below, nothing is built. Old dots and
		// pages are removed first, so a second call replaces the pager. The five-second
		// auto-advance timer also restarts here.
		int k = 0;
		if(sliderlist.size() == 0)//没有网络数据时使用本地保存的图片数量
		{
			SharedPreferences settings = getActivity().getSharedPreferences("slider", Activity.MODE_PRIVATE);
			int key = settings.getInt("number", 0);
			if(key <= 0)
				return;
			k = key;
		}else
		{
			k = sliderlist.size();
		}

		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		titleViewPager = (WrapHeightViewPager) view.findViewById(R.id.WellComePicture);
		group.removeAllViews();
		titleViewPager.removeAllViews();
		// Each dot is red for the first slide and white otherwise. The top margin is 5 on a screen
		// 480 wide and 9 on any other width. If the fragment has lost its activity, the method
		// stops before the pager is set up.
		tips = new ImageView[k];
		for(int i=0; i<tips.length; i++){
			if(getActivity() != null){
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
				tips[i] = imageView;

				if(i == 0){
					tips[i].setBackgroundResource(R.drawable.icon_home_pageview_redcircle);
				}else{
					tips[i].setBackgroundResource(R.drawable.icon_home_pageview_whitecircle);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				if (MainActivity.windowWid == 480)
					layoutParams.topMargin = 5;
				else
					layoutParams.topMargin = 9;
				group.addView(imageView, layoutParams);
			}else {
				return;
			}
		}
		
		int i = 0;
		mImageViews = new ImageView[k];
		
		for(i=0; i<mImageViews.length; i++){
			ImageView imageView = new ImageView(getActivity());
			mImageViews[i] = imageView;
		}
		wcAdapter = new WellComeAdapter(mImageViews);
		titleViewPager.setAdapter(wcAdapter);
		// isScrolled records whether the last drag went on to settle. When a drag ends idle
		// without settling, it jumps from the last page to page 0 and from page 0 to the last
		// page, so the slider wraps at both ends.
		titleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			boolean isScrolled = false;
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// Positions map onto the dots by modulo, so with 3 images page 301 lights dot 1.
				setImageBackground((position) % mImageViews.length);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING: 
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING: 
					isScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE: 
					if(titleViewPager.getCurrentItem() == titleViewPager.getAdapter().getCount()-1 && !isScrolled){
						titleViewPager.setCurrentItem(0);
					}else if(titleViewPager.getCurrentItem() == 0 && !isScrolled){
						titleViewPager.setCurrentItem(titleViewPager.getAdapter().getCount()-1);
					}
					break;
				}
				
			}
		});
		
		// Starts at 100 times the image count; with 3 images that is page 300, which the modulo in
		// onPageSelected maps to dot 0.
		titleViewPager.setCurrentItem((mImageViews.length)*100);

		// Any timer from an earlier build is removed before the handler is replaced, so two timers
		// do not advance the same pager.
		if(mHander != null)
			mHander.removeCallbacks(runnable);
		mHander = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				// Moves forward one page every 5000 ms, wrapping from the adapter's last page back
				// to page 0, and posts itself again each time.
				int currentIndex = titleViewPager.getCurrentItem();
				if(currentIndex == (titleViewPager.getAdapter().getCount()-1)){
					currentIndex = -1;
				}
				titleViewPager.setCurrentItem(currentIndex+1);
				mHander.postDelayed(this, 5000);
			}
		};
		mHander.postDelayed(runnable, 5000);
	}

	/**
	 * Stops the slider's auto-advance while paused; onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(mHander != null)
			mHander.removeCallbacks(runnable);
	}

	/**
	 * Syncs slider pictures with a cache in the ZSFMall/slider folder on external storage, where
	 * slide i is stored as slider<i>.jpg. Preferences hold the slide count under "number" and each
	 * slide's id under "slider<i>". Nothing happens without an activity or when sliderlist is
	 * empty.
	 */
	private void LoadUris(){
		if(getActivity() != null){
			SharedPreferences settings = getActivity().getSharedPreferences("slider", Activity.MODE_PRIVATE);
			SharedPreferences.Editor localEditor = settings.edit();
			if(sliderlist.size() > 0){//网络数据提取出来不为空
				int key = settings.getInt("number", 0);

				// When the count has changed, all stored ids are cleared, the new count is saved
				// and every picture is downloaded again, with each id recorded as it goes. The
				// folder is created if it is missing.
				if(key != sliderlist.size()){//当网络图片数量不等于storage中存储的数量时

					localEditor.clear();
					localEditor.putInt("number",sliderlist.size());

					localEditor.commit();

					for(int i = 0; i < sliderlist.size(); i++){
						File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/slider");
						if(!folder.exists()) {
							folder.mkdirs();
						}
						File file = new File(folder,"slider"+i+".jpg");
						localEditor.putInt("slider"+i, sliderlist.get(i).getId());

						localEditor.commit();
						Uri uri = null;
						try {
							uri = new SliderPictureSDCardTool(getActivity()).getBitmapUri(sliderlist.get(i).getImageUrl(),file,true,handler);
						} catch (IOException e) {
							e.printStackTrace();
						}

						if(uris.size() == sliderlist.size())
							uris.set(i, uri);
						else
							uris.add(uri);
					}
				}else{//数量相同时逐个比较sharedPreferences中存储的图片id

					// When the count is the same, each slide is compared by id with the id stored
					// for its index. For example, stored ids 5, 6, 7 against server ids 5, 9, 7
					// download only slot 1 again and store 9 for it.
					for(int i = 0; i < sliderlist.size(); i++){
						String imageUrl = sliderlist.get(i).getImageUrl();
						int keyTemp = settings.getInt("slider"+i,-1);
						int imageId = sliderlist.get(i).getId();
						if(keyTemp != imageId){//网络数据的id和本地存储的id不相等时重新下载
							File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/slider");
							File file = new File(folder,"slider"+i+".jpg");
							Uri uri = null;
							try {
								uri = new SliderPictureSDCardTool(getActivity()).getBitmapUri(sliderlist.get(i).getImageUrl(),file,true,handler);
							} catch (IOException e) {
								e.printStackTrace();
							}

							localEditor.putInt("slider"+i, imageId);
							localEditor.commit();
							if(uris.size() == sliderlist.size())
								uris.set(i, uri);
							else
								uris.add(uri);
						}else{//id相等时直接使用本地文件
							File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/ZSFMall/slider");
							File file = new File(folder,"slider"+i+".jpg");
							try {
								// A matching id reuses the cached file. The tool is still called,
								// with false, and the Uri is built from the file path rather than
								// taken from that call.
								new SliderPictureSDCardTool(getActivity()).getBitmapUri(sliderlist.get(i).getImageUrl(),file,false,handler);
							} catch (IOException e) {
								e.printStackTrace();
							}
							Uri uri = Uri.fromFile(file);

							if(uris.size() == sliderlist.size())
								uris.set(i,uri);
							else
								uris.add(uri);
						}
					}
				}
			}
		}
	}
}
