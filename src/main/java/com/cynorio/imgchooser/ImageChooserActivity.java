/*
 * Lets the user pick images, and optionally videos, from device storage, then passes the choice on
 * either through shared ChoosedBitmap lists or through a result Intent, depending on the mode sent
 * by the caller. onCreate reads the extras and calls getImages, which queries MediaStore on a
 * background thread to build one ImageFloder per folder and find the folder with the most matching
 * files. The Handler then runs on the main thread to dismiss the progress dialog, fill the grid
 * and build the folder popup. Picking a folder calls selected, which rebuilds the adapter for that
 * directory, and the confirm button copies the selection out and closes.
 */
package com.cynorio.imgchooser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ImageChooserActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected {
    private int mScreenHeight;
    private GridView mGridView;
    private List<String> mImgs;
    private ChooseImgAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Largest per-folder match count seen during the scan; together with mImgDir it tracks the
     * busiest folder.
     */
    private int mPicsSize;
    /**
     * Directory whose files fill the grid; it stays null when the scan finds no folder with
     * matching files.
     */
    private File mImgDir;
    private List<ImageFloder> mImageFloders = new ArrayList<>();
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Paths from the "urls" extra, preselected in every adapter this activity builds.
     */
    private ArrayList<String> urls;
    private TopNavigationBar topBar;
    private int chooseMode;
    private boolean isReplace;
    private int albumCount;

    /**
     * Keeps each folder from being processed twice during the scan; it is set to null once the
     * scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<>();
    /**
     * Sum of matching files across all scanned folders.
     */
    int totalCount = 0;
    /**
     * Path of the first cursor row; the query sorts by _ID descending, so its folder is shown
     * first instead of the busiest one.
     */
    String firstImage = null;
    /**
     * Makes the firstImage folder override apply only on the first fill, so later folder picks are
     * kept.
     */
    boolean isFirst = true;
    boolean displayVideo = false;

    /**
     * Created on the main thread during construction, so handleMessage runs there; the message
     * code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            // The grid is filled before the popup is built; until the popup exists, taps on the
            // top bar do nothing.
            data2View();
            initListDirPopupWindow();
        }
    };

    private void data2View() {
        // mImgDir is null here only when no folder had matching files.
        if (mImgDir == null) {
            ToastUtil.showToast(getApplicationContext(), "暂无照片", Toast.LENGTH_SHORT);
            return;
        }
        filterImageFillAdapter();
    }

    private void initListDirPopupWindow() {
        // Full width and 70% of the screen height; for example, a 1920-pixel-tall screen gives
        // 1344 pixels.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
        // Restores the full window opacity that the top bar tap dims to 0.7.
        mListImageDirPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgchooser);
        urls = getIntent().getStringArrayListExtra("urls");
        // The mode comes from the "voiceText" extra; the default 0 falls into the else branches,
        // which use the six-item filePaths list.
        chooseMode = getIntent().getIntExtra("voiceText", 0);
        displayVideo = getIntent().getBooleanExtra("displayVideo", false);
        isReplace = getIntent().getBooleanExtra("replace", false);
        albumCount = getIntent().getIntExtra("albumCount", 0);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mGridView = (GridView) findViewById(R.id.id_gridView);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getRightButton().setBackgroundResource(0);
        topBar.getArrow().setImageResource(R.drawable.near_topmenu_pull);
        topBar.getArrow().setVisibility(View.VISIBLE);
        topBar.getLeftButton().setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        });
        // Copies the adapter's selection, then per mode appends to a shared list up to 12, 9 or 6
        // entries, or returns a single path.
        topBar.getRightButton().setOnClickListener(view -> {
            List<String> strings = new ArrayList<String>();
            if (mAdapter != null) {
                strings.addAll(mAdapter.getPicList());
            }
            if (chooseMode == 3) {
                if (ChoosedBitmap.myPhotosActbool) {
                    ChoosedBitmap.myPhotosActbool = false;
                }
                // Items beyond the cap are dropped without notice; for example, with 10 stored
                // paths and 4 selected, only the first 2 are added.
                for (int i = 0; i < strings.size(); i++) {
                    if (ChoosedBitmap.myPhotosImgPaths.size() < 12) {
                        ChoosedBitmap.myPhotosImgPaths.add(strings.get(i));
                    }
                }
            } else if (chooseMode == 4) {
                //发送图片
                if (ChoosedBitmap.sendPhotosActbool) {
                    ChoosedBitmap.sendPhotosActbool = false;
                }
                for (int i = 0; i < strings.size(); i++) {
                    if (ChoosedBitmap.sendPhotosImgPaths.size() < 9) {
                        ChoosedBitmap.sendPhotosImgPaths.add(strings.get(i));
                    }
                }
                // Mode 4 returns RESULT_OK with an empty Intent; modes 3 and the default branch
                // set no result here.
                setResult(Activity.RESULT_OK, new Intent());
            } else if (chooseMode == 5) {
                Intent intent = new Intent();
                // Mode 5 returns only the first selected path as "path"; with nothing selected it
                // returns RESULT_OK without that extra.
                if (!ArrayUtils.isEmpty(strings)) {
                    Log.d("yyt", "path == " + strings.get(0));
                    intent.putExtra("path", strings.get(0));
                }
                setResult(Activity.RESULT_OK, intent);
            } else {
                if (ChoosedBitmap.actbool) {
                    ChoosedBitmap.actbool = false;
                }
                for (int i = 0; i < strings.size(); i++) {
                    if (ChoosedBitmap.filePaths.size() < 6) {
                        ChoosedBitmap.filePaths.add(strings.get(i));
                    }
                }
            }

            // Runs after every confirm, whatever the mode, and replaces the shared list with a new
            // one that holds only paths whose files still exist.
            if (!ArrayUtils.isEmpty(ChoosedBitmap.myPhotosImgPaths)) {
                List<String> paths = new ArrayList<>();
                for (String str : ChoosedBitmap.myPhotosImgPaths) {
                    File file = new File(str);
                    if (file.exists()) {
                        paths.add(str);
                    }
                }
                ChoosedBitmap.myPhotosImgPaths = paths;
            }

            if (!ArrayUtils.isEmpty(ChoosedBitmap.filePaths)) {
                List<String> filePaths = new ArrayList<>();
                for (String str : ChoosedBitmap.filePaths) {
                    File file = new File(str);
                    if (file.exists()) {
                        filePaths.add(str);
                    }
                }
                ChoosedBitmap.filePaths = filePaths;
            }
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        });
        getImages();

        topBar.setOnClickListener(view -> {
            if (mListImageDirPopupWindow == null) {
                return;
            }
            // Dims the window to 0.7 alpha while the popup shows; the popup's dismiss listener
            // restores it.
            mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
            mListImageDirPopupWindow.showAsDropDown(view, 0, 0);
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = .7f;
            getWindow().setAttributes(lp);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit animation as the left button and sets no
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getImages() {
        // Without mounted external storage no dialog is shown and no message is sent, so the grid
        // stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(this, null, R.string.nosdcard);
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, "图片载入中...");
        new Thread(() -> {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            // Only media rows of at least 30720 bytes are returned.
            String selection = MediaStore.Images.Media.SIZE + ">=30720";   //大于30KB
            Cursor mCursor = mContentResolver.query(mImageUri, null, selection, null,
                    MediaStore.Images.Media._ID + " DESC");
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Log.d("yyt", "path-path == " + path);
                if (firstImage == null) {
                    firstImage = path;
                }
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) continue;
                String dirPath = parentFile.getAbsolutePath();
                // Each folder is handled once, from its first row in cursor order, and that row's
                // path becomes the folder cover.
                if (mDirPaths.contains(dirPath)) {
                    continue;
                }
                mDirPaths.add(dirPath);
                ImageFloder imageFloder = new ImageFloder();
                imageFloder.setDir(dirPath);
                imageFloder.setFirstImagePath(path);
                int picSize = 0;
                if (parentFile != null) {
                    try {
                        // Counts files larger than 30720 bytes with an image extension, or a
                        // .mp4/.MP4 name when displayVideo is set; if list returns null, the
                        // resulting exception is caught and picSize stays 0.
                        picSize = parentFile.list((dir, filename) -> {
                            if (new File(dir, filename).length() <= 30720) {
                                return false;
                            }
                            if (filename.endsWith(".jpg") || filename.endsWith(".png") ||
                                    filename.endsWith(".jpeg") || filename.endsWith(".bmp")) {
                                return true;
                            }
                            return displayVideo && (filename.endsWith(".mp4") || filename.endsWith(".MP4"));
                        }).length;
                        totalCount += picSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Folders with no matching files are neither listed in the popup nor chosen as
                // mImgDir.
                if (picSize == 0) {
                    continue;
                }
                imageFloder.setCount(picSize);
                mImageFloders.add(imageFloder);
                // A strict comparison keeps the earlier folder on ties; for example, with folders
                // of 5, 8 and 8 files, the second one wins.
                if (picSize > mPicsSize) {
                    mPicsSize = picSize;
                    mImgDir = parentFile;
                }
            }
            mCursor.close();
            mDirPaths = null;
            // Hands control back to the main thread once the folder list and mImgDir are final.
            mHandler.sendEmptyMessage(0x110);
        }).start();
    }

    @Override
    public void selected(ImageFloder floder) {
        // Switching folders builds a new adapter, so selections made in the previous folder are
        // dropped; only the "urls" paths are preselected again.
        mImgDir = new File(floder.getDir());
        filterImageFillAdapter();
        topBar.getTitleTextView().setText(floder.getName());
        mListImageDirPopupWindow.dismiss();
    }

    private void filterImageFillAdapter() {
        if (isFirst && !TextUtils.isEmpty(firstImage)) {
            isFirst = false;
            mImgDir = new File(firstImage).getParentFile();
        }
        // Uses the same size and extension filter as the scan, so grid contents match the folder
        // counts.
        File[] files = mImgDir.listFiles((dir, filename) -> {
            if (new File(dir, filename).length() <= 30720) {
                return false;
            }
            if (filename.endsWith(".jpg") || filename.endsWith(".png") ||
                    filename.endsWith(".jpeg") || filename.endsWith(".bmp")) {
                return true;
            }
            return displayVideo && (filename.endsWith(".mp4") || filename.endsWith(".MP4"));
        });
        // A null listFiles result becomes an empty list instead of failing in the sort.
        List<File> fileList = Arrays.asList(files != null ? files : new File[0]);
        // Sorts newest first by modification time; for example, times 100, 300, 200 come out as
        // 300, 200, 100.
        Collections.sort(fileList, (o1, o2) -> {
            if (o1.lastModified() < o2.lastModified()) return 1;
            else if (o1.lastModified() == o2.lastModified()) return 0;
            else return -1;
        });
        // Reuses the existing list when it has entries and creates a new one otherwise; the
        // adapter below receives this list.
        if (ArrayUtils.isEmpty(mImgs)) {
            mImgs = new ArrayList<>();
        } else {
            mImgs.clear();
        }
        for (File file : fileList) {
            mImgs.add(file.getName());
        }
        mAdapter = new ChooseImgAdapter(getApplicationContext(), mImgs, R.layout.grid_item_choose,
                mImgDir.getAbsolutePath(), chooseMode, isReplace, albumCount);
        // Adds the "urls" paths to each new adapter, so they stay preselected across folder
        // switches.
        if (!ArrayUtils.isEmpty(urls)) {
            mAdapter.addPicList(urls);
        }
        mGridView.setAdapter(mAdapter);

    }
}
