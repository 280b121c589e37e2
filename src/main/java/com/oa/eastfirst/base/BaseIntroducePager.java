/*
 * Wraps a LoadingPage for introduction pagers and passes its load and success-view callbacks to
 * abstract methods that subclasses implement. The constructor calls getView after BasePager's
 * constructor has run, so loadingPage exists before baseShow, showNotifyInfo or hiddenNotifyInfo
 * are used. check turns a loaded result into a LoadingPage state.
 */
package com.oa.eastfirst.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.oa.eastfirst.ui.widget.LoadingPage;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

public abstract class BaseIntroducePager extends BasePager {

    private LoadingPage loadingPage;

    public BaseIntroducePager(Activity activity) {
        super(activity);
        // Each getView call builds a new LoadingPage and replaces the field, so calling it again
        // drops the earlier instance.
        getView();
    }

    public View getView() {


        loadingPage = new LoadingPage(AppUtils.getContext()) {

            // 重写父类的方法
            @Override
            public LoadingPage.ResultState onLoad(String url) {

                // The subclass does the loading; its returned state decides which view the
                // LoadingPage shows.
                return BaseIntroducePager.this.onLoad(url);
            }

            @Override
            public View onSuccessedView() {

                return BaseIntroducePager.this.onSuccessedView();
            }

        };


        return loadingPage;
    }

    public abstract LoadingPage.ResultState onLoad(String result);


    public abstract View onSuccessedView();

    // 把loadingpage从父控件移除
    public void onDestroyView() {

        ((ViewGroup) loadingPage.getParent()).removeAllViews();
    }


    public abstract void onRefresh();


    /**
     * loadingpage中的baseshow方法
     *
     * @param url
     */
    public void baseShow(String url) {
        if (loadingPage != null) {
            System.out.println("fragments");
            loadingPage.show(url);
        }
    }

    /**
     * 显示提示
     */
    public void showNotifyInfo(String info) {
        if (loadingPage != null) {
            loadingPage.showNotifyInfo(info);
        }
    }

    /**
     * 隐藏提示
     */
    public void hiddenNotifyInfo() {
        if (loadingPage != null) {
            loadingPage.hiddenNotifyInfo(false);
        }
    }

    /**
     * 校验返回的结果，并返回当前的状态
     *
     * @param obj
     * @return
     */
    public LoadingPage.ResultState check(Object obj) {

        // For example, a list of 3 items gives STATE_SUCCESSED, an empty list gives STATE_EMPTY,
        // and null or a non-List value such as a String gives STATE_ERROR.
        if (obj != null) {

            if (obj instanceof List) {
                // 如果集合的大小大于0，那么请求成功
                if (((List) obj).size() > 0) {
                    return LoadingPage.ResultState.STATE_SUCCESSED;
                } else if (((List) obj).size() == 0) {// 结果为空
                    return LoadingPage.ResultState.STATE_EMPTY;
                }
            }

        }

        // 请求失败
        return LoadingPage.ResultState.STATE_ERROR;
    }
}
