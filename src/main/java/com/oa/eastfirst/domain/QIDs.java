/*
 * Gson fills both fields directly; there is no constructor or setter, so values only come from
 * parsing.
 */
package com.oa.eastfirst.domain;

/** One channel (qid) of the list-ad rule with its ad step (Gson; keys qid, step). */
public class QIDs {
	private String qid;
	private int step;

	public String getQid() {
		return qid;
	}

	public int getStep() {
		return step;
	}
}
