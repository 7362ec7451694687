/*
 * Declares callbacks that let a host record which photo fragment is currently selected.
 */
package org.videolan.entity;

import org.videolan.fragment.LocalPhotoFragment;
import org.videolan.fragment.PhotoFragment;

public abstract interface BackHandledInterface {
	public abstract void setSelectedFragment(PhotoFragment selectedFragment);
	public abstract void setSelectedFragment(LocalPhotoFragment selectedFragment);
}
