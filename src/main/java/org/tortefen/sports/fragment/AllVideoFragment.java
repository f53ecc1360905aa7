/*
 * Declares a support-library Fragment subclass that adds no members or behaviour.
 */
package org.tortefen.sports.fragment;

import android.support.v4.app.Fragment;

public class AllVideoFragment extends Fragment
{

}
