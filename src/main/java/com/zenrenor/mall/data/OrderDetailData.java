/*
 * Parses an order's detail response. The header and money fields come from the nested "OrderInfo"
 * object, the purchased items from the top-level "ProductList" array as CartGoodsData, and the
 * delivery contact from three OrderInfo keys into an AddressData. All parsing shares one try
 * block, so the first JSON error leaves every later field at its default.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情信息的数据集合
 */
public class OrderDetailData {

    private List<CartGoodsData> list;//商品集合
    private AddressData address;//地址信息

    private String orderNumber;//订单号
    private int OrderId;//订单ID
    private double price;//订单金额
    private int orderState;//订单状态
    private String review;//是否评论
    private String shipTime;//配送时间
    private double creditPrice;//积分金额
    private double couponsPrice;//优惠券金额

    private double surplusMoney;//金额消费

    private int shipType;//配送方式

    public int getShipType() {
        return shipType;
    }

    public double getSurplusMoney() {
        return surplusMoney;
    }

    public List<CartGoodsData> getList() {
        return list;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderId() {
        return OrderId;
    }

    public double getPrice() {
        return price;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getReview() {
        return review;
    }

    public String getShipTime() {
        return shipTime;
    }

    public double getCreditPrice() {

        return creditPrice;
    }

    public double getCouponsPrice() {
        return couponsPrice;
    }

    public OrderDetailData(JSONObject json) {
        try {
            // Header keys live under "OrderInfo". If that object is missing, nothing is set, and
            // getList and getAddress both return null.
            JSONObject jsonObject = json.getJSONObject("OrderInfo");
            OrderId = jsonObject.getInt("Oid");
            orderNumber = jsonObject.getString("OSN");
            price = jsonObject.getDouble("OrderAmount");
            orderState = jsonObject.getInt("OrderState");
            shipTime = jsonObject.getString("ShipTime");
            shipType=jsonObject.getInt("ShipType");
            creditPrice = jsonObject.getDouble("PayCreditMoney");//积分金额
            couponsPrice = jsonObject.getDouble("CouponMoney");//优惠券金额
            surplusMoney = jsonObject.getDouble("SurplusMoney");
            // Created before "ProductList" is read, so once the header parses, getList returns a
            // list, which is empty if the product array is missing.
            list = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray("ProductList");
            for (int i = 0; i < jsonArray.length(); i++) {
                CartGoodsData cartGoodsData = new CartGoodsData(jsonArray.getJSONObject(i), 0, false);

                list.add(cartGoodsData);
            }
            // Built last from OrderInfo keys, so a failure anywhere above, including in the item
            // loop, leaves address null.
            address = new AddressData(jsonObject.getString("Consignee"), jsonObject.getString("Mobile"), jsonObject.getString("Address"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public AddressData getAddress() {
        return address;
    }
}
