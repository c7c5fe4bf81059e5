/*
 * Shows the local media folders as the first step of the picker. Folder data arrives
 * asynchronously: ImageUtil.loadLocalFolderContainsImage receives this activity's Handler and the
 * MSG_PHOTO code, and handleMessage copies a delivered collection of ImageFolderBean into the list
 * behind ImageFolderAdapter. Tapping a row opens ImageSelectActivity for that folder with the same
 * ImageSelectBuild. A SelectImageEvent received on the main thread ends this screen too. The
 * shared ImageSelectUrl selection is cleared when the picker is started and again when the views
 * are set up.
 */
package com.cynorio.util.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 文件夹选择界面
 *
 */
@ContentView(R.layout.photo_folder_main)
public class FolderListActivity extends BaseActivity implements Handler.Callback, OnRecyclerViewClickListener, View.OnClickListener {

    /**
     * The loader is given this message code and handleMessage matches on it, so both must use the
     * same value.
     */
    public final int MSG_PHOTO = 10;

    private ImageSelectBuild build;

    @ViewInject(R.id.topNavigationBar)
    private TopNavigationBar topbar;

    @ViewInject(R.id.lv_photo_folder)
    private RecyclerView mRecyclerView;

    private Handler mHandler;

    private ArrayList<ImageFolderBean> mImageFolderList;

    private ImageFolderAdapter mFloderAdapter;

    public static void startFolderListActivity(Activity activity, ImageSelectBuild build) {
        // ImageSelectUrl is a process-wide singleton, so starting the picker drops any selection
        // left from an earlier run.
        ImageSelectUrl.getInstance().clear();
        Intent intent = new Intent(activity, FolderListActivity.class);
        intent.putExtra("build", build);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(this);
        mImageFolderList = new ArrayList<>();
        // The options travel as a Parcelable extra under the key "build", which
        // ImageSelectActivity also reads and forwards.
        build = getIntent().getParcelableExtra("build");
        ViewUtils.inject(this);
        initView();
        // Messages sent to mHandler are dispatched by the main looper only after onCreate returns,
        // so handleMessage can use mFloderAdapter even though the adapter is created below.
        ImageUtil.loadLocalFolderContainsImage(this, mHandler, MSG_PHOTO,build);
        mFloderAdapter = new ImageFolderAdapter(this, mImageFolderList);
        mRecyclerView.setAdapter(mFloderAdapter);
        mFloderAdapter.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        topbar.getLeftButton().setOnClickListener(this);
        topbar.getRightButton().setOnClickListener(this);
        ImageSelectUrl.getInstance().clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PHOTO:
                mImageFolderList.clear();
                // The cast is unchecked, so msg.obj must hold ImageFolderBean items. The clear
                // above makes a repeated delivery replace the rows instead of appending to them.
                mImageFolderList.addAll((Collection<ImageFolderBean>)msg.obj);
                mFloderAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that method does nothing.
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        File file = new File(mImageFolderList.get(position).path);
        PhotoSelectWay way  = PhotoSelectWay.NORMAL;
        // The folder name picks the grid's source. 最近照片 (recent photos) selects RECENTLY, 本地视频
        // (local video) selects VIDEO, and any other name lists that folder's own files.
        if (TextUtils.equals("最近照片",mImageFolderList.get(position).fileName)){
            way = PhotoSelectWay.RECENTLY;
        }else if (TextUtils.equals("本地视频",mImageFolderList.get(position).fileName)) {
            way = PhotoSelectWay.VIDEO;
        }
        // A bean's path names a file inside the folder, so its parent directory is passed as the
        // folder. For example, the path /a/b/c.jpg sends /a/b.
        ImageSelectActivity.startPhotoSelectGridActivity(this, way, file.getParentFile().getAbsolutePath(), mImageFolderList.get(position).fileName, build);

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right and left top-bar buttons both just close this screen.
            case R.id.btnTopBarRight:
            case R.id.leftButton:
                finish();
                break;
        }
    }

    /**
     * Receives the SelectImageEvent that ImageSelectActivity posts on confirm and calls
     * superFinish here as well.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void selected(SelectImageEvent event){
        superFinish();
    }
}
