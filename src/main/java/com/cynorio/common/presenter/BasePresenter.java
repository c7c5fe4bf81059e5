package com.cynorio.common.presenter;

import android.os.Message;

import com.cynorio.common.view.BaseView;

/**
 * Activity、Fragment或自定义的ViewGroup与数据层之间的数据交换桥梁.
 * View通过{@link #setView(BaseView)}方法传入，View销毁时应通过该方法置null，以免内存泄漏.
 */
public interface BasePresenter<View extends BaseView> {

    //初始化时传入View
    void setView(View view);
    //处理消息
    void handleMessage(Message msg);

}
