/*
 * Stand-in for the sliding menu library as its maker changed it: the delegate told of each layout
 * of the menu.
 */
package com.slidingmenu.lib;

public interface SlidingMenuOnLayout {
	void slidingMenuOnLayout();
}
