/*
 * Holds one news article. Every field except content is fixed by the constructor. content starts
 * null and is filled later through setContent. The news list reads sid and commCount from it to
 * open the detail screen.
 */
package org.tortefen.sports.models;

/**
 * A news article. modtime is the server's display text ("modtime_desc"), modtimeSrc the raw
 * value. content is only filled for the detail view.
 */
public class GameNews {
	private String sid;
	private String title;
	private Integer hits;
	private String author;
	private Integer addtime;
	private String pubtime;
	private String modtime;
	private Integer modtimeSrc;
	private String source;
	private String originUrl;
	private String thumbId;
	/**
	 * Boxed, so callers that unbox it with intValue need it to be non-null.
	 */
	private Integer commCount;
	/**
	 * Not a constructor argument, so it stays null until setContent runs.
	 */
	private String content;

	public GameNews(String sid, String title, Integer hits, String author, Integer addtime, String pubtime, String modtime,
			Integer modtimeSrc, String source, String originUrl, String thumbId, Integer commCount) {
		this.sid = sid;
		this.title = title;
		this.hits = hits;
		this.author = author;
		this.addtime = addtime;
		this.pubtime = pubtime;
		this.modtime = modtime;
		this.modtimeSrc = modtimeSrc;
		this.source = source;
		this.originUrl = originUrl;
		this.thumbId = thumbId;
		this.commCount = commCount;
	}

	public String getSid() {
		return sid;
	}

	public String getTitle() {
		return title;
	}

	public Integer getHits() {
		return hits;
	}

	public String getAuthor() {
		return author;
	}

	public Integer getAddtime() {
		return addtime;
	}

	public String getPubtime() {
		return pubtime;
	}

	public String getModtime() {
		return modtime;
	}

	public Integer getModtimeSrc() {
		return modtimeSrc;
	}

	public String getSource() {
		return source;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public String getThumbId() {
		return thumbId;
	}

	public Integer getCommCount() {
		return commCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
