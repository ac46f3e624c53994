/*
 * Swaps the fragment shown in the given container with one replace transaction, tagging
 * HomeFragment instances "home" so findFragmentByTag can locate them, and adding an unnamed
 * back-stack entry when asked.
 */
package com.zenrenor.mall.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenrenor.mall.fragment.HomeFragment;

public class MyFragmentManager {
	public static void SwitchFragment(FragmentManager manager, Fragment fragment, boolean addToBackStack, int layout) {
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		if (fragment instanceof HomeFragment) {
			fragmentTransaction.replace(layout, fragment, "home");
		} else {
			fragmentTransaction.replace(layout, fragment);
		}
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}
}
