/*
 * Holds a basketball box score as built elsewhere. Rows of text cells make up the score table and
 * each team's player stats, next to each team's player names and team name. The lists are kept as
 * passed, without copies. Only the two team names can change after construction.
 */
package org.tortefen.sports.models;

import java.util.List;

/**
 * A basketball box score: score table rows (header, home, visitor), player stat rows and the
 * player names index-aligned with them.
 */
public class BasketballStatistic {
	/**
	 * Each inner list is one row of cells, all kept as text.
	 */
	private List<List<String>> matchData;
	private List<List<String>> hteamPlayerData;
	private List<String> hteamPlayer;
	private List<String> vteamPlayer;
	private List<List<String>> vteamPlayerData;
	/**
	 * setHteamName and setVteamName replace only these names; the row data is left as it was.
	 */
	private String hteamName;
	private String vteamName;

	public BasketballStatistic(List<List<String>> matchData, List<List<String>> hteamPlayerData, List<String> hteamPlayer,
			List<String> vteamPlayer, List<List<String>> vteamPlayerData, String hteamName, String vteamName) {
		this.matchData = matchData;
		this.hteamPlayerData = hteamPlayerData;
		this.hteamPlayer = hteamPlayer;
		this.vteamPlayer = vteamPlayer;
		this.vteamPlayerData = vteamPlayerData;
		this.hteamName = hteamName;
		this.vteamName = vteamName;
	}

	public List<List<String>> getMatchData() {
		return matchData;
	}

	public List<List<String>> getHteamPlayerData() {
		return hteamPlayerData;
	}

	public List<String> getHteamPlayer() {
		return hteamPlayer;
	}

	public List<String> getVteamPlayer() {
		return vteamPlayer;
	}

	public List<List<String>> getVteamPlayerData() {
		return vteamPlayerData;
	}

	public String getHteamName() {
		return hteamName;
	}

	public void setHteamName(String hteamName) {
		this.hteamName = hteamName;
	}

	public String getVteamName() {
		return vteamName;
	}

	public void setVteamName(String vteamName) {
		this.vteamName = vteamName;
	}
}
