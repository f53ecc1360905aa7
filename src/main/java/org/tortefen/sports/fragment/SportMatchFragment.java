package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

/**
 * Lint warning suppressed for the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class SportMatchFragment extends Fragment{
	/**
	 * The sport argument is ignored.
	 */
	public SportMatchFragment(int sport) {
	}
}
