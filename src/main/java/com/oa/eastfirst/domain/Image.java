/*
 * Bean for one picture's source and pixel size, built either by the three-argument constructor or
 * by the no-arg one plus setters.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** One picture of a news item (src plus size). */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	private int imgwidth;
	private int imgheight;
	private String src;
	/**
	 * Not set by the three-argument constructor and has no getter; it stays null unless setImgname
	 * is called.
	 */
	private String imgname;

	public Image() {
	}

	public Image(int imgwidth, int imgheight, String src) {
		this.imgwidth = imgwidth;
		this.imgheight = imgheight;
		this.src = src;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}
}
