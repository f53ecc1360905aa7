package org.tortefen.sports.models;

import java.io.Serializable;

/**
 * A plain link (the backup source of a "match" GameTv).
 */
public class Tv implements Serializable {
	private String name;
	private String type;
	private String link;

	public Tv(String name, String type, String link) {
		this.name = name;
		this.type = type;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}
}
