/*
 * Holds one comment as its caller gives it. Only id can change after construction, through setId.
 */
package org.tortefen.sports.models;

/**
 * One comment of a game. floor is the server's "lou" label, e.g. "3楼".
 */
public class GameChat {
	private Integer id;
	private String name;
	private String content;
	private String floor;
	private String time;

	public GameChat(Integer id, String name, String content, String floor) {
		// Fills time with an empty string rather than null, so getTime is non-null for chats built
		// without a time.
		this(id, name, content, floor, "");
	}

	public GameChat(Integer id, String name, String content, String floor, String time) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.floor = floor;
		this.time = time;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getFloor() {
		return floor;
	}

	public String getTime() {
		return time;
	}
}
