/*
 * Paged list of all orders, with pull-up to load more. pagenumber names the next page to fetch:
 * each request under UTIL_ORDER_LIST increments it, and an empty reply steps it back so the same
 * page is requested again. Replies under UTIL_ORDER_LIST are appended to lists, while replies
 * under UPDTAE_ORDER_LIST overwrite one page of it in place. When another screen stores an order
 * id in the static updateOrderId, onResume reloads only the page that holds that order.
 */
package com.zenrenor.mall.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.AllOrderAdapter;
import com.zenrenor.mall.data.OrderData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AllOrderActivity extends BaseActivity {
    public static final int Tab_Order_ALL = 81;
    public static final int Tab_Order_COMMEND = 83;
    public static final int Tab_Order_RECIVED = 82;
    public static final int UPDTAE_ORDER_LIST = 9083;
    public static final int UTIL_ORDER_LIST = 9082;
    /**
     * Static so that other screens can flag an order for refresh; 0 means nothing is pending.
     */
    public static int updateOrderId = 0;
    private AllOrderAdapter adapter1;
    private ImageView backButton;
    private PullToRefreshListView allOrderList;
    private List<OrderData> lists;
    /**
     * The page the next load request will ask for, starting from 1.
     */
    private int pagenumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_order);
        // The reply is handled through handler and uses lists and allOrderList, which init creates
        // below.
        new HttpClient(this, this.handler).getOrderList(UTIL_ORDER_LIST, this.pagenumber, Tab_Order_ALL);
        HttpClient.setClickable(false);
        this.showProgress();
        ++this.pagenumber;
        // init must run before the adapter is built, because it creates the list the adapter
        // shows.
        this.init();
        this.backButton = (ImageView)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AllOrderActivity.this.finish();
            }
        });
        this.adapter1 = new AllOrderAdapter(this, this.lists, this.getSupportFragmentManager());
        this.allOrderList.setAdapter(this.adapter1);
        // Only pull-up loads data; the pull-down callback is empty.
        this.allOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.allOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new HttpClient(AllOrderActivity.this, AllOrderActivity.this.handler).getOrderList(UTIL_ORDER_LIST, AllOrderActivity.this.pagenumber, Tab_Order_ALL);
                HttpClient.setClickable(false);
                // Incremented right after the request is made; an empty reply undoes the
                // increment.
                ++AllOrderActivity.this.pagenumber;
            }
        });
    }

    private void init() {
        this.allOrderList = (PullToRefreshListView)this.findViewById(R.id.list1);
        this.lists = new ArrayList<>();
    }

    public void updateState(int orderId) {
        // 0 also stands for "not found" and is resolved by the check after the loop; lists must be
        // non-empty here because get(0) is called.
        int index = 0;
        // Keeps the last matching index, so with duplicate ids the later order wins.
        for (int i = 0; i < this.lists.size(); ++i) {
            if (this.lists.get(i).getOrderId() == orderId) {
                index = i;
            }
        }
        // index 0 only counts as found if the first order really has this id
        if (index == 0 && this.lists.get(0).getOrderId() != orderId) {
            return;
        }
        // orders are loaded in pages of 10
        int page = 1;
        // Example: index 23 becomes 13 and then 3, so page ends up as 3 and the order is fourth on
        // that page.
        while (index >= 10) {
            index -= 10;
            ++page;
        }
        new HttpClient(this, this.handler).getOrderList(UPDTAE_ORDER_LIST, page, Tab_Order_ALL);
        this.showProgress();
        // Reset only after a match; an id that is not in the list stays set and is searched for
        // again on every resume.
        updateOrderId = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateOrderId == 0) {
            return;
        }
        this.updateState(updateOrderId);
    }

    @Override
    public void handleMessageUpdate(Message msg) {
        JSONArray orders;
        switch (msg.what) {
        case UTIL_ORDER_LIST:
            orders = (JSONArray) msg.obj;
            // An empty page means there are no more orders, so the counter steps back and the next
            // pull asks for the same page again.
            if (orders.length() == 0) {
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                HttpClient.setClickable(true);
                --this.pagenumber;
                if (this.allOrderList.isRefreshing()) {
                    this.allOrderList.onRefreshComplete();
                }
                this.dismissProgress();
                return;
            }
            for (int i = 0; i < orders.length(); ++i) {
                try {
                    OrderData orderData = new OrderData(orders.getJSONObject(i));
                    this.lists.add(orderData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            HttpClient.setClickable(true);
            this.adapter1.notifyDataSetChanged();
            if (this.allOrderList.isRefreshing()) {
                this.allOrderList.onRefreshComplete();
            }
            this.dismissProgress();
            return;
        case UPDTAE_ORDER_LIST:
            orders = (JSONArray) msg.obj;
            // arg2 must hold the page that was requested, because each order goes to slot (page -
            // 1) * 10 + i; for page 3 the items fill slots 20 to 29.
            int page = msg.arg2;
            for (int i = 0; i < orders.length(); ++i) {
                try {
                    OrderData orderData = new OrderData(orders.getJSONObject(i));
                    this.lists.set((page - 1) * 10 + i, orderData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Unlike the append path, this path does not touch the clickable flag.
            this.dismissProgress();
            this.adapter1.notifyDataSetInvalidated();
            return;
        }
    }
}
