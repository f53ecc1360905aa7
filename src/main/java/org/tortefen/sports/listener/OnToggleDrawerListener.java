/*
 * Declares a single callback, onCloseDrawer, for implementers to handle.
 */
package org.tortefen.sports.listener;

public interface OnToggleDrawerListener {
	public void onCloseDrawer();
}
