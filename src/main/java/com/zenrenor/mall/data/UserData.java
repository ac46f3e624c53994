/*
 * Holds a user's profile and growth level, either parsed from JSON or filled later through setters
 * on an empty instance. isError reports whether any of the four basic profile fields is still
 * unset, using null for the text fields and -1 for sex.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息集合类
 */
public class UserData {

    private String nikeName;
    private String imageUrl;
    /**
     * -1 marks an unset gender. isError relies on this value, so a parsed "Gender" of -1 also
     * reads as an error.
     */
    private int sex = -1;
    private String Bday;

    private int nowGrowCount;//当前成长值
    private int growCount;//成长值上限
    private String levelName;//等级名
    private String levelImageUrl;//等级图片

    /**
     * Leaves the text fields null and sex at -1, so isError returns true until all four basic
     * fields are set.
     */
    public UserData() {
    }

    public UserData(JSONObject jsonObject) {
        super();
        try {
            this.nikeName = jsonObject.getString("NickName");
            this.imageUrl = jsonObject.getString("Avatar");
            this.Bday = jsonObject.getString("Bday");
            // Gender is read after the three strings, so a failure on any of them also leaves sex
            // at -1.
            this.sex = jsonObject.getInt("Gender");

            // The growth and level keys come after the basic fields, and isError does not check
            // them. A failure here still passes isError while these fields stay 0 or null.
            this.nowGrowCount = jsonObject.getInt("RankCreditCount");
            this.growCount = jsonObject.getInt("CreditsUpper");
            this.levelName = jsonObject.getString("UserRankTitle");
            this.levelImageUrl = jsonObject.getString("UserRankAvatar");



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNowGrowCount() {
        return nowGrowCount;
    }

    public int getGrowCount() {
        return growCount;
    }

    public void setNowGrowCount(int nowGrowCount) {
        this.nowGrowCount = nowGrowCount;
    }

    public void setGrowCount(int growCount) {
        this.growCount = growCount;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevelImageUrl(String levelImageUrl) {
        this.levelImageUrl = levelImageUrl;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelImageUrl() {
        return levelImageUrl;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBday() {
        return Bday;
    }

    public void setBday(String bday) {
        Bday = bday;
    }

    public boolean isError() {
        boolean b = false;

        if (nikeName == null) {
            b = true;
        }
        if (imageUrl == null) {
            b = true;
        }
        if (sex == -1) {
            b = true;
        }
        if (Bday == null) {
            b = true;

        }
        return b;

    }
}
