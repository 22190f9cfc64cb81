/*
 * Callbacks from an MRAIDView, which calls mraidViewLoaded once, when its page first finishes
 * loading.
 */
package com.belvovik.mobileads.mraid;

public interface MRAIDViewListener {
	public void mraidViewLoaded(MRAIDView mraidView);

	public void mraidViewExpand(MRAIDView mraidView);

	public void mraidViewClose(MRAIDView mraidView);

	public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
