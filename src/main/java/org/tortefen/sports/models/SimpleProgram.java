/*
 * Holds one schedule day and stamps its ymd on every game it is given.
 */
package org.tortefen.sports.models;

import java.util.List;

/**
 * One day of the schedule. Its games take the day's ymd.
 */
public class SimpleProgram {
	private String date;
	private String ymd;
	private boolean current;
	private List<SimpleGame> games;

	public SimpleProgram(String date, String ymd, boolean current, List<SimpleGame> games) {
		this.date = date;
		this.ymd = ymd;
		this.current = current;
		this.games = games;
		// Runs only at construction, so games added to the list later keep their own ymd. A null
		// games list throws here.
		for (SimpleGame g : games) {
			g.setYmd(ymd);
		}
	}

	public String getDate() {
		return date;
	}

	public String getYmd() {
		return ymd;
	}

	public boolean isCurrent() {
		return current;
	}

	public List<SimpleGame> getGames() {
		return games;
	}
}
