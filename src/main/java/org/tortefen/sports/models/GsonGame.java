/*
 * Public fields that Gson fills by name from a game's JSON. Each team's name, logo and score are
 * nested in a TeamInfo.
 */
package org.tortefen.sports.models;

/**
 * A recommended game, read by Gson.
 */
public class GsonGame {
	public String sid;
	public String name;
	public String leagueDesc;
	public String timeName;
	public TeamInfo homeInfo;
	public TeamInfo guestInfo;

	public static class TeamInfo {
		public String name;
		public String logo;
		public String score;
	}
}
