/*
 * Holds one attribute value of a product, read from a JSON object. ProductDetailData builds these
 * for group options, for the current default choices and for each SKU entry, and matches them by
 * aValueId.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitData {

    private String aName;//属性或单位名称
    private boolean isInput;//是否输入
    private String aValue;//单位名
    private int showType;//显示方式
    private String imageUrl;//url
    private int recordId;//记录ID
    private int skuGid;
    private int Pid;
    private int aId;
    private int aValueId;
    private String inputValue;

    public String getaName() {
        return aName;
    }

    public boolean isInput() {
        return isInput;
    }

    public String getaValue() {
        return aValue;
    }

    public int getShowType() {
        return showType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getSkuGid() {
        return skuGid;
    }

    public int getPid() {
        return Pid;
    }

    public int getaId() {
        return aId;
    }

    public int getaValueId() {
        return aValueId;
    }

    public String getInputValue() {
        return inputValue;
    }

    public UnitData(JSONObject jsonObject) {
        super();
        try {
            this.aValue = jsonObject.getString("AttrValue");
            this.aName = jsonObject.getString("AttrName");
            // Any nonzero value counts as input: 1 or 2 give true, and only 0 gives false.
            int temp = jsonObject.getInt("IsInput");
            if (temp == 0) {
                isInput = false;
            } else
                isInput = true;

            this.showType = jsonObject.getInt("AttrShowType");
            this.imageUrl = jsonObject.getString("ShowImg");
            this.recordId = jsonObject.getInt("RecordId");
            this.skuGid = jsonObject.getInt("SKUGid");
            this.Pid = jsonObject.getInt("Pid");
            this.aId = jsonObject.getInt("AttrId");
            // ProductDetailData compares this id to find the default option in each group. If
            // parsing stops before this line, the id stays 0.
            this.aValueId = jsonObject.getInt("AttrValueId");
            // Read last, so any earlier missing key also leaves inputValue null.
            this.inputValue = jsonObject.getString("InputValue");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
