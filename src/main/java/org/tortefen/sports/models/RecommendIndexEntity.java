package org.tortefen.sports.models;

import java.util.List;

/**
 * The recommend list answer, read by Gson.
 */
public class RecommendIndexEntity {
	public List<RecommendColumn> recommends;
	public List<RecommendItem> items;
	public List<GsonGame> programs;
}
