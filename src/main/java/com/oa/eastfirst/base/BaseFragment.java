package com.oa.eastfirst.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oa.eastfirst.ui.widget.LoadingPage;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

/**
 * A base fragment whose view is a LoadingPage. The LoadingPage forwards onLoad and onSuccessedView
 * to the subclass.
 */
public abstract class BaseFragment extends Fragment {

    private LoadingPage loadingPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {


        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The LoadingPage is built once and returned again when the view is recreated, so its
        // state survives.
        if (loadingPage != null) {
            return loadingPage;
        }

        // This is built with the context from AppUtils.getContext(), not with the hosting
        // activity.
        loadingPage = new LoadingPage(AppUtils.getContext()) {

            // 重写父类的方法
            @Override
            public LoadingPage.ResultState onLoad(String url) {

                return BaseFragment.this.onLoad(url);
            }

            @Override
            public View onSuccessedView() {

                return BaseFragment.this.onSuccessedView();
            }

        };
        return loadingPage;
    }

    // 把loadingpage从父控件移除
    @Override
    public void onDestroyView() {

        // After the view is destroyed, the cached LoadingPage is taken out of its parent so it can
        // be added to a new container later, because a View can have only one parent. The parent
        // is the news ViewPager, so only this page is removed, not the other pages.
        super.onDestroyView();
        if (loadingPage.getParent() != null) {
            ((ViewGroup) loadingPage.getParent()).removeView(loadingPage);
        }
    }


    public abstract LoadingPage.ResultState onLoad(String result);


    public abstract View onSuccessedView();

    // 刷新ListView
    public abstract void refreshListView();

    public abstract void onRefresh();


    /**
     * loadingpage中的baseshow方法
     *
     * @param url
     */
    public void baseShow(String url) {

        if (loadingPage != null) {
            loadingPage.show(url);
        }
    }

    /**
     * loadingPage中的setnightmode方法
     */
    public void setNightMode() {
        if (loadingPage != null) {
            loadingPage.setMode();
        }
    }

    /**
     * loadingPage中的setrefreshstateview方法
     */
    public void setRefreshStateView() {
        loadingPage.setRefreshStateView();
    }

    /**
     * loadingpage中的showSuccessedView方法
     */
    public void showSuccessedView(boolean ishasRefreshed) {
        loadingPage.showSuccessedView(ishasRefreshed);
    }

    /**
     * loadingpage中的showErrorView
     */
    public void showErrorView(boolean ishasRefreshed) {
        loadingPage.showErrorView(ishasRefreshed);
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
     * 校验返回的结果，并返回当前的状态
     *
     * @param obj
     * @return
     */
    public LoadingPage.ResultState check(Object obj) {

        // Only a List is judged. A non-empty list gives STATE_SUCCESSED and an empty list gives
        // STATE_EMPTY. Null and any non-List object give STATE_ERROR.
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
