/*
 * Shows four guide images in a vertical pager and leaves 1.5 seconds after the last page is
 * reached. With the "guided" extra the screen just closes. Otherwise it clears the "guide" flag so
 * the splash skips the guide next time. It also sets tourist mode unless "updateFunction" is true,
 * then opens the main screen.
 */
package com.cynorio.ui.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.VerticalViewPager;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;

import java.util.ArrayList;
import java.util.List;

public class YearFuncActivity extends BaseActivity {
    private boolean justGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_func);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The page count comes from this array; the last-page test uses drawables.length - 1,
        // which is index 3 for four images.
        int[] drawables = {R.drawable.function_guide0, R.drawable.function_guide1,
                R.drawable.function_guide2, R.drawable.function_guide3};
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < drawables.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_func, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setBackgroundResource(drawables[i]);
            viewList.add(view);
        }
        VerticalViewPager viewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
        viewPager.setViewList(viewList);
        viewPager.setOnVerticalPageChangeListener(position -> {
            if (position == drawables.length - 1) {//最后一页
                getHandler().postDelayed(() -> {
                    if (justGuide) {
                        finish();
                    } else {
                        // Cleared before leaving, so the splash's check of "guide" routes later
                        // logged-out starts to tourist mode instead.
                        SPUtil.getInstance().setBoolPreferences("guide", false);
                        //如果是做功能更新的，则原有登录模式和原来保持一致
                        if (!getIntent().getBooleanExtra("updateFunction", false)) {
                            UserLoginMode.getInstance().setCurrentMode(UserLoginMode.LoginModeType.TOURIST);
                        }
                        superStartActivity(new Intent(this, ActivityMain.class));
                        superFinish();
                    }
                }, 1500);
            }
        });
        // Read after the listener is installed, which is fine because the lambda reads justGuide
        // only when the delayed task runs.
        justGuide = getIntent().getBooleanExtra("guided", false);
    }
}
