/*
 * Slows the horizontal fling of a Gallery.
 */
package com.evsabex.megento.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery whose fling moves at a quarter of the finger's speed.
 */
public class SlowGallery extends Gallery {
	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the X velocity is divided: a 2000 px/s fling becomes 500 px/s, and velocityY passes
		// through unchanged.
		return super.onFling(e1, e2, velocityX / 4, velocityY);
	}
}
