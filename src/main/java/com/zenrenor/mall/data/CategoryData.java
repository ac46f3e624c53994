/*
 * Describes a category with its id, display order, name, price range, parent id, layer, image and
 * child TypeData list. It can be built from values or from JSON, where each element of "Child"
 * becomes one TypeData.
 */
package com.zenrenor.mall.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryData {

	private int id;
	private int display;
	private String name;
	private String priceRange;
	private int parentId;
	private String imageUrl;
	private int layer;
	private List<TypeData> typeDatas;

	public int getId() {
		return id;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public int getDisplay() {
		return display;
	}

	public String getName() {
		return name;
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

	public List<TypeData> getTypeDatas() {
		return typeDatas;
	}

	/**
	 * This constructor takes no image, so imageUrl stays null.
	 */
	public CategoryData(int id, int display, String name, String priceRange,
			int parentId, int layer, List<TypeData> typeDatas) {
		this.id = id;
		this.display = display;
		this.name = name;
		this.priceRange = priceRange;
		this.parentId = parentId;
		this.layer = layer;
		this.typeDatas = typeDatas;
	}

	public CategoryData(JSONObject jsonObject) {
		try {
			name = jsonObject.getString("Name");
			id = jsonObject.getInt("Id");
			display = jsonObject.getInt("DisplayOrder");
			priceRange = jsonObject.getString("PriceRange");
			parentId = jsonObject.getInt("ParentId");
			layer = jsonObject.getInt("Layer");
			// "Child" is read before "ShowImg", and the list is created only after both. If either
			// key is missing, typeDatas stays null rather than empty. If "ShowImg" is missing,
			// imageUrl also stays null.
			JSONArray jsonArray = jsonObject.getJSONArray("Child");
			imageUrl = jsonObject.getString("ShowImg");
			typeDatas = new ArrayList<TypeData>();
			// If an element fails partway through, the children parsed before it are kept.
			for(int i=0;i<jsonArray.length();i++){
				TypeData typeData = new TypeData(jsonArray.getJSONObject(i));
				typeDatas.add(typeData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
