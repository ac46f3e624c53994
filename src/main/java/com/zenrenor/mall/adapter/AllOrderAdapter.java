/*
 * Renders a list of orders for an Android list view, with one of two row layouts per order based
 * on its type. Type 1 orders get a row with a horizontal strip of one picture per goods item. All
 * other orders get a row showing the first goods item in detail. getView inflates or recycles a
 * row, caches its child views in a holder stored as the row's tag, then fills in time, order
 * number, item count, total price and state from the shared order list. Tapping a row or a picture
 * opens BaseInfoActivity with the order id; a review button, shown only for finished and
 * unreviewed orders, opens ScoreActivity with the order's JSON.
 */
package com.zenrenor.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.activity.BaseInfoActivity;
import com.zenrenor.mall.activity.ScoreActivity;
import com.zenrenor.mall.data.CartGoodsData;
import com.zenrenor.mall.data.OrderData;
import com.zenrenor.mall.fragment.info.order.OrderFinishedFragment;
import com.zenrenor.mall.http.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's order list by reference, so list positions map straight to list indexes and
 * changes to the list show up after notifyDataSetChanged.
 */
public class AllOrderAdapter extends BaseAdapter {


    /**
     * Used both to create the inflater and to start activities from the click handlers.
     */
    private Context context;

    private LayoutInflater mInflater;

    private List<OrderData> lists;

    private FragmentManager manager;

    /**
     * The inflater is created once here and reused for every row and picture item.
     */
    public AllOrderAdapter(Context context, List<OrderData> lists,FragmentManager manager) {

        this.context = context;
        this.lists = lists;
        this.manager = manager;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * One row per order; an empty list gives an empty view.
     */
    public int getCount() {
        return lists.size();
    }

    public Object getItem(int position) {
        return lists.get(position);
    }

    /**
     * The id is just the position, so it is not stable if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the range returned by getItemViewType, which only ever returns 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 selects the multi-picture layout; type 0 and any other value fall back to the
        // single-item layout.
        if(lists.get(position).getType() == 1){
            return 1;
        }else if(lists.get(position).getType() == 0){
            return 0;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder matching the view type is set, and the binding below picks its branch by
        // testing which one is non-null.
        singleViewHolder sHolder = null;
        muchViewHolder mHolder = null;
        int key = getItemViewType(position);


        if (convertView == null) {
            // A fresh row is needed here, so the layout for this view type is inflated and its
            // views are cached.
            switch (key){
                case 0:
                    // Single-item layout: it shows the name, count, price and picture of the first
                    // goods item only.
                    sHolder = new singleViewHolder();
                    convertView = mInflater
                            .inflate(R.layout.all_order_single_item, null);
                    sHolder.orderId = (TextView) convertView.findViewById(R.id.order_id);
                    sHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
                    sHolder.orderType = (TextView) convertView.findViewById(R.id.order_type);
                    sHolder.name =(TextView)convertView.findViewById(R.id.name);
                    sHolder.number =(TextView)convertView.findViewById(R.id.number);
                    sHolder.price = (TextView)convertView.findViewById(R.id.price);
                    sHolder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
                    sHolder.comment = (Button) convertView.findViewById(R.id.comment_button);
                    sHolder.goodsNumber = (TextView) convertView.findViewById(R.id.goods_number);
                    sHolder.imageView = (ImageView)convertView.findViewById(R.id.picture);
                    sHolder.comment = (Button)convertView.findViewById(R.id.comment_button);
                    // Storing the holder as the tag lets a recycled row skip the findViewById
                    // lookups.
                    convertView.setTag(sHolder);
                    break;
                case 1:
                    // Multi-item layout: pictures are built dynamically inside picture_zone, one
                    // per goods item of this order.
                    mHolder = new muchViewHolder();
                    convertView = mInflater
                            .inflate(R.layout.all_order_much_item, null);
                    mHolder.orderId = (TextView) convertView.findViewById(R.id.order_id);
                    mHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
                    mHolder.orderType = (TextView) convertView.findViewById(R.id.order_type);
                    mHolder.totalPrice = (TextView)convertView.findViewById(R.id.total_price);
                    mHolder.comment = (Button)convertView.findViewById(R.id.comment_button);
                    mHolder.goodsNumber = (TextView)convertView.findViewById(R.id.goods_number);
                    mHolder.comment = (Button)convertView.findViewById(R.id.comment_button);

                    // one picture per goods item in the order
                    LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.picture_zone);
                    mHolder.imageViews = new ArrayList<>();
                    for(CartGoodsData data:lists.get(position).getList()){
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        View view = mInflater.inflate(R.layout.all_order_hon_scroll_item, null);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // The position comes from the view's tag, which the binding loop
                                // further down sets on each picture's parent on every call, so a
                                // recycled picture opens the order it currently shows.
                                bundle.putInt("oid",lists.get((Integer) v.getTag()).getOrderId());
                                bundle.putInt("from",BaseInfoActivity.TAB_INFO_ALL_ORDER);
                                Intent intent = new Intent(context,BaseInfoActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        ImageView im = (ImageView)view.findViewById(R.id.picture);
                        mHolder.imageViews.add(im);
                        linearLayout.addView(view,params);
                        // Tags the row with the holder so the recycled branch below can retrieve
                        // it.
                        convertView.setTag(mHolder);
                    }
                    break;
            }


        } else {
            switch (key){
                case 0:
                    // The list view only hands back a convertView of the same view type, so the
                    // cast matches the layout inflated earlier.
                    sHolder=(singleViewHolder) convertView.getTag();
                    break;
                case 1:
                    mHolder = (muchViewHolder) convertView.getTag();
                    break;
            }
        }

        // Total quantity across all goods in the order, e.g. buy counts 1 and 3 give "4件商品".
        int count=0;
        for(CartGoodsData goodsData:lists.get(position).getList()){
            count+=goodsData.getBuyCount();
        }

        ImageLoader loader = new ImageLoader();

            if (sHolder != null) {
                String time = lists.get(position).getAddTime();
                // Replaces the character at index 10 with a space, e.g. a "yyyy-MM-ddXhh:mm:ss"
                // string becomes "yyyy-MM-dd hh:mm:ss"; a string shorter than 11 characters
                // throws.
                time = time.substring(0, 10) + " " + time.substring(11);
                sHolder.orderTime.setText(time);
                sHolder.orderId.setText("订单号: " + lists.get(position).getOrderNumber());
                sHolder.goodsNumber.setText(count+"件商品");
                // pad prices to two decimal places
                String priceMes = lists.get(position).getPrice() + "";
                // No dot means a whole number, so "12" becomes "12.00"; a dot followed by one
                // digit (".5" has length 2) gets one zero, so "12.5" becomes "12.50"; two or more
                // decimals are left unchanged.
                if (priceMes.indexOf(".") == -1) {
                    priceMes += ".00";
                } else if (priceMes.substring(priceMes.indexOf(".")).length() == 2) {
                    priceMes += "0";
                }
                sHolder.totalPrice.setText(priceMes);
                // The "￥" prefix contains no dot, so the same padding rule still finds the decimal
                // point correctly.
                priceMes="￥"+lists.get(position).getList().get(0).getShopPrice();
                if (priceMes.indexOf(".") == -1) {
                    priceMes += ".00";
                } else if (priceMes.substring(priceMes.indexOf(".")).length() == 2) {
                    priceMes += "0";
                }
                sHolder.price.setText(priceMes);
                sHolder.name.setText(lists.get(position).getList().get(0).getName());
                sHolder.number.setText("X "+lists.get(position).getList().get(0).getBuyCount());
                sHolder.orderType.setText(lists.get(position).getOrderState());
                // Hidden first because a recycled row may still show the button from an earlier
                // order; it is shown again only when the order is finished and not yet reviewed.
                sHolder.comment.setVisibility(View.GONE);
                loader.showImageAsyn(sHolder.imageView,lists.get(position).getList().get(0).getPictureUrl(),R.drawable.pic_home_loading);
                if(lists.get(position).getOrderState().equals("已完成")&&lists.get(position).getReview().equals("未评价")){
                    sHolder.comment.setVisibility(View.VISIBLE);
                    sHolder.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,ScoreActivity.class);
                            Bundle bundle = new Bundle();
                            // Position is captured as a final parameter, so the button always
                            // refers to the order bound in this call.
                            bundle.putString("data",lists.get(position).getJson());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            if(mHolder != null){
                String time = lists.get(position).getAddTime();
                time = time.substring(0, 10) + " " + time.substring(11);
                mHolder.orderTime.setText(time);
                mHolder.orderId.setText("订单号: " + lists.get(position).getOrderNumber());
                mHolder.goodsNumber.setText(count + "件商品");
                String priceMes = lists.get(position).getPrice() + "";
                if (priceMes.indexOf(".") == -1) {
                    priceMes += ".00";
                } else if (priceMes.substring(priceMes.indexOf(".")).length() == 2) {
                    priceMes += "0";
                }
                mHolder.totalPrice.setText(priceMes);
                mHolder.orderType.setText(lists.get(position).getOrderState());
                // recycled row with a different number of goods: rebuild the picture row
                if (mHolder.imageViews.size() != lists.get(position).getList().size()) {
                    LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.picture_zone);
                    mHolder.imageViews = new ArrayList<>();
                    // Old picture items are removed before the new set is added, so the strip
                    // never holds more items than the current order has goods.
                    linearLayout.removeAllViews();
                    for(final CartGoodsData data:lists.get(position).getList()){
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        View view = mInflater.inflate(R.layout.all_order_hon_scroll_item, null);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new OrderFinishedFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("oid",lists.get((Integer) v.getTag()).getOrderId());
                                bundle.putInt("from",BaseInfoActivity.TAB_INFO_ALL_ORDER);
                                Intent intent = new Intent(context,BaseInfoActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        ImageView im = (ImageView)view.findViewById(R.id.picture);
                        mHolder.imageViews.add(im);
                        linearLayout.addView(view,params);
                        convertView.setTag(mHolder);
                    }
                }
                // Index i pairs each picture with the goods item at the same index, since the list
                // of image views now has exactly one entry per goods item.
                for(int i=0;i<mHolder.imageViews.size();i++){
                    ImageView im = mHolder.imageViews.get(i);
                    ((View) im.getParent()).setTag(position);
                    loader.showImageAsyn(im,lists.get(position).getList().get(i).getPictureUrl(),R.drawable.pic_home_loading);
                }
                // Reset for the same reason as in the single-item branch, since recycled rows keep
                // their previous visibility.
                mHolder.comment.setVisibility(View.GONE);
                if(lists.get(position).getOrderState().equals("已完成")&&lists.get(position).getReview().equals("未评价")){
                    mHolder.comment.setVisibility(View.VISIBLE);
                    mHolder.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,ScoreActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data",lists.get(position).getJson());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }
            }


        // Set on every bind so that a recycled row opens the order at its current position rather
        // than an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OrderFinishedFragment();

                Bundle bundle = new Bundle();
                // BaseInfoActivity receives the order id and the all-orders tab constant as its
                // source.
                bundle.putInt("oid",lists.get(position).getOrderId());
                bundle.putInt("from",BaseInfoActivity.TAB_INFO_ALL_ORDER);
                Intent intent = new Intent(context,BaseInfoActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches the views of the single-item layout; all goods fields come from index 0 of the
     * order's list.
     */
    private class singleViewHolder {
        TextView orderId;
        TextView orderTime;
        TextView orderType;
        TextView name;
        TextView number;
        TextView price;
        TextView totalPrice;
        TextView goodsNumber;
        ImageView imageView;
        Button comment;
    }
    /**
     * Caches the views of the multi-item layout; imageViews follows the order of the picture items
     * in picture_zone, one per goods item.
     */
    private class muchViewHolder {
        TextView orderId;
        TextView orderTime;
        TextView orderType;
        TextView totalPrice;
        TextView goodsNumber;
        List<ImageView> imageViews;
        Button comment;
    }


}
