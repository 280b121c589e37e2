/*
 * Process-wide singleton that reads and writes yes/no flags. The prompt flags go through PrefUtils
 * under fixed keys and read as true until something stores false, so each prompt counts as pending
 * until it is turned off. The welcome flag is a plain field, so it starts false in every new
 * process.
 */
package com.oa.eastfirst.state;

import android.content.Context;

import com.oa.eastfirst.util.PrefUtils;

/**
 * App-wide state flags. The one-shot prompts are kept in the preferences; whether the splash has
 * run belongs to this process only.
 */
public class AppStateManager {
	private static final String KEY_FIRST_OPEN = "is_app_first_open";
	private static final String KEY_SHOW_DIALOG = "show_loading_dialog";
	private static final String KEY_FIRST_LOGIN_PROMPT = "first_login_prompt";
	private static final String KEY_FIRST_INTEGRAL_PROMPT = "first_integral_prompt";

	/**
	 * Created on the first getInstance call and kept for the life of the process; later calls
	 * return it whatever context they pass.
	 */
	private static AppStateManager instance;
	private final Context context;
	/** set when WelcomeActivity has started in this process */
	private boolean welcomeShown;

	private AppStateManager(Context context) {
		// Keeps the application context when there is one, so the long-lived singleton does not
		// hold on to an activity; otherwise it keeps the context it was given.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still get one shared
	 * instance.
	 */
	public static synchronized AppStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppStateManager(context);
		}
		return instance;
	}

	public void setWelcomeShown(boolean welcomeShown) {
		this.welcomeShown = welcomeShown;
	}

	/** True once the splash has run in this process. */
	public boolean hasShownWelcome() {
		return welcomeShown;
	}

	/** True until the guide has been passed (GuideActivity clears it). */
	public boolean isFirstOpen() {
		return PrefUtils.getBoolean(context, KEY_FIRST_OPEN, true);
	}

	public boolean shouldShowDialog() {
		return PrefUtils.getBoolean(context, KEY_SHOW_DIALOG, true);
	}

	public void setShowDialog(boolean show) {
		PrefUtils.putBoolean(context, KEY_SHOW_DIALOG, show);
	}

	public boolean isFirstLoginPrompt() {
		return PrefUtils.getBoolean(context, KEY_FIRST_LOGIN_PROMPT, true);
	}

	public void setFirstLoginPrompt(boolean first) {
		PrefUtils.putBoolean(context, KEY_FIRST_LOGIN_PROMPT, first);
	}

	public boolean isFirstIntegralPrompt() {
		return PrefUtils.getBoolean(context, KEY_FIRST_INTEGRAL_PROMPT, true);
	}

	public void setFirstIntegralPrompt(boolean first) {
		PrefUtils.putBoolean(context, KEY_FIRST_INTEGRAL_PROMPT, first);
	}
}
