package jp.co.TelraNia.android.app.quick;

import android.widget.RadioGroup;

import jp.co.TelraNia.android.app.quicknfzl.R;

class AmainRadioListener implements RadioGroup.OnCheckedChangeListener {
	final Amain main;

	AmainRadioListener(final Amain main) { this.main = main;	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedID) {
		int index = 0;

		final int[] viewIDs = {
				R.id.rB_over_15, R.id.rB_over_00, R.id.rB_over_01, R.id.rB_over_02,
				R.id.rB_over_03, R.id.rB_over_04, R.id.rB_over_05, R.id.rB_over_06,
				R.id.rB_over_07, R.id.rB_over_08, R.id.rB_over_09, R.id.rB_over_10,
				R.id.rB_over_11, R.id.rB_over_12, R.id.rB_over_13, R.id.rB_over_14,
				R.id.rB_over_non
		};

		// The index of the matching ID is the overlay number: rB_over_15 gives 0, rB_over_non
		// gives 16, and an unknown ID gives 0.
		for (int i = 0; i < viewIDs.length; i++)
			if (checkedID == viewIDs[i]) index = i;

		main.overlayIndex = index;

		main.handler.post(new AmainRadioRunnable(this));
	}
}
