/*
 * Holds a list of GameChannel under a numeric type and its text description. All three are set
 * once by the constructor and only read afterwards.
 */
package org.tortefen.sports.models;

import java.util.List;

public class ChannelTvGroup {
	private List<GameChannel> channels;
	private Integer type;
	private String typeDesc;

	public ChannelTvGroup(List<GameChannel> channels, Integer type, String typeDesc) {
		this.channels = channels;
		this.type = type;
		this.typeDesc = typeDesc;
	}

	public List<GameChannel> getChannels() {
		return channels;
	}

	public Integer getType() {
		return type;
	}

	public String getTypeDesc() {
		return typeDesc;
	}
}
