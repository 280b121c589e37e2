/*
 * Its fields have no setters and are filled only by Gson reflection, so a missing qids key leaves
 * getQids returning null.
 */
package com.oa.eastfirst.domain;

import java.util.List;

/** List-ad rule from the remote config (Gson; keys status, show_all, qids). */
public class ListADRuler {
	private boolean status;
	private boolean show_all;
	private List<QIDs> qids;

	public boolean isStatus() {
		return status;
	}

	public boolean isShow_all() {
		return show_all;
	}

	public List<QIDs> getQids() {
		return qids;
	}
}
