/*
 * Reacts to a NIM SDK login status: when the SDK will not log in again on its own, it shows the
 * matching IMStatusCode text and logs out, and on LOGINED it marks the app logged in.
 */
package com.im.manager;

import android.widget.Toast;

import com.cynorio.globalstate.CihiLoginState;
import com.cynorio.util.CihiApp;
import com.cynorio.util.Log;
import com.im.statecode.IMStatusCode;
import com.netease.nimlib.sdk.StatusCode;

public class StatusCodeManager {
    public void parse(StatusCode statusCode) {
        // Indexes IMStatusCode by the SDK's value, so both enums must keep the same order; a value
        // outside the array throws.
        IMStatusCode imStatusCode = IMStatusCode.values()[statusCode.getValue()];
        Log.d("yyt", "statusCode == " + imStatusCode.getContent());

        if (statusCode.wontAutoLogin()) {
            String content = imStatusCode.getContent();
            Toast.makeText(CihiApp.getInstance(), content, Toast.LENGTH_LONG).show();
            CihiLoginState.getInstance().out();
        }
        if (statusCode == StatusCode.LOGINED) {
            CihiLoginState.getInstance().loginCihi();
        }
    }
}
