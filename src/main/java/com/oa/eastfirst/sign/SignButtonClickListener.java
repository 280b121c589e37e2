/*
 * Click handler for the integral button: with no bonus activity recorded by showSign it launches
 * MineBonusActivity tagged as coming from sign; otherwise it just slides the panel out.
 */
package com.oa.eastfirst.sign;

import android.content.Intent;
import android.view.View;

import com.oa.eastfirst.activity.MineBonusActivity;

class SignButtonClickListener implements View.OnClickListener {
	final SignPanel outer;

	SignButtonClickListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public void onClick(View v) {
		if (outer.bonusActivity == null) {
			Intent intent = new Intent(outer.context, MineBonusActivity.class);
			intent.putExtra("from", "sign");
			outer.context.startActivity(intent);
		} else {
			outer.slideOut();
		}
	}
}
