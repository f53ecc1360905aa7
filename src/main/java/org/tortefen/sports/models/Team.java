/*
 * Holds a team's id, sid, name, league and logo; only the name can change after construction.
 * ProgramJsonParser builds its teams with id 0 and a null league.
 */
package org.tortefen.sports.models;

public class Team {
	private Integer id;
	private String sid;
	private String name;
	private Integer league;
	private String logo;

	public Team(Integer id, String sid, String name, Integer league, String logo) {
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.league = league;
		this.logo = logo;
	}

	public Integer getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLeague() {
		return league;
	}

	public String getLogo() {
		return logo;
	}
}
