/*
 * Shows a list of images in a ViewPager, one page per image, with a position label that a
 * page-change listener keeps in step. Only Builder.build fills it: build copies the caller's list,
 * then setImages installs a fresh adapter, clamps the start index and sets the label. The adapter
 * reads the shared images field live, so the field must be set before the adapter. The save button
 * downloads the current page's source URL on a worker thread and reports the result with a toast.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery of an article's images: swipe between them, "n/total" at the bottom, tap
 * an image to close, "保存" stores the shown image in the pictures folder.
 */
public class ImageShareDialog extends Dialog {

    /**
     * Starts empty, so the adapter and the save guard see zero items before setImages runs.
     */
    private List<Image> images = new ArrayList<Image>();
    private ViewPager pager;
    private TextView indexView;

    public ImageShareDialog(Context context) {
        super(context, R.style.H4Dialog_FullScreen);
        setContentView(R.layout.image_share_dialog);
        pager = (ViewPager) findViewById(R.id.image_share_pager);
        indexView = (TextView) findViewById(R.id.image_share_index);
        findViewById(R.id.image_share_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an empty list, where the pager's current item 0 has no image.
                if (pager.getCurrentItem() < images.size()) {
                    saveImage(images.get(pager.getCurrentItem()).getSrc());
                }
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }
        });
    }

    private void setImages(List<Image> list, int index) {
        images = list != null ? list : new ArrayList<Image>();
        pager.setAdapter(new ImagePagerAdapter());
        // Clamps the start into 0..size-1. With 3 images, index 5 gives min(5, 2) = 2 and index -1
        // gives 0; with no images the result is 0.
        int start = Math.max(0, Math.min(index, images.size() - 1));
        pager.setCurrentItem(start);
        // Called directly because the page-change listener does not fire when the pager already
        // sits on the start page, as with start 0.
        updateIndex(start);
    }

    private void updateIndex(int position) {
        // Shows a 1-based position, so page 0 of 4 reads 1/4.
        indexView.setText((position + 1) + "/" + images.size());
    }

    private void saveImage(final String url) {
        final Context context = getContext();
        // The network and file work runs on a new thread, so the click returns at once.
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    // The file is named after the current time in ms, so each save makes a new
                    // file.
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Asks the media scanner to index the new file so it appears in the gallery.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // Reached only when the download, the write and the broadcast all succeeded;
                    // any exception leaves ok false, and the failure text is shown.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MToast.showToast(context, ok ? "图片已保存到相册" : "保存失败", Toast.LENGTH_SHORT);
            }
        }.start();
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so the key and the
            // view are compared directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImage(container.getContext(), images.get(position).getSrc(), imageView,
                    R.drawable.widget_image_placeholder);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any image closes the whole gallery.
                    dismiss();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Builder: the images, the index to open at (setIndex), then build(). */
    public static class Builder {
        private final Context context;
        private List<Image> imageList;
        private int index;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageList(List<Image> imageList) {
            this.imageList = imageList;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public ImageShareDialog build() {
            ImageShareDialog dialog = new ImageShareDialog(context);
            // Copies the list, so later changes to the caller's list do not reach the open pager;
            // a null list gives an empty gallery.
            dialog.setImages(new ArrayList<Image>(imageList != null ? imageList : new ArrayList<Image>()), index);
            return dialog;
        }
    }
}
