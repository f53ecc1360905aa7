package org.tortefen.sports.fragment;

import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;

import com.actionbarsherlock.app.SherlockFragment;

import org.tortefen.sports.dbHandler.GameDbHandler;

/**
 * Base of the content fragments: the sport path they show, a reload hook the host calls when
 * their data may have changed, and a database handler closed with the fragment.
 */
public class BaseFragment extends SherlockFragment {
	/** Log tag of the subclass. */
	protected final String TAG = getClass().getSimpleName();

	protected GameDbHandler dbHandler;
	protected String mPath = "all";

	/** The title string of the fragment, 0 when it has none. */
	public int getTitleResourceId() {
		return 0;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

	/** Loads the fragment's data again; fragments that show data override it. */
	public void loadInitData() {
	}

	/** The list orientation for a screen orientation: vertical in portrait, horizontal in landscape. */
	protected int getLayoutManagerOrientation(int activityOrientation) {
		if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			return LinearLayoutManager.HORIZONTAL;
		}
		return LinearLayoutManager.VERTICAL;
	}

	protected void initDbHandler() {
		if (dbHandler == null) {
			dbHandler = new GameDbHandler(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbHandler != null) {
			dbHandler.close();
		}
	}
}
