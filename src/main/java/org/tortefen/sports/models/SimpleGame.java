/*
 * Extends Game with the data of one schedule row. The constructor writes Game's inherited fields
 * directly. It wraps each side's name and logo in a new Team whose other arguments are fixed as 0,
 * "" and null. Because of this, the home and away getters read back through Game's teams and score
 * fields rather than keeping copies of their own. ymd and isAlarm are not constructor arguments:
 * SimpleProgram stamps ymd, and isAlarm starts false.
 */
package org.tortefen.sports.models;

import java.util.List;

/**
 * A schedule row. Teams are kept as Game's home and guest teams (name and logo), scores in
 * Game's hostScore and guestScore. ymd is the day of the SimpleProgram holding it, isAlarm
 * the stored subscription state.
 */
public class SimpleGame extends Game {
	private String timeName;
	private Integer dig;
	private String info;
	private String source;
	private Boolean isImportant;
	private String titleColor;
	private List<String> mobileTvs;
	private String legueDesc;
	private String ymd;
	/**
	 * A primitive, so it stays false until setIsAlarm is called.
	 */
	private boolean isAlarm;

	public SimpleGame(Integer id, String sid, String time, String name, Integer status, String timeName, Integer dig,
			String info, String source, String homeName, String homeLogo, String homeScore, String awayName,
			String awayLogo, String awayScore, Boolean isImportant, String titleColor, List<String> mobileTvs,
			String legueDesc) {
		this.id = id;
		this.sid = sid;
		this.time = time;
		this.name = name;
		this.status = status;
		this.timeName = timeName;
		this.dig = dig;
		this.info = info;
		this.source = source;
		// getHomeLogo reads the logo back from the Team set here, so a later setHomeTeam on Game
		// changes what it returns.
		setHomeTeam(new Team(0, "", homeName, null, homeLogo));
		setGuestTeam(new Team(0, "", awayName, null, awayLogo));
		this.hostScore = homeScore;
		this.guestScore = awayScore;
		this.isImportant = isImportant;
		this.titleColor = titleColor;
		this.mobileTvs = mobileTvs;
		this.legueDesc = legueDesc;
	}

	public String getTimeName() {
		return timeName;
	}

	public Integer getDig() {
		return dig;
	}

	public String getInfo() {
		return info;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Delegates to Game's getHostName instead of reading the Team above itself.
	 */
	public String getHomeName() {
		return getHostName();
	}

	public String getHomeLogo() {
		return getHomeTeam().getLogo();
	}

	public String getHomeScore() {
		return hostScore;
	}

	public String getAwayName() {
		return getGuestName();
	}

	public String getAwayLogo() {
		return getGuestTeam().getLogo();
	}

	public String getAwayScore() {
		return guestScore;
	}

	public Boolean getIsImportant() {
		return isImportant;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public List<String> getMobileTvs() {
		return mobileTvs;
	}

	public String getLegueDesc() {
		return legueDesc;
	}

	public String getYmd() {
		return ymd;
	}

	public void setYmd(String ymd) {
		this.ymd = ymd;
	}

	public boolean getIsAlarm() {
		return isAlarm;
	}

	public void setIsAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}
}
