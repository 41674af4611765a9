/*
 * Turns the checked overlay radio button into an overlay number, stores it as the editor's
 * overlayIndex, and posts a task to the editor's handler that applies that index through
 * updateOverlay.
 */
package jp.co.TelraNia.android.app.quick;

import android.widget.RadioGroup;

import jp.co.TelraNia.android.app.quicknfzl.R;

class AEditRadioListener implements RadioGroup.OnCheckedChangeListener {
	final AEdit editor;

	AEditRadioListener(final AEdit editor) { this.editor = editor; }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedID) {
		int index = 0;

		final int[] viewIDs = {
			R.id.erB_over_15, R.id.erB_over_00, R.id.erB_over_01, R.id.erB_over_02,
			R.id.erB_over_03, R.id.erB_over_04, R.id.erB_over_05, R.id.erB_over_06,
			R.id.erB_over_07, R.id.erB_over_08, R.id.erB_over_09, R.id.erB_over_10,
			R.id.erB_over_11, R.id.erB_over_12, R.id.erB_over_13, R.id.erB_over_14,
			R.id.erB_over_non
		};

		// The position of the matching ID is the overlay number: erB_over_15 gives 0, erB_over_non
		// gives 16, and an unknown ID leaves 0.
		for (int i = 0; i < viewIDs.length; i++)
			if (checkedID == viewIDs[i]) index = i;

		editor.overlayIndex = index;

		editor.handler.post(new AEditRadioRunnable(this));
	}

}
