/*
 * Second step of the picker. It shows a three-column grid of paths chosen by the PhotoSelectWay in
 * the Intent and lets the user tick them through ImageGridApter. initView must run before
 * initData, because it reads the extras that initData uses to pick the source and the selection
 * limit. Confirming posts a SelectImageEvent with the shared ImageSelectUrl list on EventBus and
 * ends the screen. Back only finishes, so the selection stays in place.
 */
package com.cynorio.util.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.cynorio.R;
import com.cynorio.event.SelectImageEvent;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 *
 */
@ContentView(R.layout.photo_gridview_main)
public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {
    private final static int MAX_NORMAL_SELECT_NUM = 6;
    @ViewInject(R.id.topNavigationBar)
    TopNavigationBar topBar;

    @ViewInject(R.id.lv_photo_folder)
    RecyclerView recyclerView;

    private ImageSelectBuild build;

    private ImageGridApter adapter;

    private String folder;
    private String fileName;

    /**
     * Overwritten in initView from the "way" extra.
     */
    private PhotoSelectWay way = PhotoSelectWay.NORMAL;

    /**
     * 开启图片选择界面
     *
     * @param activity
     * @param way
     * @param folder
     * @param fileName
     * @param build
     */
    public static void startPhotoSelectGridActivity(Activity activity, PhotoSelectWay way, String folder, String fileName, ImageSelectBuild build) {
        // These extra keys must match the ones read in initView. PhotoSelectWay is an enum, so it
        // travels as a Serializable.
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("fileName", fileName);
        intent.putExtra("way",way);
        intent.putExtra("build", build);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        folder = getIntent().getStringExtra("folder");
        fileName = getIntent().getStringExtra("fileName");
        build = getIntent().getParcelableExtra("build");
        way = (PhotoSelectWay) getIntent().getSerializableExtra("way");

        topBar.getLeftButton().setOnClickListener(this);
        topBar.getRightButton().setOnClickListener(this);
        // An empty folder name leaves the bar's existing title unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            topBar.setTitleText(fileName);
        }

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void initData() {
        List<String> arrlist = new ArrayList<>();
        // NORMAL lists the files of the given folder, RECENTLY asks ImageUtil for recent photos,
        // and VIDEO asks it for local videos. The folder path is used only in the NORMAL case.
        switch (way) {
            case NORMAL:
                arrlist = ImageUtil.getUrlsByFolder(folder);
                break;
            case RECENTLY:
                arrlist = ImageUtil.getNearPhotos(this);
                break;
            case VIDEO:
                arrlist = ImageUtil.getLocalVideo(this);
                break;
            default:
                break;
        }

        // The cap comes from the build forwarded by FolderListActivity, so it is 6 unless the
        // caller set another value.
        adapter = new ImageGridApter(this, arrlist, build.getMaxSelectNum());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.btnTopBarRight:
                // Disabling the button keeps a second tap from posting the event again before the
                // screen ends.
                topBar.getRightButton().setClickable(false);
                // Subscribers such as FolderListActivity.selected receive the paths picked across
                // every folder visited, because all grids share one ImageSelectUrl list.
                EventBus.getDefault().post(new SelectImageEvent().setUrls(ImageSelectUrl.getInstance().getSelectUrls()));
                superFinish();
                break;
            case R.id.leftButton:
                // Going back keeps the selection, so the folder list and other folders still show
                // it.
                finish();
                break;
        }
    }

}
