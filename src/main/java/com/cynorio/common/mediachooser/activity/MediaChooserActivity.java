/*
 * Lets the user pick videos or images from the device's media store. onCreate builds the top bar
 * and then places one fragment in R.id.content, chosen by intent extras or by the
 * MediaChooserConstants flags. Tapping the title toggles a popup of buckets, and choosing a bucket
 * re-queries the shown video fragment. The right button reads the shown fragment's selection,
 * sends it in a local broadcast, sets RESULT_OK and finishes; the left button only finishes. Each
 * handler treats the first fragment in the fragment manager's list as the one on screen.
 */
package com.cynorio.common.mediachooser.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.mediachooser.MediaChooserConstants;
import com.cynorio.common.mediachooser.MediaChooserPopupWindow;
import com.cynorio.common.mediachooser.MediaObject;
import com.cynorio.common.mediachooser.adapter.BucketAdapter;
import com.cynorio.common.mediachooser.fragment.ImageFragment;
import com.cynorio.common.mediachooser.fragment.VideoFragment;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaChooserActivity extends FragmentActivity implements ImageFragment.OnImageSelectedListener, VideoFragment
    .OnVideoSelectedListener
{

  private TopNavigationBar topBar;
  private Button           topLeftButton;
  private Button           topRightButton;
  private CheckedTextView  ctvTitle;

  private MediaChooserPopupWindow chooserPopupWindow;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before any content is set, so this precedes
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_chooser);

    // initView must run first because initData uses topRightButton and ctvTitle, which are null
    // until initView assigns them.
    initView();
    initData();
  }

  /**
   * 默认显示videoFragment, 不显示视频时显示imageFragment
   */
  private void initData()
  {
    // When isFromBucket is true, the image extra picks the fragment type and name picks the
    // bucket; otherwise the constants decide, and video wins over image.
    if ((getIntent() != null) && getIntent().getBooleanExtra("isFromBucket", false))
    {
      // 返回选择界面:
      // 如果是图片:
      if (getIntent().getBooleanExtra("image", false))
      {
        initBucket(new ImageFragment(), getIntent().getStringExtra("name"));
      }
      // 如果是视频:
      else
      {
        initBucket(new VideoFragment(), getIntent().getStringExtra("name"));
      }
    }
    else
    {
      // 判断显示的页面, 都不显示则隐藏右上角按钮
      if (MediaChooserConstants.showVideo)
      {
        initBucket(new VideoFragment(), null);
      }
      else if (MediaChooserConstants.showImage)
      {
        initBucket(new ImageFragment(), null);
      }
      else
      {
        // Neither kind is enabled, so no fragment is added and the done button is hidden because
        // it would have nothing to read.
        topRightButton.setVisibility(View.GONE);
      }
    }
  }

  private void initBucket(Fragment fragment, String name)
  {
    // content is both the title and the fragment tag; a null or empty name falls back to the
    // default label.
    String content = TextUtils.isEmpty(name) ? "全部视频" : name;

    // A bucket name is passed to the fragment as its name argument only when non-empty, so the
    // fragment gets no arguments otherwise.
    if (!TextUtils.isEmpty(name))
    {
      Bundle bundle = new Bundle();
      bundle.putString("name", name);
      fragment.setArguments(bundle);
    }
    ctvTitle.setText(content);

    // replace removes whatever fragment was in R.id.content, which keeps a single fragment there
    // for the handlers that read index 0.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, content).commit();
  }

  private void updateBucket(String name)
  {
    ctvTitle.setText(name);
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (!ArrayUtils.isEmpty(fragments))
    {
      // Only a VideoFragment gets a new cursor; for an ImageFragment only the title changes.
      final Fragment fragment = fragments.get(0);

      if (fragment instanceof VideoFragment)
      {
        final VideoFragment videoFragment = (VideoFragment) fragment;
        videoFragment.setAdapter(getVideoBucketCursor(name));
      }
    }
  }

  private Cursor getVideoBucketCursor(String name)
  {
    Cursor mCursor = null;
    try
    {
      // The bucket name is bound through the ? placeholder rather than spliced into the SQL; a
      // null name becomes the literal text "null" through String.valueOf.
      String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
      String[] selectionArgs = {String.valueOf(name)};
      String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
      // 数据源
      mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore
          .Video.Media.DATE_TAKEN + " DESC");
    }
    catch (Exception e)
    {
      // On any failure the trace is printed and null is returned, and that null goes on to
      // setAdapter.
      e.printStackTrace();
    }
    // The cursor is not closed here; it is handed to the fragment's adapter.
    return mCursor;
  }

  private void initView()
  {
    topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

    ctvTitle = (CheckedTextView) findViewById(R.id.ctvTitle);

    // The buttons come from the top bar, and the click listener tells views apart by reference.
    topLeftButton = topBar.getLeftButton();
    topRightButton = topBar.getRightButton();

    topLeftButton.setOnClickListener(clickListener);
    topRightButton.setOnClickListener(clickListener);
    ctvTitle.setOnClickListener(clickListener);
  }

  /**
   * One listener serves all three views and branches on which view was clicked.
   */
  OnClickListener clickListener = new OnClickListener()
  {
    @Override
    public void onClickNonRapid(View v)
    {
      if (v == topRightButton)
      { //点上完成键
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!ArrayUtils.isEmpty(fragments))
        {
          final Fragment fragment = fragments.get(0);

          if (fragment instanceof VideoFragment)
          {
            VideoFragment videoFragment = (VideoFragment) fragment;
            final ArrayList<MediaObject> selectedVideoList = videoFragment.getSelectedVideoList();
            // A null or empty selection shows a toast and keeps the activity open.
            if (selectedVideoList != null && selectedVideoList.size() > 0)
            {
              // 广播通知完成选择
              Intent intent = new Intent();
              // Receivers registered with LocalBroadcastManager for this action get the list under
              // data; the activity result itself carries no data.
              intent.setAction("lNc_videoSelectedAction");
              intent.putParcelableArrayListExtra("data", selectedVideoList);

              LocalBroadcastManager.getInstance(MediaChooserActivity.this).sendBroadcast(intent);
              setResult(RESULT_OK);
              finish();
            }
            else
            {
              ToastUtil.showToast(MediaChooserActivity.this, "请选择视频文件", Toast.LENGTH_SHORT);
            }
          }

          if (fragment instanceof ImageFragment)
          {
            ImageFragment mFragment = (ImageFragment) fragment;
            if (mFragment.getSelectedImageList() != null && mFragment.getSelectedImageList().size() > 0)
            {
              // 广播通知完成选择
              Intent intent = new Intent();
              intent.setAction("lNc_imageSelectedAction");
              intent.putParcelableArrayListExtra("data", mFragment.getSelectedImageList());

              LocalBroadcastManager.getInstance(MediaChooserActivity.this).sendBroadcast(intent);
              setResult(RESULT_OK);
              finish();
            }
            else
            {
              ToastUtil.showToast(MediaChooserActivity.this, "请选择图片", Toast.LENGTH_SHORT);
            }
          }
        }
      }
      else if (v == topLeftButton)
      { //点左上角
        finish();
      }
      else if (v == ctvTitle)
      { //点击title
        // The popup is built once on first tap and reused, so its listeners and animation are set
        // only here.
        if (chooserPopupWindow == null)
        {
          chooserPopupWindow = MediaChooserPopupWindow.create(MediaChooserActivity.this);
          chooserPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
          {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id)
            {
              // The position maps to a bucket name through the adapter's name list, in the same
              // order as its rows.
              BucketAdapter adapter = chooserPopupWindow.getAdapter();
              updateBucket(adapter.getBucketName(position));
              chooserPopupWindow.dismiss();
            }
          });
          chooserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
          {
            @Override
            public void onDismiss()
            {
              // Runs on every dismissal, whether from picking an item, a second title tap or a
              // touch outside, so the title's checked state tracks whether the popup is open.
              ctvTitle.setChecked(false);
            }
          });
          chooserPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
        }

        // A second tap on the title closes the popup instead of reopening it.
        if (chooserPopupWindow.isShowing())
        {
          chooserPopupWindow.dismiss();
        }
        else
        {
          ctvTitle.setChecked(true);
          chooserPopupWindow.showAsDropDown(topBar);
        }
      }
    }
  };

  @Override
  public void finish()
  {
    super.finish();
    // The transition is set after super.finish so that every exit through finish, from either
    // button, uses the same animation.
    overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
  }

  @Override
  public void onImageSelected(ArrayList<MediaObject> selectedImageList)
  {

  }

  @Override
  public void onVideoSelected(ArrayList<MediaObject> videoList)
  {
  }
}
