/*
 * Callback interface that tells its implementer a pop-up menu has closed.
 */
package com.oa.eastfirst.view;

/**
 * Called when a pop-up menu has been dismissed.
 */
public interface IpopDismiss {
    void onDismiss();
}
