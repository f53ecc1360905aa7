/*
 * An empty support-library fragment with no view or behaviour.
 */
package org.tortefen.sports.fragment;

import android.support.v4.app.Fragment;

public class TextFragment extends Fragment {

}
