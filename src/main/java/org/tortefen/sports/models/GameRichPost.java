/*
 * Holds a post with its vote counts and, through reply, the post it answers. That post is again a
 * GameRichPost and may itself hold a reply. good and light can change after construction; the
 * other fields are fixed.
 */
package org.tortefen.sports.models;

/**
 * A post with vote counts and an optional post it replies to. light marks a post this user voted
 * up.
 */
public class GameRichPost {
	private Integer id;
	private String avatar;
	private String userName;
	private String content;
	private String time;
	private Integer good;
	private Integer bad;
	private GameRichPost reply;
	/**
	 * Not a constructor argument, so it starts false until setLight is called.
	 */
	private boolean light;

	public GameRichPost(Integer id, String avatar, String userName, String content, String time, Integer good, Integer bad,
			GameRichPost reply) {
		this.id = id;
		this.avatar = avatar;
		this.userName = userName;
		this.content = content;
		this.time = time;
		this.good = good;
		this.bad = bad;
		this.reply = reply;
	}

	public Integer getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public Integer getGood() {
		return good;
	}

	/**
	 * Only good has a setter; bad keeps its constructed value.
	 */
	public void setGood(Integer good) {
		this.good = good;
	}

	public Integer getBad() {
		return bad;
	}

	public GameRichPost getReply() {
		return reply;
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
	}
}
