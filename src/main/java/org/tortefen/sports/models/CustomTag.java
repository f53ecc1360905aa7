package org.tortefen.sports.models;

/**
 * The data a match row's alarm button carries in its view tag.
 */
public class CustomTag {
	public Integer id;
	public Boolean isAlarm;
	public Integer time;
	public String sid;
	public String name;
	public String homeSid;
	public String awaySid;
	public String homeName;
	public String awayName;
}
