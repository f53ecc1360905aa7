/*
 * Holds one photo album as read-only data. Every field is set by the constructor, and only getters
 * follow.
 */
package org.tortefen.sports.models;

/**
 * A photo album. thumb is the thumbnail address, thumbSid the thumbnail image id, vcount the
 * view count.
 */
public class SportAlbum {
	private Integer id;
	/**
	 * sid, not the numeric id, is what the photos tab passes to GalleryActivity, along with name.
	 */
	private String sid;
	private String name;
	private String bname;
	private String thumb;
	private String firstImg;
	private String firstImgDesc;
	private String modtime;
	private Integer vcount;
	/**
	 * Boxed like vcount, so either one can be null when the source gave no value.
	 */
	private Integer commCount;
	private String thumbSid;

	public SportAlbum(Integer id, String sid, String name, String bname, String thumb, String firstImg, String firstImgDesc,
			String modtime, Integer vcount, Integer commCount, String thumbSid) {
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.bname = bname;
		this.thumb = thumb;
		this.firstImg = firstImg;
		this.firstImgDesc = firstImgDesc;
		this.modtime = modtime;
		this.vcount = vcount;
		this.commCount = commCount;
		this.thumbSid = thumbSid;
	}

	public Integer getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public String getBname() {
		return bname;
	}

	public String getThumb() {
		return thumb;
	}

	public String getFirstImg() {
		return firstImg;
	}

	public String getFirstImgDesc() {
		return firstImgDesc;
	}

	public String getModtime() {
		return modtime;
	}

	public Integer getVcount() {
		return vcount;
	}

	public Integer getCommCount() {
		return commCount;
	}

	public String getThumbSid() {
		return thumbSid;
	}
}
