package com.evsabex.tabs;

/**
 * A pager adapter that names its pages for ViewPagerTabs.
 */
public interface ViewPagerTabProvider {
	String getTitle(int position);
}
