/*
 * Draws a horizontal download bar with a light background, a darker fill sized by mProgress/mMax,
 * the state label centered, and a percentage near the right edge. Callers drive it through
 * setmMax, setmProgress and setState. Each of these stores its value and invalidates, so onDraw
 * repaints from the current fields. Colors are picked from BaseApplication.isNightMode at each
 * draw.
 */
package com.oa.eastfirst.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;

public class DownloadProgressBar extends View {
	
	/**
	 * State codes accepted by setState; only these four change the label, and any other value
	 * keeps the previous text.
	 */
	public static final int READY = 256;//准备下载
	public static final int DOWNING = 257;//正在下载
	public static final int PAUSE = 258;//暂停下载
	public static final int COMPLETE = 260;//下载成功
	
	private int mState = READY;
	
	private int mMax; // 最大的进度
	private int mProgress; // 现在的进度
	
	public Paint mPaint;
	public Canvas canvas;
	private RectF targetRect;
	
	private String text = "开始离线";
	
	public DownloadProgressBar(Context context) {
		super(context);
		init();
	}
	
	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mMax = 100;
		mProgress = 0;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setState(mState);
	}
	
	public int getmMax() {
		return mMax;
	}
	
	public void setmMax(int mMax) {
		this.mMax = mMax;
		Log.e("down","max===>"+mMax);
		invalidate();
	}
	
	public int getmProgress() {
		return mProgress;
	}
	
	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;

		invalidate();
	}
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Acts only on a changed state, so repeating the current state skips the log and the redraw.
	 */
	public void setState(int state) {
		if(state != mState){
			mState = state;
			switch (mState) {
			case READY:
				text = "开始离线";
				break;
				
			case PAUSE:
				text = "继续离线";
				break;
				
			case DOWNING:
				text = "暂停离线";
				break;
				
			case COMPLETE:
				text = "完成离线";
				break;

			default:
				break;
			}
			Log.e("tag","text===>"+text);
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are taken from the view size on the first draw and kept for later draws.
		if (targetRect == null) {
			targetRect = new RectF(0,0,getWidth(),getHeight());
		}
		if (BaseApplication.isNightMode) {
			setTag(R.style.night_down);
			canvas.drawColor(Color.parseColor("#74baeb"));
			mPaint.setColor(android.graphics.Color.parseColor("#55A9EA"));
		}else {
			canvas.drawColor(Color.parseColor("#FDA3A3"));
			mPaint.setColor(android.graphics.Color.parseColor("#F44B50"));
		}
		// Fill width is the progress share of the width: mProgress 30, mMax 100 and width 300 fill
		// up to x = 90.
		canvas.drawRect(0, 0, (float)(mProgress * getWidth()) / mMax, getHeight(), mPaint);
		
		int text_size = AppUtils.dip2px(15);
		int x = AppUtils.dip2px(4);
		
		mPaint.setTextSize(text_size);
		mPaint.setColor(android.graphics.Color.WHITE);
		//在进度条中间绘制状态文字
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

		// Centers the text box vertically: height 40 with font top -16 and bottom 4 gives (40 - 4
		// - 16) / 2 + 16 = 26.
		int baseline = (int) (targetRect.top + (targetRect.bottom - targetRect.top -
				fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);

		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, targetRect.centerX(), baseline, mPaint);
		
		//在进度条右侧绘制进度百分比
		String progress = String.valueOf(mProgress * 100 / mMax) + "%";
		if (mState != READY && mState != COMPLETE) {
			// With center alignment, the percent text is centered text_size plus 4dp in from the
			// right edge. It is drawn in PAUSE, DOWNING and any state other than READY and
			// COMPLETE.
			canvas.drawText(progress, getWidth()-text_size-x, baseline,mPaint);
		}
	}

}
