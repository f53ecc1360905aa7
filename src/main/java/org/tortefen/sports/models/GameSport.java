/*
 * Pairs a sport name with its path, both fixed once built.
 */
package org.tortefen.sports.models;

public class GameSport {
	private String name;
	private String path;

	public GameSport(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
