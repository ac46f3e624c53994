/*
 * Parses one category node from JSON, including its display order, price range, parent id, layer
 * and path. Each element of its "Child" array becomes a TypeThirdData held in list.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型类数据类
 */
public class TypeData {

    private String name;
    private int id;
    private int display;
    private String priceRange;
    private int parentId;
    private int layer;
    private String path;

    private List<TypeThirdData> list;

    public List<TypeThirdData> getList() {
        return list;
    }

    public int getId() {
        return id;
    }

    public int getDisplay() {
        return display;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public int getParentId() {
        return parentId;
    }

    public int getLayer() {
        return layer;
    }

    public String getPath() {
        return path;
    }

    public TypeData(JSONObject json) {
        super();

        try {
            this.name = json.getString("Name");
            this.id = json.getInt("Id");
            this.display = json.getInt("DisplayOrder");
            this.priceRange = json.getString("PriceRange");
            this.parentId = json.getInt("ParentId");
            this.layer = json.getInt("Layer");
            this.path = json.getString("Path");

            // The list is created only after "Child" is found, so getList returns null when that
            // key or any key above is missing, and an empty list when the array is empty.
            JSONArray jsonArray = json.getJSONArray("Child");
            list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // TypeThirdData catches its own JSON errors, so a bad child is still added with
                // missing fields instead of ending this loop.
                TypeThirdData ttd = new TypeThirdData(jsonArray.getJSONObject(i));
                list.add(ttd);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;


    }
}
