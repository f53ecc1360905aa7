/*
 * Holds one recommend row, read by Gson or built by the constructor. The constructor never sets
 * subsets, so only rows read by Gson can carry sub entries. No setters exist, so a row stays as
 * read.
 */
package org.tortefen.sports.models;

import java.util.List;

/**
 * A recommend list row, read by Gson. tag/tagColor label the row, next is the paging cursor
 * for the page after it.
 */
public class RecommendItem {
	private String thumb;
	private String time;
	private String title;
	private String desc;
	private String info;
	private String tag;
	private String tagColor;
	/**
	 * A primitive int, so a row read without next holds 0 rather than null.
	 */
	private int next;
	private Target target;
	/**
	 * Only Gson fills this; it is null for rows made by the constructor.
	 */
	private List<RecommendSubset> subsets;

	public RecommendItem(String thumb, String time, String title, String desc, String info, String tag, String tagColor,
			int next, Target target) {
		this.thumb = thumb;
		this.time = time;
		this.title = title;
		this.desc = desc;
		this.info = info;
		this.tag = tag;
		this.tagColor = tagColor;
		this.next = next;
		this.target = target;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getInfo() {
		return info;
	}

	public String getTag() {
		return tag;
	}

	public String getTagColor() {
		return tagColor;
	}

	public int getNext() {
		return next;
	}

	public Target getTarget() {
		return target;
	}

	public List<RecommendSubset> getSubsets() {
		return subsets;
	}
}
