package com.oa.eastfirst.sign;

import com.b.a.a_2;

class PullReleaseListener implements a_2.a_3 {
	final PullDownTouchListener outer;
	
	PullReleaseListener(PullDownTouchListener pullDownTouchListener) {
		outer = pullDownTouchListener;
	}

	@Override
	public void a(a_2 animation) {
		
	}

	@Override
	public void d(a_2 animation) {
		
	}

	@Override
	public void b(a_2 animation) {
		// Opens the panel once the pull-back finishes. Null keeps any activity stored earlier.
		outer.outer.showSign(true,null);
	}

	@Override
	public void c(a_2 animation) {
		
	}
}
