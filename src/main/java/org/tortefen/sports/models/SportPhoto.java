/*
 * Immutable record of one photo: its id, description, display image URL, pixel size and
 * original-size URL, set once by the constructor and only read back through getters.
 */
package org.tortefen.sports.models;

/**
 * One image of an album.
 */
public class SportPhoto {
	private Integer id;
	private String description;
	private String imgUrl;
	/**
	 * Width and height are boxed Integers, so they may be null; unboxing them to int without a
	 * check would throw NullPointerException.
	 */
	private Integer width;
	private Integer height;
	private String originalUrl;

	public SportPhoto(Integer id, String description, String imgUrl, Integer width, Integer height, String originalUrl) {
		this.id = id;
		this.description = description;
		this.imgUrl = imgUrl;
		this.width = width;
		this.height = height;
		this.originalUrl = originalUrl;
	}

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}
}
