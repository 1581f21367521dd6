/*
 * Robolectric shadow for AbsSpinner that overrides only setSelection, passing the call through
 * reflector to the framework's own method so that Android's code runs in place of
 * ShadowAdapterView's.
 */
package com.evsabex.megento;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: Robolectric's own AbsSpinner shadow calls the selection listener at once with no
 * selected view, which no device does. This keeps Android's behaviour: the listener runs after
 * layout, with the row's view.
 */
@Implements(AbsSpinner.class)
public class RealSpinnerSelection extends ShadowAdapterView {
	@RealObject
	AbsSpinner spinner;

	@Implementation
	protected void setSelection(int position) {
		// @Direct skips this shadow; calling spinner.setSelection here would enter the shadow
		// again.
		reflector(Real.class, spinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface Real {
		@Direct
		void setSelection(int position);
	}
}
