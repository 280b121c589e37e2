/*
 * Holds an activity and inflates the shared basepager layout in its constructor, keeping the
 * content frame, title bar and notify view for subclasses. Because initView runs inside the
 * constructor, a subclass override of it runs before that subclass's own fields are initialized.
 * initData is an empty hook.
 */
package com.oa.eastfirst.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dahe.HeNanTouTiao.R;

public class BasePager {

    public Activity mActivity;

    public View rootView;
    protected View notify_view;
    protected ImageView imageView;
    protected FrameLayout fl_content;
    protected View click;
    protected RelativeLayout rl_title;

    public BasePager(Activity activity) {
        mActivity = activity;
        rootView = initView();
    }

    /**
     * 初始化view对象
     */
    public View initView() {


        // Inflated with no parent, so the caller must attach rootView itself.
        View view = View.inflate(mActivity, R.layout.basepager, null);
        fl_content = (FrameLayout) view.findViewById(R.id.fl_basepager_content);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        notify_view = view.findViewById(R.id.notify_view);
        return view;

    }

    public void initData() {
        // 当子页面需要数据,绑定数据的时候,重写这个方法.
    }


}
