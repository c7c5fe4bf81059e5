/*
 * Shows a non-cancelable loading dialog with a spinning image and optional text, keeping one
 * dialog per Context in a static map. getInstance looks up or creates the dialog for a context,
 * stores it and registers, only once, lifecycle callbacks that remove and dismiss a destroyed
 * Activity's dialog. The show methods show the mapped dialog and post a timeout runnable that
 * dismisses it and toasts an error; showCihiDialog and showLongDialog first check connectivity.
 * dismissCihiDialog and the back key cancel that timeout, and every dismiss clears the content
 * text.
 */
package com.cynorio.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.util.CihiApp;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;

import java.util.HashMap;

public class CihiDialog extends ProgressDialog {
    @Deprecated
    private static HashMap<Context,CihiDialog> sDialogs = new HashMap<>();
    /**
     * Set only after a successful registration, so the callbacks are added once however many
     * contexts call getInstance.
     */
    private static boolean sCallbacksRegistered;


    private Handler mhandler = new Handler();
    private TextView textView;
    private String mErrorText;
    private final View contentView;
    /**
     * Assigned from sDialogs by each show and dismiss method; the timeout runnable and the
     * back-key listener act on it.
     */
    private CihiDialog mCihiDialog;

    /**
     * Fires only if the dialog is still showing when the delay expires, toasting mErrorText or,
     * when none was set, R.string.error_load_data.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mCihiDialog != null && mCihiDialog.isShowing()) {
                mCihiDialog.dismiss();

                if (mErrorText != null) {
                    ToastUtil.show(mErrorText);
                } else {
                    ToastUtil.show(CihiApp.getInstance().getString(R.string.error_load_data));
                }

            }
        }
    };

    private CihiDialog(Context context, int theme) {
        super(context, theme);
        // Inflated here rather than in onCreate so setContent can fill textView before the first
        // show.
        contentView = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
        textView = (TextView) contentView.findViewById(R.id.text);
    }

    private CihiDialog(Context context) {
        this(context, R.style.Common_Dialog);
    }

    /**
     * Reuses the mapped dialog for this context or creates one; the put then just rewrites an
     * existing entry with the same dialog.
     */
    public static CihiDialog getInstance(Context context) {
        CihiDialog dialog = sDialogs.get(context);
        if (dialog == null) {
            dialog = new CihiDialog(context);
        }
        registerCallbacks(context);
        sDialogs.put(context,dialog);
        return dialog;
    }

    private static void registerCallbacks(Context context) {
        Context app = context.getApplicationContext();
        // If the application context is not an Application the flag stays false, so a later call
        // tries again.
        if (sCallbacksRegistered || !(app instanceof Application)) {
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dismissed here, because a later dismissCihiDialog(activity) no longer finds it.
                CihiDialog dialog = sDialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        sCallbacksRegistered = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setScreenBrightness();
        // Back and outside touches cannot cancel it; the key listener below still dismisses on
        // back.
        setCancelable(false);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView imageView = (ImageView) findViewById(R.id.login_img);

                // Pivot at the centre using integer halves, e.g. a width of 81 gives 40.
                imageView.setPivotX(imageView.getWidth() / 2);
                imageView.setPivotY(imageView.getHeight() / 2);

                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(imageView, "rotation",
                        0, 359);
                mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
                mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mObjectAnimator.setInterpolator(new LinearInterpolator());
                mObjectAnimator.setDuration(1000);
                mObjectAnimator.start();
            }
        });

        mCihiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on key-down dismisses and cancels the timeout so no late toast appears;
                // returning false passes the event on, which cancels nothing here.
                if (keyCode == event.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mCihiDialog != null && mCihiDialog.isShowing()) {
                        mCihiDialog.dismiss();
                        mhandler.removeCallbacks(runnable);
                    }
                }
                return false;
            }
        });


    }


    private void setScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount 0 leaves the content behind the dialog undimmed.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
    }

    public void showCihiDialog(Context context) {

        // With no network only a toast appears; otherwise nothing happens if getInstance was never
        // called for this context or its dialog is already showing, so no second timeout is
        // posted.
        if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
            ToastUtil.showToast(CihiApp.getInstance(), CihiApp.getInstance().getResources().getString(R.string.no_net_host), Toast.LENGTH_SHORT);
        } else {
            mCihiDialog = sDialogs.get(context);
            if (mCihiDialog != null && !mCihiDialog.isShowing()) {
                mCihiDialog.show();
                mhandler.postDelayed(runnable, 15000);//15秒后dismiss dialog
            }
        }
    }

    /**
     * 显示dialog，loadingTime毫秒后自动dismiss
     */
    public void show(Context context, int loadingTime) {
        // Like showCihiDialog without the network check, with a caller-chosen delay: loadingTime
        // 5000 closes and toasts after five seconds if still showing.
        mCihiDialog = sDialogs.get(context);
        if (mCihiDialog != null && !mCihiDialog.isShowing()) {
            mCihiDialog.show();
            mhandler.postDelayed(runnable, loadingTime);
        }
    }


    public void showLongDialog(Context context) {
        if (!NetUtil.isHaveNetConnected(CihiApp.getInstance())) {
            ToastUtil.showToast(CihiApp.getInstance(), CihiApp.getInstance().getResources().getString(R.string.no_net_host), Toast.LENGTH_SHORT);
        } else {
            mCihiDialog = sDialogs.get(context);
            if (mCihiDialog != null && !mCihiDialog.isShowing()) {
                mCihiDialog.setCancelable(false);//此dialog不需要监听回退键
                mCihiDialog.show();
                mhandler.postDelayed(runnable, 180000);//180秒后dismiss dialog
            }
        }
    }

    public void dismissCihiDialog(Context context) {
        mCihiDialog = sDialogs.get(context);
        if (mCihiDialog != null && mCihiDialog.isShowing()) {
            mCihiDialog.dismiss();
            mhandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void dismiss() {
        // Every close path, including the timeout, back key and lifecycle callback, ends here, so
        // setContent text lasts for one showing.
        super.dismiss();

        restoreText();
    }

    public void setContent(String text) {
        // Null or empty text leaves textView as it is, hidden after any earlier dismiss.
        if(!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void restoreText() {
        textView.setText(null);
        textView.setVisibility(View.GONE);
    }

    /**
     * 设置加载超时时要弹出显示的文字
     */
    public CihiDialog setErrorText(String errorText) {
        // Never reset, so it applies to every later timeout of this dialog; returning this allows
        // chaining before a show call.
        mErrorText = errorText;
        return this;
    }
}
