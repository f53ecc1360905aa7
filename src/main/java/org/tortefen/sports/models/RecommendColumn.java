package org.tortefen.sports.models;

import org.tortefen.sports.utils.Utils;

/**
 * A top recommendation (pager page). thumb is an image id. Also read by Gson from the same JSON
 * keys the parsers use.
 */
public class RecommendColumn {
	private String thumb;
	private String title;
	private String desc;
	private ZbbTouchEvent touchEvent;

	public RecommendColumn(String thumb, String title, String desc, ZbbTouchEvent touchEvent) {
		this.thumb = thumb;
		this.title = title;
		this.desc = desc;
		this.touchEvent = touchEvent;
	}

	public String getThumbId() {
		return thumb;
	}

	public String getThumbUrl() {
		return Utils.getThumbUrlBySid(thumb);
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public ZbbTouchEvent getTouchEvent() {
		return touchEvent;
	}
}
