package com.oa.eastfirst.sign;

/** Restores the overlay view to full opacity in callback b; the other animator callbacks do nothing. */
class AlphaAnimListener implements com.b.a.a_2.a_3 {

    final SignPanel signPanel;

    AlphaAnimListener(SignPanel panel) {
        this.signPanel = panel;
    }

    @Override
    public void a(com.b.a.a_2 animator) {
    }

    @Override
    public void d(com.b.a.a_2 animator) {
    }

    @Override
    public void b(com.b.a.a_2 animator) {
        // Returns the overlay to full opacity so it is not left faded after callback b.
        com.b.c.a_2.a(signPanel.transparentView, 1.0f);
    }

    @Override
    public void c(com.b.a.a_2 animator) {
    }
}
