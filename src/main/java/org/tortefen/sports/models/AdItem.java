package org.tortefen.sports.models;

/**
 * A side menu promotion: a local resource (resId > 0) or a web page with a remote icon.
 */
public class AdItem {
	private Integer resId;
	private String name;
	private String webUrl;
	private String iconUrl;

	public AdItem(Integer resId, String name, String webUrl, String iconUrl) {
		this.resId = resId;
		this.name = name;
		this.webUrl = webUrl;
		this.iconUrl = iconUrl;
	}

	public Integer getResId() {
		return resId;
	}

	public String getName() {
		return name;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
