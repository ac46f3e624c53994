/*
 * Hosts the mall's five-tab shell: it builds the tab fragments, swaps them into the viewPagerMain
 * container when a RadioButton is tapped, and checks the matching button when selectItem is
 * called. onCreate checks for an app update, requests a session id if none is stored, logs in from
 * saved credentials and starts Baidu location. A message 95 carrying coordinates starts a reverse
 * geocode. The geocoder callbacks ask the server for a store near the point and save the address
 * and coordinates in MyApplication. MyApplication also holds a status code (1 while locating, 2 on
 * success, 3 on failure) that an 8-second timeout check reads. Network replies come back through
 * handleMessageUpdate, keyed by the request code each HttpClient call was given.
 */
package com.zenrenor.mall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.MainFragmentAdapter;
import com.zenrenor.mall.application.MyApplication;
import com.zenrenor.mall.data.UserData;
import com.zenrenor.mall.fragment.CampaignFragment;
import com.zenrenor.mall.fragment.HomeFragment;
import com.zenrenor.mall.fragment.ShoppingFragment;
import com.zenrenor.mall.fragment.info.InfoFragment;
import com.zenrenor.mall.fragment.type.TypeFragment;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.interfaces.TabHostSelector;
import com.zenrenor.mall.listener.MyLocationListener;
import com.zenrenor.mall.tools.MyFragmentManager;
import com.zenrenor.mall.tools.SidTool;
import com.zenrenor.mall.tools.UpdateTool;
import com.zenrenor.mall.tools.UserDataTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements OnClickListener, TabHostSelector {
    MainFragmentAdapter adapter;

    /**
     * Tab indexes; they match the order fragments are added in init and the cases of selectItem.
     */
    public final static int TAB_HOME = 0;
    public final static int TAB_TYPE = 1;
    public final static int TAB_CAMPAIGN = 2;
    public final static int TAB_SHOPPING = 3;
    public final static int TAB_INFO = 4;
    
    public final static int UTIL_SLIDER = 9001;
    public final static int UTIL_SLIDER_IMAGE = 9002;
    public final static int Util_TYPE = 9003;
    public final static int Util_SEARCH = 9004;

    /**
     * Screen width in pixels, public and static so it can be read without an instance; it stays 0
     * until onCreate runs.
     */
    public static int windowWid = 0;

    private List<Fragment> fragmentList;
    private RadioButton tabHome;
    private RadioButton tabType;
    private RadioButton tabCampaign;
    private RadioButton tabShopping;
    private RadioButton tabInfo;

    private File cache;
    private File homeSlider;
    
    /**
     * When non-null, passed as JSON text in the home fragment's arguments on a home-tab tap.
     */
    private JSONArray jsonArraySlider;
    /**
     * When non-null, passed as JSON text under Category to the type fragment.
     */
    private JSONArray jsonArrayType;

    /***
     * 百度地图
     */


    public LocationClient mLocationClient = null;
    /**
     * Registered with the location client in initBaidu and unregistered in onDestroy; it is built
     * with the activity handler.
     */
    public BDLocationListener myListener = new MyLocationListener(handler);

    private GeoCoder mSearch;

    public GeoCoder getmSearch() {
        return mSearch;
    }

    /**
     * Reads latitude and the key spelled lontitude, then starts an asynchronous reverse geocode
     * whose answer arrives in onGetReverseGeoCodeResult. mSearch must already exist from
     * initBaidu. A missing or non-numeric key is only logged, so no search starts.
     */
    public void searchAddress(JSONObject jsonObject) {
        try {
            double lat = jsonObject.getDouble("latitude");
            double lon = jsonObject.getDouble("lontitude");
            LatLng ptCenter = new LatLng(lat, lon);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(ptCenter));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 调用接口，校验服务器端是否有更新App的方法。isManualCheck==false表示自动检测
        UpdateTool updateTool = new UpdateTool();
        updateTool.checkVersion(MainActivity.this, false);

        // A session id is requested only when none is stored and the network is up; the reply
        // returns as message 451 and is saved in handleMessageUpdate.
        if (!checkSid()) {
            if (!MainActivity.this.checkNetWork()) {
                Toast.makeText(MainActivity.this, "无网络链接，请检查后重试",
                        Toast.LENGTH_SHORT).show();
            } else {
                HttpClient httpClient = new HttpClient(MainActivity.this, handler);
                httpClient.getSid(451, SidTool.getSid(this));
            }
        }
        autoLogin();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        windowWid = metric.widthPixels;

        // The Baidu SDK must be initialized with the application context before initBaidu creates
        // the geocoder.
        SDKInitializer.initialize(getApplication());
        initBaidu();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            int skipToShopping = b.getInt("skip_to_shopping");
        }

        // The cache and slider folders under external storage are created if missing.
        cache = new File(Environment.getExternalStorageDirectory().getPath()
                + "/ZSFMall/cache");
        if (!cache.exists()) {
            cache.mkdirs();

        }

        homeSlider = new File(Environment.getExternalStorageDirectory().getPath(), "/ZSFMall/slider");
        if (!homeSlider.exists()) {
            homeSlider.mkdirs();
        }
        tabHome = (RadioButton) findViewById(R.id.item_home_button);
        tabType = (RadioButton) findViewById(R.id.item_type_button);
        tabCampaign = (RadioButton) findViewById(R.id.item_campaign_button);
        tabShopping = (RadioButton) findViewById(R.id.item_shopping_button);
        tabInfo = (RadioButton) findViewById(R.id.item_info_button);

        tabHome.setOnClickListener(this);
        tabType.setOnClickListener(this);
        tabCampaign.setOnClickListener(this);
        tabShopping.setOnClickListener(this);
        tabInfo.setOnClickListener(this);

        // init must run before the adapter is built and before fragmentList.get(0) below; the home
        // fragment is shown first with its tab checked.
        init();
        adapter = new MainFragmentAdapter(getSupportFragmentManager(), fragmentList);

        Fragment fragment = fragmentList.get(0);
        tabHome.setChecked(true);

        MyFragmentManager.SwitchFragment(getSupportFragmentManager(), fragment, false, R.id.viewPagerMain);
    }


    /**
     * Logs in silently only when both the saved username and password in the Auto_Login
     * preferences are non-empty; the reply arrives as message 9020.
     */
    private void autoLogin() {
        SharedPreferences prefs = this.getSharedPreferences("Auto_Login", Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");

        if (!username.equals("") && username.length() != 0 && !password.equals("") && password.length() != 0) {
            HttpClient httpClient = new HttpClient(MainActivity.this, handler);
            httpClient.Login(9020, username, password, SidTool.getSid(this));
        }

    }


    /**
     * Sets up a GPS-enabled location client that reports bd09ll coordinates every 5000 ms with a
     * detailed address and no cached fix, then a geocoder whose callbacks finish the location
     * flow. Locating starts only when MyApplication does not already hold code 2, so a location
     * found earlier in the application's life is reused.
     */
    private void initBaidu() {
        MyApplication myApp = (MyApplication) getApplication();
            mLocationClient = new LocationClient(this);

            mLocationClient.registerLocationListener(myListener);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setAddrType("detail");
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            option.disableCache(true);

            mLocationClient.setLocOption(option);

            mSearch = GeoCoder.newInstance();

            // On success, both callbacks stop the location client, which also ends the 5-second
            // periodic scan. On failure they set code 3 and ask the home fragment to reload its
            // address.
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    MyApplication myApp = (MyApplication) getApplication();
                    if (geoCodeResult != null && geoCodeResult.getLocation() != null) {


                        // This store lookup uses the activity handler, so its reply is handled by
                        // case 222.
                        HttpClient httpClient = new HttpClient(MainActivity.this, handler);
                        httpClient.getStoreId(222, geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);


                        String str = geoCodeResult.getAddress();
                        // Keeps the text after the first 市, so A省B市C路 becomes C路. When 市 is
                        // absent, indexOf gives -1 and the +1 makes it 0, so the whole address is
                        // kept.
                        str = str.substring(str.indexOf("市") + 1);
                        myApp.setAddress(str);
                        myApp.setLat(geoCodeResult.getLocation().latitude);
                        myApp.setLon(geoCodeResult.getLocation().longitude);
                        myApp.setCode(2);
                        mLocationClient.stop();
                    } else {
                        myApp.setCode(3);
                        Toast.makeText(MainActivity.this, "该地址无法准确定位，请重新输入", Toast.LENGTH_SHORT).show();
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
                        if (fragment != null && fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).loadAddress();
                        }
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    MyApplication myApp = (MyApplication) getApplication();
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // This lookup gets its own handler, so the reply skips case 222 but does
                        // the same work: it reloads the home address and warns when arg1 is 0. The
                        // handler ignores msg.what.
                        HttpClient httpClient = new HttpClient(MainActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
                                if (fragment != null && fragment instanceof HomeFragment) {
                                    ((HomeFragment) fragment).loadAddress();
                                }
                                if (msg.arg1 == 0) {
                                    Toast.makeText(MainActivity.this, "地址超出配送范围，请重新选择区域", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        httpClient.getStoreId(222, result.getLocation().latitude, result.getLocation().longitude);

                        myApp.setCode(2);
                        String str = result.getAddress();
                        str = str.substring(str.indexOf("市") + 1);
                        myApp.setAddress(str);
                        myApp.setLat(result.getLocation().latitude);
                        myApp.setLon(result.getLocation().longitude);
                        mLocationClient.stop();
                    } else {
                        myApp.setCode(3);
                        Toast.makeText(MainActivity.this, "该地址无法准确定位，请手动输入", Toast.LENGTH_SHORT).show();
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
                        if (fragment != null && fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).loadAddress();
                        }
                    }
                }

            });

        if (myApp.getCode() != 2) {
            mLocationClient.start();

            // After 8000 ms, any code other than 2 counts as failure: a toast is shown and the
            // client is stopped. The runnable is posted before the code is set to 1, and onDestroy
            // removes it along with the other handler callbacks.
            handler.postDelayed(new Runnable() {
                public void run() {
                    MyApplication myApp = (MyApplication) getApplication();
                    switch (myApp.getCode()) {
                        case 2://定位成功
                            break;
                        default:
                            Toast.makeText(MainActivity.this, "定位失败，请手动设置位置", Toast.LENGTH_SHORT).show();
                            mLocationClient.stop();
                            break;
                    }
                }
            }, 8000);

            showProgress();
            myApp.setCode(1);

            // requestLocation runs only on a client that start has marked as started; otherwise
            // the state is just logged.
            if (mLocationClient != null && mLocationClient.isStarted())

                mLocationClient.requestLocation();
            else
                Log.d("LocSDK_2.0_Demo1", "locClient is null or not started");

            // Without network the client is stopped right after it starts. The code stays 1, so
            // the 8-second check still fires and shows its own toast.
            if (!checkNetWork()) {
                mLocationClient.stop();
                Toast.makeText(this, "网络似乎出问题了哦，请重试", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * The order sets tab indexes 0 to 4, used by onClick, selectItem and getMyFragment; each tab
     * reuses the same instance for the life of the activity.
     */
    private void init() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new TypeFragment());
        fragmentList.add(new CampaignFragment());
        fragmentList.add(new ShoppingFragment());
        fragmentList.add(new InfoFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Drops pending messages and the 8-second location timeout so they cannot reach this
        // activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        mSearch.destroy();
        mLocationClient.unRegisterLocationListener(myListener);
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }

    }

    /**
     * Picks the fragment for the tapped tab, sets its arguments where needed, and replaces the
     * container content through MyFragmentManager.
     */
    @Override
    public void onClick(View v) {

        Fragment f = null;
        switch (v.getId()) {
            case R.id.item_home_button:
                tabHome.setChecked(true);
                if (jsonArraySlider != null) {
                    f = fragmentList.get(0);
                    Bundle b = new Bundle();
                    b.putString("slider", jsonArraySlider.toString());
                    f.setArguments(b);
                } else {
                    f = fragmentList.get(0);
                }
                break;
            case R.id.item_type_button:
                // A tap while the type fragment is already added returns early, so it is neither
                // given new arguments nor switched again. Otherwise it gets Type_Select 0 and,
                // when loaded, the category JSON.
                if (!fragmentList.get(1).isAdded()) {
                    f = fragmentList.get(1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type_Select", 0);
                    if (jsonArrayType != null) {
                        Log.e("test", "jsonArraytype==" + jsonArrayType.toString());
                        bundle.putString("Category", jsonArrayType.toString());
                    }
                    f.setArguments(bundle);
                } else
                    return;
                break;
            case R.id.item_campaign_button:
                f = fragmentList.get(2);
                break;
            case R.id.item_shopping_button:
                f = fragmentList.get(3);
                break;
            case R.id.item_info_button:
                f = fragmentList.get(4);
                break;
        }
        MyFragmentManager.SwitchFragment(getSupportFragmentManager(), f, false, R.id.viewPagerMain);

    }

    /**
     * Dispatches replies by msg.what, the request code passed to the matching HttpClient call;
     * codes without a case are ignored.
     */
    @Override
    public void handleMessageUpdate(Message msg) {
        switch (msg.what) {
            case 451:
                SharedPreferences sharedPreferences = getSharedPreferences("sid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The sid arrives as a string, and its first and last characters are dropped, so a
                // quoted "abc" is stored as abc; it needs at least two characters.
                String sid = (String) msg.obj;
                sid = sid.substring(1, sid.length() - 1);
                editor.putString("sid", sid);
                editor.commit();
                break;
            case 9020:
                // Clicks are re-enabled before parsing, so this happens even when the JSON below
                // is malformed.
                HttpClient.setClickable(true);
                JSONObject loginjsonObject = (JSONObject) msg.obj;

                try {

                    String mess = loginjsonObject.getString("Message");

                    // State 1 means success, and the flag tells InfoFragment to refresh. Any other
                    // state shows the server message with a prompt to log in by hand.
                    if (loginjsonObject.getInt("State") == 1) {
                        InfoFragment.updateFlag = true;
                    } else {
                        Toast.makeText(this, mess + "自动登录失败，请手动登录", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // The user data is saved through UserDataTool right away, while the avatar downloads
            // asynchronously and is written to ZSFMall/icon.png when it arrives.
            case 9060:
                JSONObject userObject = (JSONObject) msg.obj;
                UserData userData = new UserData(userObject);
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.loadImageAsyn(userData.getImageUrl(),
                        new ImageLoader.ImageCallback() {
                            @Override
                            public void loadImage(String path, Bitmap bitmap) {
                                String spath = Environment.getExternalStorageDirectory() + "/ZSFMall/icon.png";
                                DataEditActivity.saveImage(bitmap, spath);
                            }
                        });
                UserDataTool userDataTool = new UserDataTool(getApplicationContext());
                userDataTool.writeData(userData);
                break;
            // Expects a JSONObject with latitude and lontitude, as read by searchAddress.
            case 95:
                JSONObject jsonObject = (JSONObject) msg.obj;
                searchAddress(jsonObject);
                break;
            case 222:
                // arg1 0 means the address is outside the delivery area; the home fragment reloads
                // its address either way.
                if (msg.arg1 == 0) {
                    Toast.makeText(MainActivity.this, "地址超出配送范围，请重新选择区域", Toast.LENGTH_SHORT).show();
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
                if (fragment != null && fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).loadAddress();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    /**
     * index follows the TAB_ constants; values outside 0 to 4 throw IndexOutOfBoundsException from
     * List.get.
     */
    public Fragment getMyFragment(int index) {
        return fragmentList.get(index);
    }

    /**
     * Only checks the matching RadioButton and does not switch fragments; indexes outside 0 to 4
     * are ignored.
     */
    @Override
    public void selectItem(int i) {
        switch (i) {
            case 0:
                tabHome.setChecked(true);
                break;
            case 1:
                tabType.setChecked(true);
                break;
            case 2:
                tabCampaign.setChecked(true);
                break;
            case 3:
                tabShopping.setChecked(true);
                break;
            case 4:
                tabInfo.setChecked(true);
                break;
        }

    }

    /**
     * Static, so it is shared across instances; the Timer thread resets it.
     */
    private static Boolean isExit = false;

    /**
     * A first back press sets the flag and schedules a new Timer to clear it after 2000 ms. A
     * second press within that window finishes the activity and ends the process with
     * System.exit(0).
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000); // 2秒后重置退出标志
        } else {
            finish();
            this.onDestroy();
            System.exit(0);
        }
    }

    /**
     * True only when the stored sid is non-null and non-empty.
     */
    private boolean checkSid() {
        String sid = SidTool.getSid(this);
        return sid != null && !sid.equals("");
    }

}
