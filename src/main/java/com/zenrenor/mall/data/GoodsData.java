/*
 * Builds one product record from a JSON object and exposes its fields through getters. The
 * constructor reads ids and prices first, then five 0/1 flags, then the text fields, all in one
 * try block. So the first missing or mistyped key stops parsing, and every field after it keeps
 * its Java default. The source object is kept as given, and toJsonObj serializes it again on
 * demand, so edits made through setName never appear in that output.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息数据类：
 * 都是一些json中获得的商品的信息
 */
public class GoodsData {

    /**
     * Holds the object passed to the constructor. It is set before any key is read, so toJsonObj
     * still has it when parsing stops early.
     */
    private JSONObject json;
    private int id;//商品ID
    private String psn;//货号
    private String name;//商品名称
    private String pictureUrl;//商品图片
    private int cateId;//所属分类
    private int brandId;//品牌ID
    private int storeId;//所属商家ID
    private int storeCid;//店内分类ID
    private int storeSTid;//商家类型ID
    private int sKUGid;//商品属性组ID
    private double shopPrice;//价格
    private double marketPrice;//市场价
    private double costPrice;//成本价
    private boolean isBest;//精品
    private boolean isHot;//热点
    private boolean isNew;//最新
    private boolean isRecommend;//推荐
    private boolean isDiscount;//促销
    private int displayOrder;//商品排序
    private String unit;//单位
    private String weightUnit;//重量单位
    private String detail;//商品描述


    public int getId() {
        return id;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPsn() {
        return psn;
    }

    public int getCateId() {
        return cateId;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getStoreCid() {
        return storeCid;
    }

    public String getDetail() {
        return detail;
    }

    public int getStoreSTid() {
        return storeSTid;
    }

    public int getsKUGid() {
        return sKUGid;
    }

    public double getShopPrice() {
        return shopPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public boolean isBest() {
        return isBest;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * 商品信息，传json进来，自己解析
     *
     */
    public GoodsData(JSONObject jsonObject) {
        try {

            this.json = jsonObject;
            // Key order matters here. For example, if "BrandId" is missing, getInt throws, and
            // brandId, storeId, every price, every flag and name all stay at 0, false or null.
            id = jsonObject.getInt("Pid");
            cateId = jsonObject.getInt("CateId");
            brandId = jsonObject.getInt("BrandId");
            storeId = jsonObject.getInt("StoreId");
            storeCid = jsonObject.getInt("StoreCid");
            storeSTid = jsonObject.getInt("StoreSTid");
            sKUGid = jsonObject.getInt("SKUGid");
            shopPrice = jsonObject.getDouble("ShopPrice");
            marketPrice = jsonObject.getDouble("MarketPrice");
            costPrice = jsonObject.getDouble("CostPrice");
            displayOrder = jsonObject.getInt("DisplayOrder");

            // Each flag is true only when the value is exactly 1; 0 and any other number, such as
            // 2 or -1, give false. The one temporary variable is reused for all five flags.
            int tempbest = jsonObject.getInt("IsBest");
            switch (tempbest) {
                case 0:
                    isBest = false;
                    break;
                case 1:
                    isBest = true;
                    break;
                default:
                    isBest = false;
                    break;
            }
            tempbest = jsonObject.getInt("IsHot");
            switch (tempbest) {
                case 0:
                    isHot = false;
                    break;
                case 1:
                    isHot = true;
                    break;
                default:
                    isHot = false;
                    break;
            }
            tempbest = jsonObject.getInt("IsNew");
            switch (tempbest) {
                case 0:
                    isNew = false;
                    break;
                case 1:
                    isNew = true;
                    break;
                default:
                    isNew = false;
                    break;
            }
            tempbest = jsonObject.getInt("IsRecommend");
            switch (tempbest) {
                case 0:
                    isRecommend = false;
                    break;
                case 1:
                    isRecommend = true;
                    break;
                default:
                    isRecommend = false;
                    break;
            }
            tempbest = jsonObject.getInt("IsDiscount");
            switch (tempbest) {
                case 0:
                    isDiscount = false;
                    break;
                case 1:
                    isDiscount = true;
                    break;
                default:
                    isDiscount = false;
                    break;
            }

            // Text fields come last, so a failure in any numeric key or flag above leaves name,
            // psn, pictureUrl and detail null, and callers of their getters must allow for that.
            name = jsonObject.getString("Name");
            psn = jsonObject.getString("PSN");
            pictureUrl = jsonObject.getString("ShowImg");
            detail = jsonObject.getString("Description");

        } catch (JSONException e) {
            // The JSON error is printed and swallowed, so it never reaches the caller. The object
            // comes back partly filled, and only its default values show that parsing stopped.
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this field; the kept JSON still carries the old "Name", so toJsonObj output no
     * longer matches getName after this call.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String toJsonObj() {
        return json.toString();
    }
}
