package org.tortefen.sports.models;

import java.util.List;

/**
 * A node of the category tree. children may be null (top-level filters) and may hold null
 * entries for malformed children.
 */
public class GameCategory {
	private String category;
	private String path;
	private String ename;
	private String imgId;
	private List<GameCategory> children;

	public GameCategory(String category, String path, String ename, String imgId, List<GameCategory> children) {
		this.category = category;
		this.path = path;
		this.ename = ename;
		this.imgId = imgId;
		this.children = children;
	}

	public String getCategory() {
		return category;
	}

	public String getPath() {
		return path;
	}

	public String getEname() {
		return ename;
	}

	public String getImgId() {
		return imgId;
	}

	public List<GameCategory> getChildren() {
		return children;
	}
}
