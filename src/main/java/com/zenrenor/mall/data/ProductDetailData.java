/*
 * Assembles a product detail view from one JSON response: basic info as GoodsData, the image URLs
 * with a chosen main image, the attribute groups, the default choice in each group, and the SKU
 * list cut into rows. Groups are parsed before the default choices and SKU rows because both later
 * steps index into units. A JSON error stops every later step.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情数据类，集合了详情中的所有数据
 */
public class ProductDetailData {

    private List<List<UnitData>> units;//单位数据的集合
    private List<UnitData[]> list;
    private List<String> imageUrls;//图片Url的集合，UnitData中没有包含，返回的无序图片集合
    private GoodsData goodsData;//商品信息集合
    private String mainImageUrl;//商品主图URL
    private int mainId;//主图id
    private HashMap<Integer, Integer> selected;//默认选择集合

    public List<UnitData[]> getList() {
        return list;
    }

    public HashMap<Integer, Integer> getSelected() {
        return selected;
    }

    public GoodsData getGoodsData() {
        return goodsData;
    }

    public List<List<UnitData>> getUnits() {
        return units;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public int getMainId() {
        return mainId;
    }

    public ProductDetailData(JSONObject jsonObject) {
        try {

            goodsData = new GoodsData(jsonObject.getJSONObject("ProductInfo"));//获取商品基本信息

            JSONArray groupItems = jsonObject.getJSONArray("GroupProductSKUItemList");//二维数据，按大小分组
            JSONArray imageList = jsonObject.getJSONArray("ProductImageList");//获取图片集合


            //一次性解析图片集合
            imageUrls = new ArrayList<>();
            // If several images have IsMain 1, the last one sets mainId and mainImageUrl. Every
            // image, main or not, is added to imageUrls in response order.
            for (int i = 0; i < imageList.length(); i++) {

                JSONObject jsonObject1 = imageList.getJSONObject(i);
                int isMain = jsonObject1.getInt("IsMain");

                if (isMain == 1) {
                    mainId = i;
                    this.mainImageUrl = jsonObject1.getString("ShowImg");
                }

                imageUrls.add(jsonObject1.getString("ShowImg"));
            }
            // With no main image, the first URL is used; mainId stays 0, which matches that first
            // index.
            if (mainImageUrl == null) {
                if (!(imageUrls == null || imageUrls.size() == 0)) {
                    mainImageUrl = imageUrls.get(0);
                }
            }
            // Only an empty image list reaches this fixed fallback file name.
            if (mainImageUrl == null) {
                mainImageUrl = "22.jpg";
            }


            units = new ArrayList<>();//按UnitData的多少，一维大小该集合大小为单位数据的宽度个

            //开始按单位的长度遍历组装单位数据
            for (int i = 0; i < groupItems.length(); i++) {

                JSONArray jsonArray = groupItems.getJSONArray(i);//组装
                List<UnitData> list = new ArrayList<>();//单个组装的分组
                for (int j = 0; j < jsonArray.length(); j++) {
                    UnitData unitData = new UnitData(jsonArray.getJSONObject(j));
                    list.add(unitData);
                }
                units.add(list);
            }

            //默认选择集合
            JSONArray jsonArray = jsonObject.getJSONArray("CurrentProductSKUItemList");
            selected = new HashMap<>();
            // Entry i of the current list is matched to an option in group i by attribute value
            // id, and selected maps group index to option index. For example, id 7 against group 1
            // with ids 5, 7, 9 stores 1 to 1. A group with no match gets no key. A current list
            // longer than units makes units.get throw IndexOutOfBoundsException.
            for (int i = 0; i < jsonArray.length(); i++) {
                UnitData unitData = new UnitData(jsonArray.getJSONObject(i));
                List<UnitData> unitDatas = units.get(i);
                for (int j = 0; j < unitDatas.size(); j++) {
                    UnitData unit = unitDatas.get(j);
                    if (unit.getaValueId() == unitData.getaValueId()) {
                        selected.put(i, j);
                        break;
                    }
                }

            }

            JSONArray jsonArray1 = jsonObject.getJSONArray("ProductSKUList");
            list = new ArrayList<>();
            int index = units.size();
            int j = 0;
            // The flat SKU array is cut into rows of units.size() entries. With 2 groups and 6
            // entries, list gets 3 rows; a trailing partial row, such as a fifth entry, is never
            // added.
            UnitData[] uds = new UnitData[index];//顺序是按units的长度为单位
            for (int i = 0; i < jsonArray1.length(); i++) {
                UnitData unitData = new UnitData(jsonArray1.getJSONObject(i));
                uds[j] = unitData;
                // Setting j to -1 lets the j++ below restart filling at index 0 of the fresh row.
                if (j == index - 1) {
                    j = -1;
                    list.add(uds);
                    uds = new UnitData[index];
                }
                j++;

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
