/*
 * Base activity that wires an optional presenter, a message handler, fragment switching and a
 * single tracked progress dialog. onCreate unpacks intent extras, asks the subclass for a
 * presenter through onCreatePresenter, then runs the after-presenter unpack hook. With a
 * presenter, a HandlerCompat wraps it and handlerPacketMsg forwards messages to it; otherwise the
 * base handler is used. showFragment hides whichever fragment is visible and shows or adds the new
 * one in the container from setContainerViewId. The tracked dialog is dismissed before a new one
 * is shown, on finish, on network error and on destroy.
 */
package com.cynorio.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.base.HandlerCompat;
import com.cynorio.ui.widget.PrettyDialog;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;

import java.util.List;

/**
 * @see com.cynorio.common.base.BaseFragmentCompat
 */
@Deprecated
public abstract class BaseActivityCompat<P extends BaseViewPresenter> extends BaseActivity implements
        Constants, BasePresenterView {

    public static final int RESULT_OK_EXTRA = 7;
    protected P mPresenter;
    private HandlerCompat<P> mHandler; //有可能不需要presenter
    private PrettyDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras are unpacked first so onCreatePresenter can use them, and the
        // after hook can then use the created presenter. The handler is built here only when a
        // presenter exists; otherwise getHandler creates one lazily.
        super.onCreate(savedInstanceState);
        onUnpackIntentBeforePresenter(getIntent());
        mPresenter = onCreatePresenter();
        onUnpackIntentAfterPresenter(getIntent());
        if (mPresenter != null) {
            mHandler = new HandlerCompat<>(mPresenter);
        }
    }

    /**
     * 当Activity需要提前得到Intent传递的参数,以便给Presenter使用(如用于onCreatePresenter方法中)
     * 分解Intent中传递过来的参数
     *
     * @param intent intent
     */
    protected void onUnpackIntentBeforePresenter(Intent intent) {
        // getExtras is null when the intent carries no extras, and onUnpackBundle is then not
        // called at all.
        Bundle buddle = intent.getExtras();
        if (buddle != null) {
            onUnpackBundle(buddle);
        }
    }

    protected int setContainerViewId() {
        // Zero means no fragment container; showFragment throws IllegalStateException when it has
        // to add a fragment while this is still 0.
        return 0;
    }

    protected void onUnpackIntentAfterPresenter(Intent intent) {

    }

    /**
     * 实现该处返回值以便得到Presenter接口,并在其中完成Presenter初始化工作和进行Presenter及其
     * 他操作
     *
     * @return Presenter Object
     */
    @Deprecated
    protected P onCreatePresenter() {
        return null;
    }

    @Deprecated
    protected void onUnpackBundle(@NonNull Bundle bundle) {

    }

    @Override
    public HandlerCompat<P> getHandler() {
        // Lazy creation: wraps the presenter if one exists by now, otherwise wraps the base class
        // handler and logs a hint. The result is cached, so a presenter assigned later does not
        // replace it.
        if (mHandler == null && mPresenter != null) {
            mHandler = new HandlerCompat<>(mPresenter);
        } else if (mHandler == null) {
            mHandler = new HandlerCompat<>(super.getHandler());
            Log.e(getClass().getName(), "建议通过onCreatePresenter()方法" +
                    "或自己实现的方法将BaseViewPresenter对象传入.然后获取HandlerCompat对象,接" +
                    "收到数据后在Presenter.handleMessage(Message)方法中处理");
        }
        return mHandler;
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    @Deprecated
    protected final void handlerPacketMsg(Message msg) {
        if (mPresenter != null) {
            mPresenter.handleMessage(msg);
        } else {
            Log.e(getClass().getName(), "建议通过onCreatePresenter()方法" +
                    "或自己实现的方法将BaseViewPresenter对象传入.在Presenter.handleMessage(Message)方法中处理");
            super.handlerPacketMsg(msg);
        }
    }

    protected void showFragment(@NonNull Fragment showFragment, @Nullable String tag) {
        // A fragment that is already visible is left as is. A hidden fragment is simply shown
        // again; any other one is added to the container, under its simple class name when no tag
        // is given.
        if (showFragment.isVisible()) return;
        if (tag == null) {
            tag = showFragment.getClass().getSimpleName();
        }
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // hide others
        Fragment preF = getCurrentFragment();
        if (preF != null) {
            mTransaction.hide(preF);
        }
        // if hide show
        if (showFragment.isHidden()) {
            mTransaction.show(showFragment);
        } else {
            // if not add
            if (setContainerViewId() == 0) {
                throw new IllegalStateException("调用setContainerViewId()传递Fragment的容器id了吗?");
            }
            mTransaction.add(setContainerViewId(), showFragment, tag);
        }
        mTransaction.commit();
    }

    protected Fragment getCurrentFragment() {
        // Scans all fragments and keeps the last visible one, so when two are visible the later
        // one in the list wins; returns null when none is visible.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment visibleFragment = null;
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment.isVisible()) {
                    visibleFragment = fragment;
                }

            }
        }
        return visibleFragment;
    }

    /**
     * 避免重复add 导致fragment多次调用onCreate方法
     *
     * @param hidedFragment fragment被add过再调用次方法
     */
    protected void hideFragment(@NonNull Fragment hidedFragment) {
        // Fragments that have not been added are ignored, since there is nothing to hide.
        if (!hidedFragment.isAdded()) return;
        // hide
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.hide(hidedFragment);
        mTransaction.commit();
    }

    /**
     * 建议使用finish(),关闭Activity,否则效果会没有设置的动画效果
     */
    @Override
    public void finish() {
        // Dismisses the tracked dialog and replaces the default close animation;
        // overridePendingTransition must follow finish directly to take effect.
        super.finish();
        dismissDialog();
        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
    }

    public void finishNoTransition() {
        super.finish();
        // Zero resources disable the close animation. The tracked dialog is not dismissed here.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        dismissDialog();
        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
    }

    protected PrettyDialog showDialog(@Nullable String loadTip, @Nullable Integer timeout,
                                      @Nullable String timeoutTips) {
        // Only one dialog is tracked, so the previous one is dismissed before the reference is
        // replaced.
        dismissDialog();
        mProgressDialog = getDialog(loadTip, timeout, timeoutTips);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * 无网络时只提示,不显示对话框
     *
     * @param loadTip     加载对话框的提示语
     * @param timeout     超时关闭时间
     * @param timeoutTips 超时提示语
     * @return 创建的对话框
     */
    protected PrettyDialog showDialogCheckNetStatus(@Nullable String loadTip, @Nullable Integer
            timeout, @Nullable String timeoutTips) {
        dismissDialog();
        mProgressDialog = getDialog(loadTip, timeout, timeoutTips);
        // Without a connection the dialog is still created, stored and returned but never shown;
        // only a toast appears.
        if (!NetUtil.isHaveNetConnected(this)) {
            ToastUtil.show(R.string.no_net_host);
        } else {
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    protected PrettyDialog getDialog(@Nullable String loadTip, @Nullable Integer timeout,
                                     @Nullable String timeoutTips) {
        PrettyDialog dialog = PrettyDialog.newInstance(this);
        // Each null argument leaves the PrettyDialog default for that setting.
        if (timeout != null) {
            dialog.setTimeout(timeout);
        }
        if (loadTip != null) {
            dialog.setMessage(loadTip);
        }
        if (timeoutTips != null) {
            dialog.setTimeoutTips(timeoutTips);
        }
        return dialog;
    }

    /**
     * 合并本对话框的关闭状态,统一归于finish/finishActivity方法中
     */
    @Deprecated
    public void dismissDialog() {
        // Only affects the dialog from showDialog or showDialogCheckNetStatus; dialogs held
        // elsewhere need dismissDialog(PrettyDialog).
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 单独一个页面的话需要手动进行漆关闭
     *
     * @param dialog 关闭哪个dialog
     */
    public void dismissDialog(PrettyDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void networkError(int viewFlag, String error) {
        dismissDialog();
        // The dialog is always dismissed, but a toast appears only for these three codes with a
        // non-null message; other codes stay silent.
        if (viewFlag == Constants.Error.CODE_500 ||
                viewFlag == Constants.Error.CODE_400 ||
                viewFlag == Constants.Error.UNKNOWN) {
            if (error != null) {
                ToastUtil.showToast(this, error, 0);
            }
        }
    }

    public Activity getContext() {
        return this;
    }

    @Override
    public Object getCallback() {
        return null;
    }
}
