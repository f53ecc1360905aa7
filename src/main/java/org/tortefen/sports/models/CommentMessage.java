/*
 * Extends a GameRichPost comment with fields that describe the item it belongs to, plus a read
 * flag. The two constructors hand their first eight arguments to GameRichPost and differ only in
 * whether isRead is passed. The shorter one leaves the flag false. Every added field has a plain
 * getter and setter, so the object stays mutable after construction.
 */
package org.tortefen.sports.models;

public class CommentMessage extends GameRichPost {
	private String resName;
	private String resType;
	private String resSid;
	private Integer resCommCount;
	private String resTime;
	private String itemSid;
	/**
	 * Defaults to false; only the longer constructor and setRead change it.
	 */
	private boolean isRead;
	
	/**
	 * Leaves isRead at its default of false.
	 */
	public CommentMessage(Integer id, String avatar, String userName, String content, String time, Integer good, Integer bad,
			GameRichPost reply, String resName, String resType, String resSid, Integer resCommCount, String resTime, String itemSid) {
		super(id, avatar, userName, content, time, good, bad, reply);

		this.resName = resName;
		this.resType = resType;
		this.resSid = resSid;
		this.resCommCount = resCommCount;
		this.resTime = resTime;
		this.itemSid = itemSid;
	}
	
	public CommentMessage(Integer id, String avatar, String userName, String content, String time, Integer good, Integer bad,
			GameRichPost reply, String resName, String resType, String resSid, Integer resCommCount, String resTime, String itemSid, boolean isRead) {
		
		super(id, avatar, userName, content, time, good, bad, reply);

		this.resName = resName;
		this.resType = resType;
		this.resSid = resSid;
		this.resCommCount = resCommCount;
		this.resTime = resTime;
		this.itemSid = itemSid;
		this.isRead = isRead;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResSid() {
		return resSid;
	}

	public void setResSid(String resSid) {
		this.resSid = resSid;
	}

	public Integer getResCommCount() {
		return resCommCount;
	}

	public void setResCommCount(Integer resCommCount) {
		this.resCommCount = resCommCount;
	}

	public String getResTime() {
		return resTime;
	}

	public void setResTime(String resTime) {
		this.resTime = resTime;
	}

	public String getItemSid() {
		return itemSid;
	}

	public void setItemSid(String itemSid) {
		this.itemSid = itemSid;
	}

	/**
	 * The isRead/setRead pair gives a boolean bean property named "read".
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	
}
