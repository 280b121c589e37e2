/*
 * Single-method listener; callBack takes no arguments and returns nothing.
 */
package com.oa.eastfirst.listener;

/** Called when the splash ad has been closed. */
public interface AdCloseCallback {
	void callBack();
}
