package org.tortefen.sports.models;

import android.net.Uri;

/**
 * What a tap on a recommendation opens: type ("video", "match", "recording", "news", "image", ...)
 * and dataUrl, whose query carries the detail's "id" and "sid". Also read by Gson.
 */
public class ZbbTouchEvent {
	private String type;
	private String dataUrl;

	public ZbbTouchEvent(String type, String dataUrl) {
		this.type = type;
		this.dataUrl = dataUrl;
	}

	public String getType() {
		return type;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public Integer getDetailId() {
		return Integer.valueOf(Uri.parse(dataUrl).getQueryParameter("id"));
	}

	public String getDetailSid() {
		return Uri.parse(dataUrl).getQueryParameter("sid");
	}
}
