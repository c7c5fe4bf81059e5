/*
 * Shows a non-cancelable dialog with a bitmap and a close icon, both handled by one click
 * listener. Tapping the image calls onClick and leaves the dialog open, while tapping close calls
 * onCancel and then dismisses. The constructor only builds the dialog; show must be called to
 * display it.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;

public class ThemeDialog {

    private Context context;
    private Dialog dialog;

    private Bitmap bitmap;

    private ImageView mImg_theme;
    private ImageView mImg_close;

    private DialogListener listener;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a null listener, taps on either image do nothing, including the close icon.
            if (listener == null)
                return;
            // Any view other than the theme image counts as the close icon.
            if (R.id.img_theme == v.getId())
                listener.onClick();
            else {
                listener.onCancel();
                dialog.dismiss();
            }

        }
    };


    public ThemeDialog(Context context, DialogListener listener, Bitmap bitmap) {
        this.context = context;
        this.listener = listener;
        this.bitmap = bitmap;
        init();
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private void init() {
        dialog = new Dialog(context, R.style.ThemeDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_theme_dialog, null);
        mImg_theme = (ImageView) view.findViewById(R.id.img_theme);
        mImg_close = (ImageView) view.findViewById(R.id.img_close);
        // A null bitmap leaves whatever image the layout defines.
        if (null != bitmap) {
            mImg_theme.setImageBitmap(bitmap);
        }
        dialog.setContentView(view);
        dialog.setCancelable(false);

        mImg_theme.setOnClickListener(onClickListener);
        mImg_close.setOnClickListener(onClickListener);
    }


    public interface DialogListener {

        void onClick();

        void onCancel();
    }
}
