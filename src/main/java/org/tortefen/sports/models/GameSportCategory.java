package org.tortefen.sports.models;

import java.util.List;

/**
 * A main sport with the sub sports listed under it.
 */
public class GameSportCategory {
	private GameSport mainCat;
	private List<GameSport> subCat;

	public GameSportCategory(GameSport mainCat, List<GameSport> subCat) {
		this.mainCat = mainCat;
		this.subCat = subCat;
	}

	public GameSport getMainCat() {
		return mainCat;
	}

	public List<GameSport> getSubCat() {
		return subCat;
	}
}
