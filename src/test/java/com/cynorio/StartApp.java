package com.cynorio;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.cynorio.ui.activity.start.YearFuncActivity;

/**
 * The start command (README: mvn -B test -Pstart), not a test: launches the app from its launcher intent with the
 * backend stand-in up, follows the screens it opens by itself (paging through the guide as a user does), and saves a
 * PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.grantAll();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        Activity screen = AppDriver.launchApp();
        for (int i = 1; screen != null && i <= 8; i++) {
            AppDriver.idle(3000);
            File png = AppDriver.screenshot(screen, new File(dir, i + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("SCREEN " + screen.getClass().getName() + " " + png.getAbsolutePath());
            if (screen instanceof YearFuncActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.verticalViewPager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    AppDriver.idle(300);
                }
            }
            screen = AppDriver.next(10000);
        }
    }
}
