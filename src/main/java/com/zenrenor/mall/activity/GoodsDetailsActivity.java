/*
 * Shows one product's details and lets the user pick a quantity and a unit variant, toggle the
 * product as a favorite, and add it to the cart. Each request goes through a new HttpClient bound
 * to the activity's handler, and its reply comes back to handleMessageUpdate with msg.what set to
 * the request code that was passed in. The static HttpClient clickable flag works as a busy gate:
 * load and cart requests clear it, their replies set it again, and the wishlist and add-to-cart
 * taps do nothing while it is cleared. Adding to the cart runs as a chain: fetch the cart (9040),
 * confirm and delete it all if it holds another store's goods (UTIL_DELETE_ALL_CART), add the
 * goods (UTIL_ADD_CART), then refresh the cart badge (9049).
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.UnitAdapter;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.data.ProductDetailData;
import com.zenrenor.mall.data.UnitData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.http.ImageLoader;
import com.zenrenor.mall.interfaces.LoadNewGoodsListener;
import com.zenrenor.mall.tools.SidTool;
import com.zenrenor.mall.widget.IOSDialog;
import com.zenrenor.mall.widget.OrderProductListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadNewGoods is the LoadNewGoodsListener callback, and it reloads the page for the variant that
 * matches the chosen unit values.
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener,LoadNewGoodsListener{
    private TextView name;
    private TextView price;
    private ImageView imageView;
    private ImageView backButton;
    private RelativeLayout wishBtn;
    private TextView cartBtn;
    private Button addBtn;
    private LinearLayout unitZone;
    private WebView webView;
    private CheckBox favoriteCheck;
    /**
     * Local copy of the server's favorite state. It decides whether a wishlist tap sends a remove
     * request or an add request, and it is updated from IsCollection and from each favorite reply.
     */
    private boolean favoriteFlag = false;
    private OrderProductListView unitListView;
    private UnitAdapter adapter;
    private ImageView addText;
    private ImageView minusText;
    private TextView numberText;
    /**
     * Both this and goodsData stay null until the first goods-data reply arrives. After that,
     * favorite and cart requests send goodsData.getId().
     */
    private ProductDetailData product;
    private GoodsData goodsData;
    /**
     * Used only for the first load. Later variant loads in loadNewGoods request the pid they find
     * instead.
     */
    private int goodsId;
    private TextView cartCount;
    /**
     * Request codes handed to HttpClient. Each one returns as msg.what, so handleMessageUpdate can
     * route its reply.
     */
    public static final int UTIL_GOODS_DATA = 9010;
    public static final int UTIL_FIRST_GOODS_DATA = 9011;
    public static final int UTIL_ADD_FAVORITE = 9012;
    public static final int UTIL_DIS_FAVORITE = 9013;
    public static final int UTIL_ADD_CART = 9014;
    public static final int UTIL_DELETE_ALL_CART = 9015;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // The caller must put an int "Goods_Id" extra, as HotSellOrSaleActivity does. getExtras()
        // on an intent with no extras would make this line fail.
        goodsId = this.getIntent().getExtras().getInt("Goods_Id");
        new HttpClient(this, handler).getGoodsData(UTIL_FIRST_GOODS_DATA, goodsId);
        showProgress();
        // Closing the gate here keeps wishlist and add-to-cart taps from doing anything until the
        // first goods-data reply opens it again.
        HttpClient.setClickable(false);
        name = (TextView)findViewById(R.id.name);
        price = (TextView)findViewById(R.id.price);
        imageView = (ImageView)findViewById(R.id.picture);
        wishBtn = (RelativeLayout)findViewById(R.id.wishlist);
        cartBtn = (TextView)findViewById(R.id.cart);
        backButton = (ImageView)findViewById(R.id.back_button);
        favoriteCheck = (CheckBox)findViewById(R.id.favorite_check);
        webView = (WebView)findViewById(R.id.detail_web);
        unitListView = (OrderProductListView)findViewById(R.id.unit_list);
        addText = (ImageView)findViewById(R.id.add_button);
        minusText = (ImageView)findViewById(R.id.minus_button);
        numberText = (TextView)findViewById(R.id.number_text);
        cartCount = (TextView)findViewById(R.id.cart_count);
        // Requests the cart size so the badge is filled in. The 9049 branch writes the reply into
        // cartCount.
        new HttpClient(this, handler).getCarCount(9049, SidTool.getSid(this));
        // The adapter starts with no list, so the unit list stays hidden until LoadUnits gives it
        // units.
        adapter = new UnitAdapter(null, this);
        unitListView.setAdapter(adapter);
        if(adapter.getList() == null || adapter.getList().size() == 0){
            unitListView.setVisibility(View.GONE);
        }else{
            unitListView.setVisibility(View.VISIBLE);
        }
        // The checkbox only shows the state. Taps go to the wishlist layout, and the box changes
        // only when a favorite reply arrives.
        favoriteCheck.setClickable(false);
        addBtn = (Button)findViewById(R.id.addin_cart_button);
        unitZone = (LinearLayout)findViewById(R.id.unit_zone);
        wishBtn.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        addText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        minusText.setOnClickListener(this);
    }
    
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
    
    protected void onResume() {
        super.onResume();
    }
    
    public void handleMessageUpdate(Message msg) {
        switch(msg.what){
        // Refreshes only the name, the raw price and the image. Units, favorite state and the HTML
        // detail are left as they are.
        case UTIL_GOODS_DATA:
            JSONObject detailJson = (JSONObject)msg.obj;
            product = new ProductDetailData(detailJson);
            goodsData = product.getGoodsData();
            name.setText(goodsData.getName());
            price.setText("￥"+goodsData.getShopPrice());
            ImageLoader loader = new ImageLoader();
            loader.showImageAsyn(imageView, product.getMainImageUrl(), R.drawable.loading);
            dismissProgress();
            HttpClient.setClickable(true);
            break;
        // Handles both the first load and every variant reload from loadNewGoods, so it replaces
        // product, price, favorite state, units, image and detail each time.
        case UTIL_FIRST_GOODS_DATA:
            Log.e("test",msg.obj.toString());
            JSONObject jsonObject = (JSONObject)msg.obj;
            product = new ProductDetailData(jsonObject);
            // If the reply has no goods data, goodsData is null and the name call throws. The
            // catch then reopens the gate and closes the page instead of showing it half filled.
            try{
                goodsData = product.getGoodsData();
                name.setText(goodsData.getName());
                
                // always show the price with two decimals
                String priceMes = "￥"+goodsData.getShopPrice();
                // For example, "￥12" becomes "￥12.00". "￥12.5" has the tail ".5" of length 2, so
                // it becomes "￥12.50". "￥12.345" is left unchanged.
                if(priceMes.indexOf(".") == -1)
                    priceMes += ".00";
                else if(priceMes.substring(priceMes.indexOf(".")).length() == 2){
                    priceMes += "0";
                }
                price.setText(priceMes);
            }catch(NullPointerException e){
                Toast.makeText(this,"该商品存在问题，请重新选择",Toast.LENGTH_SHORT).show();
                dismissProgress();
                HttpClient.setClickable(true);
                finish();
                break;
            }
            try {
                // A missing IsCollection key only prints a trace, and favoriteFlag keeps its
                // earlier value.
                favoriteFlag = jsonObject.getBoolean("IsCollection");
                favoriteCheck.setChecked(favoriteFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoadUnits();
            loader = new ImageLoader();
            loader.showImageAsyn(imageView, product.getMainImageUrl(), R.drawable.pic_home_loading);
            // The goods detail field is treated as an HTML page encoded as UTF-8.
            webView.loadDataWithBaseURL(null, goodsData.getDetail(),"text/html",  "utf-8", null);
            dismissProgress();
            HttpClient.setClickable(true);
            break;
        case UTIL_ADD_FAVORITE:
            JSONObject favoriteJson = (JSONObject)msg.obj;
            try {
                // The server's message is shown whatever the outcome. State 1 means the add
                // worked.
                Toast.makeText(this, favoriteJson.getString("Message"), Toast.LENGTH_SHORT).show();
                if(favoriteJson.getInt("State") == 1){
                    favoriteCheck.setChecked(true);
                    favoriteFlag = true;
                }else if(favoriteJson.getString("Message").equals("该商品已经被收藏")){
                    favoriteFlag = true;
                    favoriteCheck.setChecked(true);
                }else{
                    favoriteFlag = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case UTIL_DIS_FAVORITE:
            JSONObject unfavoriteJson = (JSONObject)msg.obj;
            try{
                Toast.makeText(this, unfavoriteJson.getString("Message"), Toast.LENGTH_SHORT).show();
                // If the removal fails, the product is assumed to still be a favorite, so the flag
                // goes back to true.
                if(unfavoriteJson.getInt("State") == 1){
                    favoriteCheck.setChecked(false);
                    favoriteFlag = false;
                }else{
                    favoriteFlag = true;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case UTIL_ADD_CART:
            // Last step of the add-to-cart chain. It reopens the gate and asks for the cart size
            // again so the badge shows the new count.
            dismissProgress();
            String str = null;
            try {
                str = ((JSONObject)msg.obj).getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            HttpClient.setClickable(true);
            new HttpClient(this, handler).getCarCount(9049, SidTool.getSid(this));
            break;
        case UTIL_DELETE_ALL_CART:
            JSONObject obj = (JSONObject)msg.obj;
            try {
                // On State 1 the old cart is gone, and the add is sent with the quantity currently
                // in numberText. Otherwise the chain stops and the gate is reopened.
                if(obj.getInt("State") == 1){
                    new HttpClient(this, handler).addToCart(UTIL_ADD_CART, goodsData.getId(), SidTool.getSid(this), Integer.valueOf(numberText.getText().toString()));
                }else{
                    HttpClient.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpClient.setClickable(true);
            }
            break;
        // Reply to the cart fetch from the add-to-cart tap. Only the first store in StoreCartList
        // is compared with HttpClient.getStoreId(). An empty list goes straight to the add.
        case 9040:
            obj = (JSONObject)msg.obj;
            try {
                JSONArray storeCartArray = obj.getJSONArray("StoreCartList");
                if(storeCartArray.length() > 0){
                     JSONObject storeJson = storeCartArray.getJSONObject(0);
                     int storeid = storeJson.getJSONObject("StoreInfo").getInt("StoreId");
                     // the cart holds goods of another store: ask before clearing it
                     if(storeid != HttpClient.getStoreId()){
                        final IOSDialog dialog = new IOSDialog(this).builder();
                        dialog.setTitle("提 示");
                        dialog.setMsg(this.getResources().getString(R.string.message_over_side));
                        // Here the positive button carries the cancel action, which ends the chain
                        // and reopens the gate. The negative button carries the confirm action,
                        // which deletes the whole cart and leaves the gate closed until the add
                        // reply.
                        dialog.setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpClient.setClickable(true);
                                dialog.dismissDialog();
                            }
                        });
                        dialog.setNegativeButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpClient httpClient = new HttpClient(GoodsDetailsActivity.this, handler);
                                httpClient.deleteAllCart(UTIL_DELETE_ALL_CART,SidTool.getSid(GoodsDetailsActivity.this));
                                dialog.dismissDialog();
                            }
                        });
                        dialog.show();
                     }else{
                         new HttpClient(this, handler).addToCart(UTIL_ADD_CART, goodsData.getId(), SidTool.getSid(this), Integer.valueOf(numberText.getText().toString()));
                     }
                }else{
                     new HttpClient(this, handler).addToCart(UTIL_ADD_CART, goodsData.getId(), SidTool.getSid(this), Integer.valueOf(numberText.getText().toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpClient.setClickable(true);
            }
            break;
        // The reply object's text is written as-is into the cart badge.
        case 9049:
            cartCount.setText(msg.obj.toString());
            break;
        }
    }
    
    /**
     * Gives the adapter the product's unit groups and the current selection. The list is hidden
     * when there are no units.
     */
    private void LoadUnits(){
        adapter.setList(product.getUnits(), product.getSelected());
        adapter.notifyDataSetChanged();
        if(adapter.getList() == null || adapter.getList().size() == 0){
            unitListView.setVisibility(View.GONE);
        }else{
            unitListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.back_button:
            finish();
            break;
        case R.id.minus_button:
            String text = numberText.getText().toString();
            int count = Integer.valueOf(text);
            // The quantity never goes below 1. For example, 3 becomes 2, while 1 stays 1 and a
            // toast is shown.
            if(count <=1){
                Toast.makeText(this, "最小数量必须为1", Toast.LENGTH_SHORT).show();
                numberText.setText("1");
                break;
            }
            count--;
            numberText.setText(""+count);
            break;
        case R.id.add_button:
            text = numberText.getText().toString();
            count = Integer.valueOf(text);
            // A value below 1 is reset to 1 instead of being incremented.
            if(count <1){
                Toast.makeText(this, "最小数量必须为1", Toast.LENGTH_SHORT).show();
                numberText.setText("1");
                break;
            }
            count++;
            numberText.setText(""+count);
            break;
        case R.id.wishlist:
            // A null token counts as not logged in. LoginActivity is opened for a result with
            // request code 1.
            if(HttpClient.getToken() == null){
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(this, LoginActivity.class),1);
                break;
            }
            if(favoriteFlag){
                // The gate is only checked here and not cleared, so the choice between remove and
                // add depends only on favoriteFlag.
                if(HttpClient.isClickable()){
                    new HttpClient(this, handler).disFavorite(UTIL_DIS_FAVORITE, goodsData.getId());
                }
            }else{
                if(HttpClient.isClickable()){
                    new HttpClient(this, handler).addFavorite(UTIL_ADD_FAVORITE, goodsData.getId());
                }
            }
            break;
        case R.id.cart:
            Bundle bundle = new Bundle();
            bundle.putInt("skip_to_shopping", 4);
            Intent intent = new Intent(this,ShoppingCartActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.addin_cart_button:
            // Starts the add-to-cart chain with a cart fetch. Clearing the gate makes repeated
            // taps do nothing until the chain ends.
            if(HttpClient.isClickable()){
                new HttpClient(this, handler).getCart(9040, SidTool.getSid(this));
                HttpClient.setClickable(false);
            }
            break;
        }
        
    }

    @Override
    public void loadNewGoods(HashMap<Integer, Integer> selected) {
        // Stays 0 if no variant matches, and then goods id 0 is requested.
        int pid = 0;
        // find the product whose unit values match every selected unit
        List<UnitData[]> list = product.getList();
        // A row matches when, for each unit group j, its value id equals the id of the value
        // chosen in that group. The keys of selected must be 0 to size-1. For example, with
        // selected {0→1, 1→0}, a row matches when uds[0] has the value id of units[0][1] and
        // uds[1] has that of units[1][0]. The first full match gives the pid from uds[0].
        for(int i= 0; i < list.size(); i++){
            int key = 0;
            UnitData[] uds = list.get(i);
            for(int j = 0; j< selected.size(); j++){
                UnitData unitData = product.getUnits().get(j).get(selected.get(j));
                if(uds[j].getaValueId() == unitData.getaValueId()){
                    key++;
                }
            }
            if(key == selected.size()){
                pid = uds[0].getPid();
                break;
            }
        }
        // The reply uses UTIL_FIRST_GOODS_DATA, so the page is rebuilt for the new variant.
        new HttpClient(this, handler).getGoodsData(UTIL_FIRST_GOODS_DATA, pid);
        showProgress();
    }
    
}
