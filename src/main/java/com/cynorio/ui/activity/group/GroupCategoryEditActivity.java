/*
 * Shows the group categories so the user can pick one, and returns the choice to the caller. The
 * presenter sets up the RecyclerView and reloads the types each time the screen resumes. A tapped
 * item comes back through clickCategoryItem, which sends its two strings back as the result.
 */
package com.cynorio.ui.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.cynorio.R;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.ui.activity.group.presenter.GroupCategoryEditPresenter;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CommonUtils;

public class GroupCategoryEditActivity extends BaseActivityCompat<GroupCategoryEditPresenter> implements GroupCategoryEditPresenter.GroupCategoryView {
    private RecyclerView mMainRecyclerView;
    private TopNavigationBar mTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_category);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().getGroupTypes();//每次进入都会更新内容

    }

    @Override
    protected void initView() {
        mMainRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTopbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

    }

    @Override
    public void initData() {
        getPresenter().initMainRecyclerView(mMainRecyclerView);
        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected GroupCategoryEditPresenter onCreatePresenter() {
        return new GroupCategoryEditPresenter(this);
    }

    @Override
    public void clickCategoryItem(Pair<String, String> pair) {

        // A fast second tap is ignored, so the result is not set and finish is not called twice.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent();
            // The pair is packed as a two-element array, first then second, under "first_key",
            // with RESULT_OK.
            intent.putExtra("first_key", new String[]{pair.first, pair.second});
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
