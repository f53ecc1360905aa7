package org.tortefen.sports.models;

/**
 * A sub entry of a recommend row, read by Gson.
 */
public class RecommendSubset {
	private String title;
	private Target target;

	public String getTitle() {
		return title;
	}

	public Target getTarget() {
		return target;
	}
}
