/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The context-based
 * methods find the focused view by unwrapping the context down to its Activity; the view-based
 * methods act on the view and its window directly. A null context or view, or a missing manager,
 * makes every method do nothing or return false.
 */
package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class IMEUtil {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static View focusOf(Context context) {
        // Peels off wrappers such as a themed context until an Activity is reached; a context with
        // no Activity under it yields null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
    }

    /**
     * Hides the keyboard of the focused view of the activity behind context; nothing happens when
     * no view there has the focus.
     */
    public static void closeIME(Context context) {
        View focus = context == null ? null : focusOf(context);
        if (focus != null) {
            hideIME(focus);
        }
    }

    /**
     * Shows the keyboard for the focused view of the activity behind context, or forces it open
     * when no view has the focus yet.
     */
    public static void showIME(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = imm(context);
        if (imm == null) {
            return;
        }
        View focus = focusOf(context);
        if (focus != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
        } else {
            // With no focused view to attach to, the keyboard is toggled on for the window
            // instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /** 软键盘是否打开 */
    public static boolean isActiveState(Context context) {
        InputMethodManager imm = context == null ? null : imm(context);
        // Returns the manager's isActive(); false when the context or the manager is missing.
        return imm != null && imm.isActive();
    }

    public static void hideIME(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            // Hiding goes by the view's window token, so any view attached to that window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 强制隐藏输入法 */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 让 view 获得焦点并弹出输入法 */
    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable and given focus first, because showSoftInput serves the
        // focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline, unlike the SHOW_FORCED that
            // showIME uses.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
