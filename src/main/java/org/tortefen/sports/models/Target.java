package org.tortefen.sports.models;

import com.qq.e.gdtnativead.GDTNativeAdDataRef;

/**
 * What a recommend row opens: source ("video", "program", "ad", "gdt", ...) and the item's sid.
 * Read by Gson; the ad reference is set in code only.
 */
public class Target {
	private String source;
	private String sid;
	private Integer id;
	public transient GDTNativeAdDataRef gdtNativeAdDataRef;

	public Target(String source, String sid, Integer id) {
		this.source = source;
		this.sid = sid;
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public String getSid() {
		return sid;
	}

	public Integer getId() {
		return id;
	}
}
