package org.tortefen.sports.interfaces;

import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.RecommendSubset;
import org.tortefen.sports.models.Target;

/** Told which video to play when a recommendation (column, subset or item target) is a video. */
public interface OnVideoPlayListener {

	void onVideoPlay(RecommendColumn curRecommColumn);

	void onVideoPlay(RecommendSubset recommSubset);

	void onVideoPlay(Target target);
}
