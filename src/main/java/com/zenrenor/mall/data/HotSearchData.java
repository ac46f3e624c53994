/*
 * Reads one hot-search entry from a JSON object: its ids and title, plus two extension values that
 * arrive as strings and are parsed as integers.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchData {

    /**
     * AdId : 17
     * AdPosId : 22
     * Title : 农牧行业 户外帐篷
     * ShortDesc : 新概念帐篷 安装简洁
     * ExtField1 : 10002
     * ExtField2 : 2
     */
    private int id;
    private int posId;
    private String title;
    /**
     * Stays 0 when ExtField2 is missing or not an integer, because the exception stops the
     * constructor before this assignment.
     */
    private int typeExt = 0;
    private int idExt;

    public int getTypeExt() {
        return typeExt;
    }

    public int getIdExt() {
        return idExt;
    }

    public int getId() {
        return id;
    }

    public int getPosId() {
        return posId;
    }

    public String getTitle() {
        return title;
    }


    public HotSearchData(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("AdId");
            this.posId = jsonObject.getInt("AdPosId");
            this.title = jsonObject.getString("Title");
            // Integer.valueOf parses decimal text, so "2" gives 2. Text such as "2.0" throws
            // NumberFormatException, which is caught, and both typeExt and idExt then stay 0.
            this.typeExt = Integer.valueOf(jsonObject.getString("ExtField2"));
            this.idExt = Integer.valueOf(jsonObject.getString("ExtField1"));

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }



}
