/*
 * Holds one text-cast line with its ids, publisher and content. Every field is set by the
 * constructor and only read afterwards, so a line does not change once built.
 */
package org.tortefen.sports.models;

/**
 * One text-cast line of a game.
 */
public class LiveCast {
	private Integer liveId;
	private Integer programId;
	private Integer reportId;
	private String publisher;
	private String content;

	public LiveCast(Integer liveId, Integer programId, Integer reportId, String publisher, String content) {
		this.liveId = liveId;
		this.programId = programId;
		this.reportId = reportId;
		this.publisher = publisher;
		this.content = content;
	}

	public Integer getLiveId() {
		return liveId;
	}

	public Integer getProgramId() {
		return programId;
	}

	public Integer getReportId() {
		return reportId;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getContent() {
		return content;
	}
}
