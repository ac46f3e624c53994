/*
 * Single-method callback taking an int layout and a support-library Fragment.
 */
package com.zenrenor.mall.interfaces;

import android.support.v4.app.Fragment;

public interface SkipToFragmen {
	public void RepalceFragment(int layout, Fragment fragment);
}
