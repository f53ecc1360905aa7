/*
 * Holds one channel's fields and its GameTv sources. Each field is set once in the constructor,
 * and only getters follow. tvList is kept as passed, so its contents can still be changed through
 * the list itself.
 */
package org.tortefen.sports.models;

import java.util.List;

public class GameChannel {
	private Integer id;
	private String name;
	private String path;
	private Integer rank;
	private String keyword;
	private String player;
	private String logoId;
	/**
	 * The same list the caller passed in, without a copy.
	 */
	private List<GameTv> tvList;

	public GameChannel(Integer id, String name, String path, Integer rank, String keyword, String player, String logoId,
			List<GameTv> tvList) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.rank = rank;
		this.keyword = keyword;
		this.player = player;
		this.logoId = logoId;
		this.tvList = tvList;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public Integer getRank() {
		return rank;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPlayer() {
		return player;
	}

	public String getLogoId() {
		return logoId;
	}

	public List<GameTv> getTvList() {
		return tvList;
	}
}
