/*
 * Builds a row of equal-width text tabs, one per page of the pager's adapter, and keeps their
 * selection and colours in step with the current page. setViewPager must be called before
 * notifyDatasetChanged, which reads the pager's adapter. That adapter must implement
 * ViewPagerTabProvider or the cast fails.
 */
package com.evsabex.tabs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per pager page, titled by the adapter's getTitle. The current page's tab is marked, a
 * tap on a tab selects its page, and paging moves the mark.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any page-change listener already set on the pager, so this strip is the one
		// that hears page changes.
		pager.setOnPageChangeListener(this);
	}

	public void notifyDatasetChanged() {
		// Rebuilds from scratch, so calling it again after the page count changes leaves exactly
		// one tab per page.
		removeAllViews();
		ViewPagerTabProvider provider = (ViewPagerTabProvider) pager.getAdapter();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(provider.getTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(8, 16, 8, 16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Marks the tab of the page already showing, since rebuilding fires no page change.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		// Relies on the children being only the tabs, in page order, so child i is the tab for
		// page i.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? Color.rgb(0x1E, 0x5A, 0xA0) : Color.rgb(0xE3, 0xEC, 0xF7));
			tab.setTextColor(i == position ? Color.WHITE : Color.rgb(0x20, 0x20, 0x20));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
