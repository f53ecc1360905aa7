package org.tortefen.sports.fragment;

import android.support.v4.app.Fragment;

/**
 * Held by VideoViewPlayingActivity as a field only; it adds nothing to Fragment.
 */
public class TestFragment extends Fragment {
}
