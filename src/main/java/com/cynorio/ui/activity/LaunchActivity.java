/*
 * Shows a launch image for a configurable number of seconds, then hands off. The cached launch.jpg
 * is used only when the stored image URL and version match those recorded at the previous launch;
 * otherwise the image is loaded from the URL. When the delay ends, it starts downloading the
 * current image, records the URL and version as the last shown, and either starts ActivityMain or
 * just finishes, depending on MessageTask. Tapping the image opens the stored ad URL, if there is
 * one.
 */
package com.cynorio.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.DownIndexPNGTask;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class LaunchActivity extends BaseActivity implements View.OnClickListener {

    int delay_time = 3000;
    private ImageView activityimg;
    private String lastUri = "";
    private String uri = "";
    private String lastVersion = "";
    private String version = "";
    /**
     * Seconds the splash stays up. It is replaced in onCreate by the stored launchTime, so "4"
     * gives a delay of 4000 ms.
     */
    private int showTime = 4;
    private String adurl;
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        activityimg = (ImageView) findViewById(R.id.img);
        adurl = SPUtil.getInstance().getLaunchVal("adurl",null);
        uri = SPUtil.getInstance().getLaunchVal("launchImgUrl", "");

        lastUri = SPUtil.getInstance().getLaunchVal("lastLaunchImgUrl", "");

        version = SPUtil.getInstance().getLaunchVal("launchVersion", "");

        lastVersion = SPUtil.getInstance().getLaunchVal("lastLaunchVersion", "");

        String launchTime = SPUtil.getInstance().getLaunchVal("launchTime", "4");

        // An empty stored value falls back to 4. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        showTime = Integer.parseInt(StringUtil.isEmpty(launchTime) ? "4" : launchTime);

        //判断用户图片是否已下载
        File file = new File(getFilesDir(), "launch.jpg");

        // The cached file is used only if both the URL and the version match the last launch and
        // the file is non-empty. Any change shows the network image instead.
        if(lastVersion.equals(version) && lastUri.equals(uri)  && file.exists() && file.length() > 0){
            //显示本地图片
            if(Build.VERSION.SDK_INT < 16){
                activityimg.setImageBitmap(ImageUtil.getBitmapByFile(file));
            }else{
                activityimg.setBackground(Drawable.createFromPath(getFilesDir().toString() + "/launch.jpg"));
            }
        }else{
            // 显示网络图片
            ImageLoader.getInstance().displayImage(uri, activityimg, mOptions);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, ActivityMain.class);
                try {
                    // The current URL is downloaded after the splash. A new image is therefore
                    // shown from cache only on a later launch, once the last URL and version
                    // recorded below match.
                    DownIndexPNGTask task = new DownIndexPNGTask(uri, getFilesDir().toString(), "launch.jpg");
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SPUtil.getInstance().setLaunchVal("lastLaunchImgUrl", uri);
                SPUtil.getInstance().setLaunchVal("lastLaunchVersion", version);
                // With no unread handler registered on MessageTask, ActivityMain is started before
                // finishing. Otherwise the splash only finishes, with a slide-down exit animation.
                if (MessageTask.getInstance().getUnreadHandler() == null) {
                    superStartActivity(intent);
                    superFinish();
                } else {
                    superFinish();
                    overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
                }
            }

        }, showTime * 1000);

        activityimg.setOnClickListener(this);

    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.img:
                // Does nothing when no ad URL was stored, since adurl defaults to null.
                if (!StringUtil.isEmpty(adurl)) {
                    Uri uri = Uri.parse(adurl);
                    Intent open = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(open);
                }
                break;
        }
    }
}
