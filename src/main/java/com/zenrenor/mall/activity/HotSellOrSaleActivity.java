/*
 * Lists the goods of one trait in a grid that loads one more page each time the user pulls up from
 * the end. Tapping an item opens GoodsDetailsActivity for it. Each page comes back under code 1
 * and is appended to list, the same list the adapter shows. pageNumber always holds the next page
 * to ask for: it goes up after each request and back down when a page comes back empty.
 */
package com.zenrenor.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrenor.mall.R;
import com.zenrenor.mall.adapter.HotSellOrSaleAdapter;
import com.zenrenor.mall.data.GoodsData;
import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshBase;
import com.zenrenor.mall.widget.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HotSellOrSaleActivity extends BaseActivity {

    private RelativeLayout screen;
    private ImageView backButton;
    private RelativeLayout line;
    private TextView title;
    private TextView messageText;
    private ImageView mIcon;
    private PullToRefreshGridView gridView;
    private List<GoodsData> list;
    private HotSellOrSaleAdapter adapter;
    private int pageNumber = 1;
    /**
     * Defaults to 1 when there are no extras or no "trait" key. The value is sent with every page
     * request.
     */
    private int trait = 1;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        setContentView(R.layout.activity_hot_sell_or_sale);
        if(bundle != null)
            trait = bundle.getInt("trait",1);
        // Asks for page 1 before the views are set up. pageNumber becomes 2.
        new HttpClient(this, handler).getTraitProduct(1, pageNumber, trait);
        pageNumber++;
        screen = (RelativeLayout)findViewById(R.id.backpack);
        mIcon = (ImageView)findViewById(R.id.banner_icon);
        line = (RelativeLayout)findViewById(R.id.aa);
        backButton = (ImageView)findViewById(R.id.back_button);
        title = (TextView)findViewById(R.id.title_txt);
        messageText = (TextView)findViewById(R.id.message_txt);
        // Only trait 1 changes the header's colors, icon and texts. Any other value keeps the
        // layout's defaults.
        if(trait == 1){
            screen.setBackgroundResource(R.color.hotsell_yellow);
            title.setText("当季热卖");
            line.setBackgroundResource(R.drawable.icon_sale_bg);
            mIcon.setImageResource(R.drawable.icon_sale_fire);
            messageText.setText("吃个新鲜健康");
        }
        gridView = (PullToRefreshGridView)findViewById(R.id.grid_view);
        list = new ArrayList<GoodsData>();
        adapter = new HotSellOrSaleAdapter(list, this);
        gridView.setAdapter(adapter);
        // Only pulling up from the end loads more, and the pull-down handler is empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new HttpClient(HotSellOrSaleActivity.this, handler).getTraitProduct(1, pageNumber,trait);
                pageNumber++;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because the adapter is built on the same list.
                GoodsData gd = list.get(position);
                Intent intent = new Intent(HotSellOrSaleActivity.this, GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Goods_Id", gd.getId());
                intent.putExtras(bundle);
                HotSellOrSaleActivity.this.startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotSellOrSaleActivity.this.finish();
            }
        });
    }
    
    @Override
    public void handleMessageUpdate(Message msg) {
        switch(msg.what){
        case 1:
            JSONArray jsonArray = (JSONArray)msg.obj;
            // An empty page undoes the increment, so the next pull asks for the same page again.
            // For example, after page 3 is requested pageNumber is 4, and an empty reply sets it
            // back to 3.
            if(jsonArray.length() == 0){
                pageNumber--;
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            }
            for(int i=0; i < jsonArray.length(); i++ ){
                try {
                    GoodsData goodsData = new GoodsData(jsonArray.getJSONObject(i));
                    list.add(goodsData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
            // Only a pull-up starts a refresh, so the first page load has no refresh to end.
            if(gridView.isRefreshing()){
                gridView.onRefreshComplete();
            }
            break;
        }
    }

}
