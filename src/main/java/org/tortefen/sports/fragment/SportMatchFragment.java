package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Lint warning suppressed for the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class SportMatchFragment extends Fragment{
	/**
	 * The system re-creates the fragment through this one after a restore.
	 */
	public SportMatchFragment() {
	}

	/**
	 * The sport is kept in the arguments, so it outlives a restore.
	 */
	public SportMatchFragment(int sport) {
		Bundle args = new Bundle();
		args.putInt("sport", sport);
		setArguments(args);
	}
}
