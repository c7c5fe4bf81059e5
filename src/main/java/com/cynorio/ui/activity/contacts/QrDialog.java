/*
 * Builds a dialog with the logged-in user's avatar, name, ID line and a QR code encoding the user
 * name. Everything is loaded and laid out once in the constructor; show() only displays it. The
 * user name comes from Api, and the other profile fields come from the Bundle DatabaseUtil returns
 * for that name.
 */
package com.cynorio.ui.activity.contacts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.protocol.Api;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

public class QrDialog {
    private Context context;
    private Dialog dialog;
    private SimpleDraweeView mineHead;
    private TextView mineName;
    private TextView mineHino;
    private ImageView mineQr;
    private Bundle ownerBundle;

    public QrDialog(Context context) {
        this.context = context;
        initDialog();
    }

    public void show() {
        // dialog is set in initDialog, which the constructor runs before show() can be called.
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initDialog() {
        ownerBundle=DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.qr_layout, null);
        mineHead=(SimpleDraweeView)view.findViewById(R.id.mine_head);
        mineName=(TextView)view.findViewById(R.id.mine_name);
        mineHino=(TextView)view.findViewById(R.id.mine_hino);
        mineQr=(ImageView)view.findViewById(R.id.mine_qr);
        ImageLoaderHelper.displayImage(ownerBundle.getString("inithead"),mineHead);
        // Defaults to "" when the stored info has no username; setTextKeepEmoji keeps emoji in the
        // name.
        FaceConvertUtil.setTextKeepEmoji(mineName,ownerBundle.getString("username",""));
        mineHino.setText("嗨号:"+Api.getInstance().getUserName());
        try {
            // A 300 dp square QR code whose content is the user name; if encoding throws, the
            // image stays empty and the dialog still opens.
            Bitmap bitmap=EncodingUtils.createQRCode(Api.getInstance().getUserName(), DisplayUtil.dip2px(300),  DisplayUtil.dip2px(300), null);
            mineQr.setImageBitmap(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
        dialog.setContentView(view);
        // The dialog closes on back press or on a touch outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
