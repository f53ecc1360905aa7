/*
 * Holds one TV source as a value object. The four-argument constructor leaves ua, pattern and
 * backup null. The seven-argument constructor chains to it and then sets those three.
 */
package org.tortefen.sports.models;

import java.io.Serializable;

/**
 * One TV source of a channel or game. Only "match" sources carry ua, pattern and a backup Tv.
 */
public class GameTv implements Serializable {
	private String name;
	private String type;
	private String url;
	private String ua;
	private String pattern;
	private String originUrl;
	private Tv backup;

	public GameTv(String name, String type, String url, String originUrl) {
		this.name = name;
		this.type = type;
		this.url = url;
		this.originUrl = originUrl;
	}

	public GameTv(String name, String type, String url, String ua, String pattern, String originUrl, Tv backup) {
		// Chaining keeps the four shared fields assigned in one place for both constructors.
		this(name, type, url, originUrl);
		this.ua = ua;
		this.pattern = pattern;
		this.backup = backup;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUa() {
		return ua;
	}

	public String getPattern() {
		return pattern;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public Tv getBackup() {
		return backup;
	}
}
