package org.tortefen.sports.interfaces;

/** Told the outcome of a live-stream address request. */
public interface OnRequestCallbackListener {

	void onRequestFinished(String videoUrl, String videoName);

	void onRequestError();
}
