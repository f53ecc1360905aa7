/*
 * Builds a tree of GameCategory objects from the "navs" array of the fetched JSON. Each node pairs
 * a "category" object (path, name, ename, img_id) with a "children" array of nodes of the same
 * shape. parse reads the top level itself and hands each child to getGameCategoryByJsonObject,
 * which recurses. Top-level categories are appended to categoryList, which is never cleared, so
 * repeated parses add them again.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.utils.Utils;

public class CategoryJsonParser {

	private static final String TAG = "CategoryJsonParser";
	
	private static final String TAG_NAVS = "navs";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_PATH = "path";
	private static final String TAG_NAME = "name";
	private static final String TAG_ENAME = "ename";
	private static final String TAG_CHILDREN = "children";
	private static final String TAG_IMG_ID = "img_id";

	/**
	 * Initialised at declaration and never set to null, so getCategoryList always returns a list.
	 */
	private ArrayList<GameCategory> categoryList = new ArrayList<GameCategory>();

	public CategoryJsonParser() {
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		// One try spans the whole top-level loop. An error in a top-level nav stops parsing there,
		// keeping the navs already added.
		try {

			JSONObject json = jParser.getJSONFromUrl(url, context);
			if (json != null) {
				JSONArray navs = json.getJSONArray(TAG_NAVS);

				for (int i = 0; i < navs.length(); i++) {

					JSONObject oneNav = navs.getJSONObject(i);

					JSONObject category = oneNav.getJSONObject(TAG_CATEGORY);
					String path = category.getString(TAG_PATH);
					String name = category.getString(TAG_NAME);
					String ename = category.getString(TAG_ENAME);
					String imgId = category.getString(TAG_IMG_ID);

					JSONArray children = oneNav.getJSONArray(TAG_CHILDREN);

					// Children are built before their parent, because GameCategory receives the
					// finished child list in its constructor.
					List<GameCategory> childrenArr = new ArrayList<GameCategory>();
					for (int j = 0; j < children.length(); j++) {
						JSONObject child = children.getJSONObject(j);

						// Errors inside a child are caught in the helper, which returns null, so a
						// bad child becomes a null element without stopping its siblings.
						childrenArr.add(getGameCategoryByJsonObject(child));
					}
					categoryList.add(new GameCategory(name, path, ename, imgId, childrenArr));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recurses once per nesting level. Every node, leaf or not, needs a "children" array, even an
	 * empty one, or it returns null. For example, a leaf written without "children" comes back as
	 * null.
	 */
	private GameCategory getGameCategoryByJsonObject(JSONObject jo) {
		GameCategory category = null;
		try {
			JSONObject categoryJo = jo.getJSONObject(TAG_CATEGORY);
			String path = categoryJo.getString(TAG_PATH);
			String name = categoryJo.getString(TAG_NAME);
			String ename = categoryJo.getString(TAG_ENAME);
			String imgId = categoryJo.getString(TAG_IMG_ID);
			JSONArray children = jo.getJSONArray(TAG_CHILDREN);

			List<GameCategory> childrenArr = new ArrayList<GameCategory>();
			for (int j = 0; j < children.length(); j++) {
				JSONObject child = children.getJSONObject(j);

				childrenArr.add(getGameCategoryByJsonObject(child));
			}

			category = new GameCategory(name, path, ename, imgId, childrenArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return category;
	}

	/**
	 * Returns the live list, so later parses show up in a list a caller already holds.
	 */
	public ArrayList<GameCategory> getCategoryList() {
		return categoryList;
	}

}
