/*
 * Parses one order summary from JSON: header fields, a shortened order number, and each entry of
 * its "Data" array as a CartGoodsData. The raw JSON text is kept so getJson can pass the whole
 * order on unchanged.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息集合信息类
 */
public class OrderData {

    private String orderNumber;//订单号前20位
    private int OrderId;
    private double price;//订单金额
    private String orderState;//订单状态
    private String addTime; //加入时间
    private String review;//是否评论
    private List<CartGoodsData> list;//商品信息集合
    private String json;
    private int type;//订单类型

    public String getJson() {
        return json;
    }

    public OrderData(JSONObject jsonObject) {
        super();

        try {
            // Serialized first, so getJson returns the text even if a later key is missing.
            json = jsonObject.toString();
            OrderId = jsonObject.getInt("Oid");
            type = jsonObject.getInt("Type");
            // OSN must hold at least 20 characters. A 24-character value keeps its first 20, while
            // a shorter one throws StringIndexOutOfBoundsException, which the JSONException catch
            // below does not handle.
            orderNumber = jsonObject.getString("OSN").substring(0, 20);
            addTime = jsonObject.getString("AddTime");
            price = jsonObject.getDouble("OrderAmount");
            orderState = jsonObject.getString("OrderState");
            review = jsonObject.getString("Review");

            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            // The list is created only after every header key parses, so a failure above leaves
            // getList returning null. A failure inside the loop keeps the items already added.
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                CartGoodsData cartGoodsData = new CartGoodsData(jsonArray.getJSONObject(i), 0, false);
                list.add(cartGoodsData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getReview() {
        return review;
    }

    public String getAddTime() {
        return addTime;
    }

    public List<CartGoodsData> getList() {
        return list;
    }

    public int getOrderId() {
        return OrderId;
    }

    public double getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }
}
