package org.tortefen.sports.models;

import java.util.HashMap;
import java.util.List;

/**
 * A top-level nav with its shortcut children, each a map with the keys "name" and "path".
 */
public class GameNewNav {
	private String category;
	private String path;
	private List<HashMap<String, String>> children;

	public GameNewNav(String category, String path, List<HashMap<String, String>> children) {
		this.category = category;
		this.path = path;
		this.children = children;
	}

	public String getCategory() {
		return category;
	}

	public String getPath() {
		return path;
	}

	public List<HashMap<String, String>> getChildren() {
		return children;
	}
}
