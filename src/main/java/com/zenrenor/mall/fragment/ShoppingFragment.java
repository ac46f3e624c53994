/*
 * Shows the user's shopping cart and lets them select, delete and check out goods. Each server
 * call is sent through HttpClient with a request code, and its reply is handled in
 * handleMessageUpdate under the same code. A cart reply rebuilds the store list and may send one
 * campaign request per promoted item. The adapter is refreshed only once every campaign answer has
 * arrived. The static HttpClient clickable flag and the select-all checkbox's clickability block
 * further select-all clicks while a request is pending. modeIndex switches the confirm button
 * between checkout and delete.
 */
package com.zenrenor.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.LoginActivity;
import com.zenrenor.mall.activity.MainActivity;
import com.zenrenor.mall.activity.OrderConfirmActivity;
import com.zenrenor.mall.activity.ShoppingCartActivity;
import com.zenrenor.mall.adapter.ShoppingAdapter;
import com.zenrenor.mall.data.CartCampainData;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.data.CartStoreData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.tools.MyFragmentManager;
import com.zenrenor.mall.tools.PriceTool;
import com.zenrenor.mall.tools.SidTool;
import com.zenrenor.mall.widget.swipelistview.SwipeMenu;
import com.zenrenor.mall.widget.swipelistview.SwipeMenuCreator;
import com.zenrenor.mall.widget.swipelistview.SwipeMenuItem;
import com.zenrenor.mall.widget.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment{

    /**
     * Request codes matched against msg.what in handleMessageUpdate. UTIL_CAR is used for every
     * call whose reply is a whole cart (load, check all, select none), so each of those replies
     * rebuilds the list.
     */
    public static final int UTIL_CAR = 9040;
    public static final int UTIL_DELETE_ITEM = 9041;
    public static final int UTIL_SELECT_ALL = 9042;
    public static final int UTIL_PRODUCT_CAMPAIGN = 9043;

    private SwipeMenuListView listView;
    private Button confirm;
    private Button button;
    private ImageView backButton;
    private CheckBox selectAllButton;
    /**
     * True while select-all is on. It is toggled by the select-all click and cleared after a
     * delete, when the cart comes back empty, and on pause unless flag is set.
     */
    private boolean selectAllFlag = false;

    /**
     * Keeps the field and the checkbox in step. The null check lets this run before onCreateView
     * has found the checkbox.
     */
    public void setSelectAllFlag(boolean selectAllFlag) {
        this.selectAllFlag = selectAllFlag;
        if (selectAllButton != null) {
            selectAllButton.setChecked(selectAllFlag);
        }
    }

    /**
     * Decides what the confirm button does: NORMAL_MODE checks out the selection, DELETE_MODE
     * deletes it. EditModeView toggles between the two.
     */
    private int modeIndex = NORMAL_MODE;
    public static final int DELETE_MODE = 99;//删除模式
    public static final int NORMAL_MODE = 98;//正常模式
    private TextView EditModeView;
    private TextView priceText;
    private TextView fullCutPrice;//满减
    private RelativeLayout noGoodsBack;
    private ShoppingAdapter adapter;
    /**
     * One entry per store from the last cart reply. Only list.get(0) feeds the adapter, checkout,
     * swipe delete and campaign lookups.
     */
    private List<CartStoreData> list;
    // number of campaign requests sent / answered for the current cart
    private int campaignRequestCount = 0;
    /**
     * Both are reset on each cart reply. When the answer count reaches the request count, the list
     * is handed to the adapter.
     */
    private int campaignAnswerCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View contentView = inflater.inflate(R.layout.fragment_shopping, container, false);
        listView = (SwipeMenuListView) contentView.findViewById(R.id.commodity);
        // The cart load starts with a progress indicator, and its reply arrives as UTIL_CAR.
        HttpClient httpClient = new HttpClient(this, handler);
        httpClient.getCart(UTIL_CAR, SidTool.getSid(getActivity()));
        showProgress();
        confirm = (Button) contentView.findViewById(R.id.submit_confirm);
        priceText = (TextView) contentView.findViewById(R.id.price);
        selectAllButton = (CheckBox) contentView.findViewById(R.id.select_all_button);
        EditModeView = (TextView) contentView.findViewById(R.id.deletep_view);
        fullCutPrice = (TextView) contentView.findViewById(R.id.full_cut_price);
        noGoodsBack = (RelativeLayout) contentView.findViewById(R.id.no_goods);
        button = (Button) contentView.findViewById(R.id.main_frag_btn);
        backButton = (ImageView) contentView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Inside MainActivity the fragment is a tab, so that tab is selected and the back arrow
        // hidden. In other hosts the arrow finishes the activity.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).selectItem(MainActivity.TAB_SHOPPING);
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
        init();
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Adds a single red, 90dp-wide "删除" item per row, which is why onMenuItemClick
                // only handles index 0.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                openItem.setBackground(getResources().getDrawable(R.color.red));
                openItem.setWidth(dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                switch (index) {
                    case 0:
                        // positionCheck maps the flat row position to a campaign index
                        // (getfNumber) and a goods index (getmNumber) within the first store. That
                        // gives the goods id sent for deletion.
                        ShoppingAdapter.PositionItem itempos = adapter.positionCheck(position);
                        HttpClient httpClient=new HttpClient(ShoppingFragment.this,handler);
                        httpClient.deleteFromCart(UTIL_DELETE_ITEM,list.get(0).getCartCampaignDatas().get(itempos.getfNumber()).getList().get(itempos.getmNumber()).getId(),position,SidTool.getSid(getActivity()));
                        break;
                }
            }
        });
        // The list is new and empty here, so the adapter always starts with an empty campaign
        // list. Real data is set when the cart reply arrives.
        list = new ArrayList<CartStoreData>();
        if (list.size() == 0) {
            List<CartCampainData> cartCampainDatas = new ArrayList<CartCampainData>();
            adapter = new ShoppingAdapter(cartCampainDatas, getActivity(), this);
        }
        listView.setMenuCreator(creator);
        listView.setAdapter(adapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In MainActivity this switches to the home tab's fragment. In
                // ShoppingCartActivity it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so
                // activities above an existing MainActivity are closed.
                if(getActivity() instanceof MainActivity){
                    Fragment myFragment = ((MainActivity)getActivity()).getMyFragment(MainActivity.TAB_HOME);
                    MyFragmentManager.SwitchFragment(getActivity().getSupportFragmentManager(), myFragment, false, R.id.viewPagerMain);
                }else if(getActivity() instanceof ShoppingCartActivity){
                    Intent intent=new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode sends every entry of the adapter's selection map in one delete
                // request. The success reply reloads the cart.
                if (modeIndex == DELETE_MODE) {
                    /** 删除购物车项 **/
                    Log.e("test",""+adapter.getMap().size()+"```");
                    new HttpClient(ShoppingFragment.this, handler).deleteFromCart(UTIL_DELETE_ITEM, adapter.getMap(), 0, SidTool.getSid(getActivity()));
                } else if (modeIndex == NORMAL_MODE) {
                    // A null token means no login. The login screen is opened with request code 1,
                    // which onActivityResult uses to reload the cart.
                    if (HttpClient.getToken() == null) {
                        Toast.makeText(getActivity(), "请登陆后进行结算", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        HashMap<Integer, Integer> map = adapter.getMap();
                        if (map.size() == 0) {
                            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
                        } else if (list.size() == 0) {
                            return;
                        } else {
                            // Checkout is allowed only when the first store's id equals the store
                            // id held by HttpClient.
                            if (HttpClient.getStoreId() != list.get(0).getStoreId()) {
                                Toast.makeText(getActivity(), "您无法购买非本区域的商品", Toast.LENGTH_SHORT).show();
                            } else {
                                // The bundle carries "size" plus keys "0".."size-1" holding the
                                // map's values in iteration order. For example, {3→101, 7→205}
                                // gives size 2, "0"→101 and "1"→205. HashMap order, not key order,
                                // decides which value gets which key.
                                Bundle bundle = new Bundle();
                                bundle.putInt("size", map.size());
                                int mapIndex = 0;

                                for (Iterator<Map.Entry<Integer, Integer>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
                                    Map.Entry<Integer, Integer> entry = iter.next();
                                    Integer val = entry.getValue();
                                    bundle.putInt("" + mapIndex++, val);
                                }
                                Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before onClick runs. So while a request is pending
                // (isClickable false), the click is undone by flipping the state back.
                if(!HttpClient.isClickable()){
                    CheckBox cb = (CheckBox)v;
                    cb.setChecked(!cb.isChecked());
                }
                else if (!selectAllFlag) {
                    // Builds consecutive keys over every goods item of every campaign of every
                    // store, with the goods id as value. For example, stores holding 2 and 1 items
                    // give {0→id, 1→id, 2→id}.
                    int indexKey = 0;
                    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                    for (int i = 0; i < list.size(); i++) {
                        List<CartCampainData> cartCampainDatas = list.get(i).getCartCampaignDatas();
                        for (int j = 0; j < cartCampainDatas.size(); j++) {
                            List<CartGoodsData> cartGoodsDatas = cartCampainDatas.get(j).getList();
                            for (int m = 0; m < cartGoodsDatas.size(); m++) {
                                CartGoodsData cartGoodsData = cartGoodsDatas.get(m);
                                map.put(indexKey++, cartGoodsData.getId());
                            }
                        }
                    }

                    HttpClient httpClient=new HttpClient(ShoppingFragment.this,handler);
                    // The reply comes back as UTIL_CAR and reloads the cart. Both the static flag
                    // and the checkbox are locked until that reply restores them.
                    httpClient.CheckShoppingItem(UTIL_CAR, map, SidTool.getSid(getActivity()));

                    HttpClient.setClickable(false);
                    selectAllFlag = !selectAllFlag;
                    adapter.setCheckAllFlag();
                    selectAllButton.setChecked(true);
                    selectAllButton.setClickable(false);
                } else {
                    // Deselect mirrors the select branch: a select-none request whose cart reply
                    // unlocks the checkbox again.
                    HttpClient httpClient=new HttpClient(ShoppingFragment.this,handler);
                    httpClient.SelectNoneCart(UTIL_CAR, SidTool.getSid(getActivity()));
                    selectAllFlag = !selectAllFlag;
                    HttpClient.setClickable(false);
                    adapter.setCheckAllFlag();
                    selectAllButton.setChecked(false);
                    selectAllButton.setClickable(false);
                }
            }
        });
        //选择全部

        EditModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either toggle re-enables the static clickable flag. The else branch is reached
                // only if modeIndex holds some other value.
                if (modeIndex == DELETE_MODE) {
                    modeIndex = NORMAL_MODE;
                    confirm.setText("去结算");
                    HttpClient.setClickable(true);
                } else if (modeIndex == NORMAL_MODE) {
                    modeIndex = DELETE_MODE;
                    confirm.setText("删除");
                    HttpClient.setClickable(true);
                } else {
                    Toast.makeText(getActivity(), "出错了，请重新登录试试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return contentView;
    }

    private void init() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so a pause keeps the select-all state only if flag was set to
        // true after resuming.
        flag=false;
    }

    /**
     * Public, so code outside this class can set it. When it is true at pause time, the selection
     * is kept.
     */
    public  boolean flag=false;

    @Override
    public void onPause() {
        super.onPause();
        if(!flag){
            selectAllButton.setChecked(false);
            setSelectAllFlag(false);
            flag=false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login started from checkout. A successful login reloads the cart
        // with the new session.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    HttpClient httpClient = new HttpClient(this, handler);
                    httpClient.getCart(UTIL_CAR, SidTool.getSid(getActivity()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessageUpdate(Message msg) {
        switch (msg.what) {
            case UTIL_CAR:
                // The counters restart for this cart, so answers to campaign requests from an
                // earlier cart reply would count toward this one.
                campaignRequestCount = 0;
                campaignAnswerCount = 0;
                JSONObject jsonObject = (JSONObject) msg.obj;
                // The list is rebuilt from "StoreCartList", one CartStoreData per array element,
                // in array order.
                if (list.size() != 0) {
                    list.clear();
                }
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("StoreCartList");
                    int i = 0;
                    for (i = 0; i < jsonArray.length(); i++) {
                        CartStoreData cartStoreData = new CartStoreData(jsonArray.getJSONObject(i));
                        list.add(cartStoreData);
                    }
                    if (list.size() != 0) {
                        // Campaign requests go only to goods of the first store's first campaign
                        // with getExtcode1() > 0. The UTIL_PRODUCT_CAMPAIGN case indexes that same
                        // goods list with msg.arg2.
                        List<CartCampainData> cartCampainDatas = list.get(0).getCartCampaignDatas();
                        CartCampainData cartCampainData = cartCampainDatas.get(0);
                        for (i = 0; i < cartCampainData.getList().size(); i++) {
                            CartGoodsData cartGoodsData = cartCampainData.getList().get(i);
                            if (cartGoodsData.getExtcode1() > 0) {
                                HttpClient httpClient = new HttpClient(this, handler);
                                httpClient.getProductCampaign(UTIL_PRODUCT_CAMPAIGN, cartGoodsData.getId(), i);
                                campaignRequestCount++;
                            }

                        }
                    }

                    // If a JSON key is missing, the rest of the try block is skipped. The stores
                    // parsed so far stay in the list, and the prices are not updated.
                    double price = jsonObject.getDouble("OrderAmount");
                    double cutPrice = jsonObject.getDouble("FullCut");
                    setCutPrice(cutPrice);
                    setTotalPrice(price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noGoodsBack.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noGoodsBack.setVisibility(View.GONE);
                }
                // With no campaign requests, the adapter is refreshed at once. Otherwise the
                // refresh and the clickable reset wait for the last campaign answer below.
                if (campaignRequestCount == 0) {
                    listView.setCsds(list);
                    if (list.size() == 0) {
                        // For an empty cart, the selection map is re-initialised and the view
                        // redrawn. Otherwise the map is cleared and the first store's campaigns
                        // become the adapter's data.
                        adapter.initMap();
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.clearMap();
                        adapter.setList(list.get(0).getCartCampaignDatas());
                    }
                    HttpClient.setClickable(true);
                }
                // The progress indicator is dismissed here even when campaign answers are still
                // pending. The campaign branch dismisses it again at the end.
                dismissProgress();

                if (list.size() == 0) {
                    setSelectAllFlag(false);
                }
                // The checkbox is re-enabled after every cart reply, undoing the lock set by the
                // select-all click.
                selectAllButton.setClickable(true);
                break;
            case UTIL_DELETE_ITEM:
                JSONObject jsonObjectDown = (JSONObject) msg.obj;
                try {
                    // State 1 means the delete succeeded. A select-none request follows, and its
                    // UTIL_CAR reply reloads the cart, so selection and select-all both start
                    // empty. Any other state leaves the screen as it was.
                    if (jsonObjectDown.getInt("State") == 1) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        HttpClient httpClient=new HttpClient(this,handler);
                        httpClient.SelectNoneCart(UTIL_CAR,SidTool.getSid(getActivity()));
                        setSelectAllFlag(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UTIL_SELECT_ALL:
                // Selects every row in the adapter only while select-all is off.
                if (!selectAllFlag) {
                    adapter.selectAll();
                }
                break;
            case UTIL_PRODUCT_CAMPAIGN:
                // msg.arg1 of 1 means the reply holds a discount. DiscountType 0 gives a rate
                // text, 1 an amount off, and 2 a special price. For example, type 1 with value 5.0
                // gives "本商品优惠5.0元". The text is stored on the goods item under key 1.
                List<CartCampainData> cartCampainDatas = list.get(0).getCartCampaignDatas();
                CartCampainData cartCampainData = cartCampainDatas.get(0);
                JSONObject object = (JSONObject) msg.obj;
                String campaignStr = "";
                switch (msg.arg1) {
                    case 1:
                        double DiscountType = 0;
                        double DiscountValue = 0;
                        cartCampainData.getList().get(msg.arg2).getCampaignMap();
                        try {
                            DiscountType = object.getDouble("DiscountType");
                            DiscountValue = object.getDouble("DiscountValue");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (DiscountType == 0d) {
                            campaignStr = "本商品" + DiscountValue + "折优惠";
                        } else if (DiscountType == 1d) {
                            campaignStr = "本商品优惠" + DiscountValue + "元";
                        } else if (DiscountType == 2d) {
                            campaignStr = "本商品特价" + DiscountValue + "元";
                        }
                        list.get(0).getCartCampaignDatas().get(0).getList().get(msg.arg2).setmap(1, campaignStr);
                        break;
                }
                // Every answer is counted, whatever arg1 says, so the refresh happens exactly
                // once. For example, with 3 requests it runs on the third answer.
                campaignAnswerCount++;
                if (campaignAnswerCount == campaignRequestCount) {
                    listView.setCsds(list);
                    adapter.initMap();
                    adapter.clearMap();
                    adapter.setList(list.get(0).getCartCampaignDatas());
                    dismissProgress();
                    HttpClient.setClickable(true);
                }


                break;
        }
    }


    /**
     * The price is prefixed with "￥" before formatting. For example, 12.5 becomes "￥12.5" and is
     * then passed to PriceTool.checkPrice.
     */
    public void setTotalPrice(double price) {
        priceText.setText(PriceTool.checkPrice("￥" + price));
    }

    /**
     * A zero full-cut amount hides the line. Any other value shows "满减：￥" plus the amount.
     */
    public void setCutPrice(double price) {
        if (price == 0) {
            fullCutPrice.setVisibility(View.GONE);
        } else {
            fullCutPrice.setVisibility(View.VISIBLE);
            fullCutPrice.setText(PriceTool.checkPrice("满减：￥" + price));
        }
    }

    /**
     * Converts using the screen density and truncates. For example, 90dp at density 2.0 gives
     * 180px, and at 1.5 gives 135px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
