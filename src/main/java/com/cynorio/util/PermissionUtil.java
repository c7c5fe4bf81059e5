/*
 * Wraps the support-library runtime permission calls. checkPermission compares ContextCompat's
 * result with PERMISSION_GRANTED. requestPermission asks for any number of permissions under
 * request code 200, and the answer returns through the activity's onRequestPermissionsResult.
 */
package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 申请权限的工具类
 */
public class PermissionUtil {

    /**
     * 申请权限requestCode
     */
    public static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * 检查权限
     * @return 是否有权限 true代表有权限 false代表没有权限
     */
    public static boolean checkPermission(Context context, String permission){
        //第二个参数是需要检查的权限
        if (ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED){ //表示该权限没有被授权

            // Any result other than granted, that is denied, gives false.
            return false;

        }else {  //表示已经得到授权

            return true;
        }
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Activity context, String... permission){

        //第二个参数是一个字符串数组，里面是你需要申请的权限  可以设置申请多个权限
        //最后一个参数是标志你这次申请的权限，该常量在onRequestPermissionsResult中使用到
        ActivityCompat.requestPermissions(context, permission, PERMISSION_REQUEST_CODE);
    }

}
