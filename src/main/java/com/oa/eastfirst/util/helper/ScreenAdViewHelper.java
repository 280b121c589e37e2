/*
 * Builds the full-screen ad layout, shows it with a fade and tears it down. createView inflates
 * the layout and wires the web view callback and the close button. show makes the views visible.
 * dismissLater posts a delayed task that ends in dismiss, which runs the close callback and
 * releases the views. A tap on the ad schedules the same dismissal after 500 ms.
 */
package com.oa.eastfirst.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.listener.AdCloseCallback;
import com.oa.eastfirst.ui.widget.ScreenAdWebView;

/**
 * Holds one full-screen ad view. Call createView() before show() or dismiss(). After dismiss()
 * every view is null until createView() runs again.
 */
public class ScreenAdViewHelper {
	/**
	 * Set to true when the ad page reports a tap.
	 */
	boolean adClicked = false;
	View rootView;
	Context context;
	LayoutInflater inflater;
	ImageView closeButton;

	ScreenAdWebView webView;

	public ScreenAdViewHelper(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View createView() {

		// Inflated without a parent, so the caller must add rootView to its own layout before
		// show().
		rootView = inflater.inflate(R.layout.layout_screenad, null);
		closeButton = (ImageView) rootView.findViewById(R.id.iv_pass);
		webView = (ScreenAdWebView) rootView.findViewById(R.id.webview);
		webView.setOnPageFinishedDispose(new AdWebViewCallback());
		closeButton.setOnClickListener(new ScreenAdCloseListener(this));
		// Loading starts here; the close button stays hidden until onPageFinished reports success.
		webView.showAD();

		return rootView;
	}

	public void show() {
		// The fade is applied to the web view only; the root is just made visible.
		webView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.anim_alpha));
		webView.setVisibility(View.VISIBLE);
		rootView.setVisibility(View.VISIBLE);
	}

	private AdCloseCallback callback;

	/**
	 * Only one callback is kept; a later call replaces it, including with null. The first task to
	 * run dismisses the view and calls it.
	 */
	public void dismissLater(long delay, AdCloseCallback callback) {
		this.callback = callback;
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new ScreenAdDismissTask(this), delay);
	}

	/**
	 * Runs once per createView(): the callback fires first, then the view is detached, its bitmaps
	 * recycled and the WebView destroyed. A second call would throw on the nulled views.
	 */
	final void dismiss() {
		// The callback runs first, while the views still exist.
		if (callback != null)
			callback.callBack();
		// Detached before teardown, so destroy below is called on a WebView that is no longer in
		// the window.
		if(rootView.getParent()!=null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		// Only the root's own background and the close button's image are recycled; child views'
		// drawables are not visited.
		recycleBackground(rootView);
		recycleImage(closeButton);
		((ViewGroup) rootView).removeAllViews();
		webView.removeAllViews();
		webView.destroyDrawingCache();
		// WebView.destroy has to come after removal from the view tree, which the steps above
		// ensure.
		webView.destroy();
		closeButton = null;
		webView = null;
		rootView = null;		
	}
	
	/**
	 * 回收背景Drawable的Bitmap
	 * 
	 * @param v
	 */
	public  void recycleBackground(View v) {
		// Only BitmapDrawable bitmaps are recycled, and never twice. Other drawables are left
		// alone.
		if (v != null) {
			Drawable d = v.getBackground();
			if (d != null && d instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				// Recycling frees the pixel memory, and drawing a recycled bitmap throws, so this
				// is only done on views being thrown away.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
	}

	/**
	 * 回收ImageView的Drawable的Bitmaps
	 * 
	 * @param iv
	 */
	public  void recycleImage(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
	}

	class AdWebViewCallback implements ScreenAdWebView.ScreenAdWebViewDispose {

		@Override
		public void onPageFinished(WebView view, String url, boolean isSucess) {
			// The close button appears only after the page loaded successfully.
			if (isSucess) {
				closeButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAdClicked() {
			adClicked = true;
			// Passes on the current callback, so a tap closes the ad with the same callback as a
			// scheduled dismissal.
			dismissLater(500, callback);
		}

	}

}
