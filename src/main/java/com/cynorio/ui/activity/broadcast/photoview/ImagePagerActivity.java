/*
 * Shows a full-screen, swipeable pager of images described by the ImageDetailParams in the
 * launching intent, with a "current/total" indicator. onCreate reads the params first, then builds
 * the pager, so initView depends on params already being set. The adapter creates one
 * ImageScaleDetailFragment per URL in params.getUrls(). Only the first fragment it creates gets
 * the entry size used for the transition-in animation. The starting page comes from the saved
 * state if there is one, otherwise from the params index.
 */
package com.cynorio.ui.activity.broadcast.photoview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览ViewPager Activity
 */
public class ImagePagerActivity extends BaseActivity {

    private static final String STATE_POSITION = "STATE_POSITION";

    private CIHIViewPager pager;
    private TextView indicator;
    private List<String> images = new ArrayList<>();

    private ImageDetailParams params;

    /**
     * The params travel as a Parcelable extra under "params", and initDataBeforeView reads them
     * back from the same key.
     */
    public static Intent createIntent(Context context, ImageDetailParams params) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        initDataBeforeView();
        initView(savedInstanceState);
    }

    public void initDataBeforeView() {
        params = getIntent().getParcelableExtra("params");
        if (params == null) {
            return;
        }
        String msgid = getIntent().getStringExtra("msgid");
        List<String> ids = getIntent().getStringArrayListExtra("msgids");

        // An index of -1 means the start page is chosen by message id: the position of msgid in
        // msgids becomes the index. For example, ids [a, b, c] with msgid b gives 1. If msgid
        // appears twice, the later position wins; if it is absent, the index stays -1.
        if (params.getImageIndex() == -1) {
            for (String id : ids) {
                images.add(id);
                if (id.equals(msgid)) {
                    params.setImageIndex(images.size() - 1);
                }
            }
        }

    }

    public void initView(Bundle savedInstanceState) {
        pager = (CIHIViewPager) findViewById(R.id.cihipager);
        indicator = (TextView) findViewById(R.id.pagerindex);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so 1 is added for display: page 0 of 5 formats as 1 and 5.
                String text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        CIHIPagerAdapter pagerAdapter = new CIHIPagerAdapter(getSupportFragmentManager(), params.getUrls());
        pager.setAdapter(pagerAdapter);

        // After a recreation, the saved position replaces the intent's index, so this must run
        // before setCurrentItem.
        if (savedInstanceState != null) {
            params.setImageIndex(savedInstanceState.getInt(STATE_POSITION));
        }

        pager.setCurrentItem(params.getImageIndex());

        // The initial indicator text is written only when there is more than one page; swipes
        // update it through onPageSelected.
        if (pager.getAdapter().getCount() > 1) {
            indicator.setText(getString(R.string.viewpager_indicator, params.getImageIndex() + 1, pager.getAdapter().getCount()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        // Called after finish() with zeros to suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    private class CIHIPagerAdapter extends FragmentStatePagerAdapter {

        public List<String> fileList;
        /**
         * Cleared by the first getItem call, so only that first fragment receives the size for the
         * transition-in animation; later ones get null.
         */
        public boolean isFirstOne = true;

        public CIHIPagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Transformer.SizeF sizeF = null;
            if (isFirstOne) {
                sizeF = params.getSizeF();
                isFirstOne = false;
            }
            // Each fragment gets the whole URL list as well as its own URL, because the fragment
            // uses the list size to choose a thumbnail size.
            return ImageScaleDetailFragment.newInstance(new ImageDetailParams().setUrls(params.getUrls()).setUrl(fileList.get(position)).setImageFromType(params.getImageFromType()).setSizeF(sizeF));
        }
    }
}
