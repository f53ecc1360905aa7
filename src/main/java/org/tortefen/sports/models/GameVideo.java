/*
 * Holds one video entry, built either by its constructor or by Gson. Gson sets fields by name from
 * JSON keys without calling this constructor, so any key missing from the JSON leaves its field
 * null. No setters exist, so fields stay as built. Serializable means it can be written out whole.
 */
package org.tortefen.sports.models;

import java.io.Serializable;

/**
 * A recording or highlight. mobileUrl/mobileType are the mobile play link, thumbUrl the image,
 * pageView the view count. Also read by Gson, so fields keep these names.
 */
public class GameVideo implements Serializable {
	/**
	 * Boxed, so an entry without an id reads as null. SportVideoFragment keys its sid map by this
	 * value.
	 */
	private Integer id;
	private String bjc;
	private Integer sport;
	private Integer league;
	private String length;
	private String name;
	private String bname;
	private String mobileUrl;
	private String mobileType;
	private String thumbUrl;
	private Integer pageView;
	/**
	 * Kept as text here, unlike the Integer modtimeSrc of GameNews.
	 */
	private String modtimeSrc;

	public GameVideo(Integer id, String bjc, Integer sport, Integer league, String length, String name, String bname,
			String mobileUrl, String mobileType, String thumbUrl, Integer pageView, String modtimeSrc) {
		this.id = id;
		this.bjc = bjc;
		this.sport = sport;
		this.league = league;
		this.length = length;
		this.name = name;
		this.bname = bname;
		this.mobileUrl = mobileUrl;
		this.mobileType = mobileType;
		this.thumbUrl = thumbUrl;
		this.pageView = pageView;
		this.modtimeSrc = modtimeSrc;
	}

	public Integer getId() {
		return id;
	}

	public String getBjc() {
		return bjc;
	}

	public Integer getSport() {
		return sport;
	}

	public Integer getLeague() {
		return league;
	}

	public String getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public String getBname() {
		return bname;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public String getMobileType() {
		return mobileType;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public Integer getPageView() {
		return pageView;
	}

	public String getModtimeSrc() {
		return modtimeSrc;
	}
}
