package com.oa.eastfirst.sign;

import android.view.View;

import com.b.a.a_2;

class HideAnimationListener implements a_2.a_3 {
	final SignPanel outer;
	HideAnimationListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public void a(a_2 animation) {
		
	}

	@Override
	public void d(a_2 animation) {
		
	}

	@Override
	public void b(a_2 animation) {
		// Hides the overlay so it no longer takes touches while the panel is away.
		outer.transparentView.setVisibility(View.GONE);
	}

	@Override
	public void c(a_2 animation) {
		
	}
}
