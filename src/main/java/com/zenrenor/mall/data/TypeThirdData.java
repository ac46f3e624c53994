/*
 * Parses one lowest-level category from JSON, reading the same keys as TypeData plus an image URL,
 * with no children.
 */
package com.zenrenor.mall.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最后一级分类用这个类
 */
public class TypeThirdData {

    private int id;
    private int display;
    private String name;
    private String imageUrl;
    private int layer;
    private int parentId;
    private String priceRange;
    private String path;

    public int getId() {
        return id;
    }

    public int getDisplay() {
        return display;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLayer() {
        return layer;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getPath() {
        return path;
    }

    public TypeThirdData(JSONObject json) {
        super();
        try {
            // Keys are read in order inside one try block. A missing "PriceRange", for example,
            // leaves parentId, layer, path and imageUrl at 0 or null, while name, id and display
            // keep their parsed values.
            this.name = json.getString("Name");
            this.id = json.getInt("Id");
            this.display = json.getInt("DisplayOrder");
            this.priceRange = json.getString("PriceRange");
            this.parentId = json.getInt("ParentId");
            this.layer = json.getInt("Layer");
            this.path = json.getString("Path");
            // Read last, so a missing image key leaves only imageUrl unset.
            this.imageUrl = json.getString("ShowImg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
