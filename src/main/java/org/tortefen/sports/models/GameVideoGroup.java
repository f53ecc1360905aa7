package org.tortefen.sports.models;

import java.util.List;

/**
 * The videos of one source. Also read by Gson (see RequestData).
 */
public class GameVideoGroup {
	private List<GameVideo> videos;
	private String source;

	public GameVideoGroup(List<GameVideo> videos, String source) {
		this.videos = videos;
		this.source = source;
	}

	public List<GameVideo> getVideos() {
		return videos;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The recording detail answer, read by Gson: recording groups by source plus highlights.
	 */
	public static class RequestData {
		public List<GameVideoGroup> recordings;
		public List<GameVideo> highlights;
	}
}
