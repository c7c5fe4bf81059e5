/*
 * Robolectric tests of the main tab screen, driven as a user and a second account would drive it.
 * Peer sends messages and custom notifications through the relay under its own IM session, while
 * login, background and reopen play the system's part of the activity lifecycle through
 * Instrumentation. Login goes through the login screen in a fresh process and waits for the main
 * screen. background stops every shown screen of this app, and reopen then delivers a
 * notification's intent to the main screen that is already open. Checks read the shown views,
 * shared preferences and the shadowed notification manager.
 */
package com.cynorio.jobs.mainscreen;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.relay;
import static com.cynorio.AppDriver.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.util.SPUtil;
import com.cynorio.util.NotificationUtil;

/** The main tab screen (tabs, badges, update check, launch image, pop-ups) and notifications from the background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest {

    /** another account's IM session on the relay */
    static final class Peer {
        /**
         * The account's number, sent as the sender of each message.
         */
        final String hino;
        /**
         * Relay session for this account, opened once in the constructor and passed with every
         * relay call.
         */
        final String session;

        Peer(String hino) throws Exception {
            this.hino = hino;
            session = AppDriver.imSession(hino);
        }

        /** a custom notification, as the server pushes it (content: {"type":..,"data":{..}}) */
        void push(String to, JSONObject content) throws Exception {
            // Goes to the recipient's number as a P2P session; content is serialised, so its JSON
            // travels nested inside a string field.
            relay("notify", new JSONObject().put("session", session).put("notification",
                    new JSONObject().put("sessionId", to).put("sessionType", "P2P").put("content", content.toString())));
        }

        void send(String to, String text) throws Exception {
            // A random uuid and the current time give each message its own id and timestamp, even
            // when the text repeats.
            JSONObject msg = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("from", hino)
                    .put("sessionId", to).put("sessionType", "P2P").put("msgType", "text").put("content", text)
                    .put("time", System.currentTimeMillis());
            relay("send", new JSONObject().put("session", session).put("msg", msg));
        }
    }

    /** logs in through the login screen and answers the main screen */
    static ActivityMain login(String hino) throws Exception {
        AppDriver.grantAll();
        // the app was started through its start screen and no main screen is open yet, as after a forced logout
        AppDriver.newProcess();
        Activity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class));
        AppDriver.type(login, R.id.inputuser, hino);
        AppDriver.type(login, R.id.inputpass, "123456");
        AppDriver.click(login, R.id.login);
        // Waits up to 20 s for the main screen the login starts.
        ActivityMain main = (ActivityMain) AppDriver.nextOf(ActivityMain.class, 20000);
        assertNotNull("main screen after login", main);
        // The login screen is then paused, stopped and destroyed by hand, as the system would do
        // once it is left, so background later skips it as destroyed.
        SYS.callActivityOnPause(login);
        SYS.callActivityOnStop(login);
        SYS.callActivityOnDestroy(login);
        return main;
    }

    /** the system's side of the activities' lifecycle */
    static final Instrumentation SYS = InstrumentationRegistry.getInstrumentation();

    /** the user leaves the app (home key): every shown screen is paused and stopped */
    static void background() {
        // Stages are visited in turn; each stage's list is copied first, because pausing and
        // stopping moves activities between stages and could change the collection being iterated.
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED}) {
            for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (a.getApplication() != AppDriver.app() || a.isDestroyed()) {
                    continue; // an earlier test's, or one the test closed
                }
                // Only resumed screens need a pause before the stop; paused and started ones are
                // only stopped.
                if (stage == Stage.RESUMED) {
                    SYS.callActivityOnPause(a);
                }
                SYS.callActivityOnStop(a);
            }
        }
    }

    /** a tap on a notification brings the singleTask main screen back with the tap's intent */
    static void reopen(Activity main, Intent tap) {
        // New intent, then start and resume, in the order the system uses when it brings a
        // singleTask activity back.
        SYS.callActivityOnNewIntent(main, tap);
        SYS.callActivityOnStart(main);
        SYS.callActivityOnResume(main);
        AppDriver.idle(300);
    }

    static ViewGroup tabs(Activity main) {
        return (ViewGroup) main.findViewById(R.id.mainIndicator);
    }

    static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.mainViewPager)).getCurrentItem();
    }

    /** the notification the app shows (id 50), once it comes */
    static Notification notification(String text) {
        // Polls the shadowed manager for id 50 until its text contains the given part; a later
        // notification under the same id replaces the earlier one, so each call sees the newest.
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] n = new Notification[1];
        assertTrue("notification " + text, AppDriver.waitFor(10000, () -> (n[0] = shadowOf(nm).getNotification(50)) != null
                && String.valueOf(n[0].extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)));
        return n[0];
    }

    /** Update offered at start, five tabs, launch-image settings, the unread badge, the coupon pop-up. */
    @Test
    public void mainScreenTabsBadgeUpdateLaunchImageAndPopup() throws Exception {
        // The version stub is set before login so the check at start offers version 9; the finally
        // puts version 1 back even when login or the wait fails, so other tests see no update.
        AppDriver.backend("/stub/version?versioncode=9&version=9.0&url=https%3A%2F%2Fdl.example%2Fcihi.apk");
        ActivityMain main;
        try {
            String me = newUser("主页");
            main = login(me);
            assertTrue(AppDriver.waitFor(8000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            AppDriver.backend("/stub/version?versioncode=1&version=1.0&url=");
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 9.0", ((TextView) update.findViewById(R.id.title)).getText().toString());
        AppDriver.click(update.findViewById(R.id.ok));
        // Confirming the update asks the system to view the download address.
        Intent view = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://dl.example/cihi.apk", view.getDataString());

        assertEquals(5, tabs(main).getChildCount());
        // Tabs are clicked from the last to the first and each click must move the pager to that
        // index, so a page left over from before cannot pass the check.
        for (int i = 4; i >= 0; i--) {
            AppDriver.click(tabs(main).getChildAt(i));
            assertEquals(i, page(main));
        }
        // The launch-image settings arrive in the background, so the wait is for launchVersion to
        // turn 1.
        assertTrue(AppDriver.waitFor(8000, () -> "1".equals(SPUtil.getInstance().getLaunchVal("launchVersion", "0"))));
        assertEquals("https://b.example/launch/launch.png", SPUtil.getInstance().getLaunchVal("launchImgUrl", ""));

        // The signed-in number as the app itself holds it, which the peer's message is addressed
        // to.
        String me = Api.getInstance().getUserName();
        Peer peer = new Peer(newUser("主页"));
        peer.send(me, "在吗");
        TextView badge = (TextView) tabs(main).getChildAt(ActivityMain.TAB_MSG).findViewById(R.id.tabBadge);
        // One unread message shows 1 on the messages tab's badge.
        assertTrue(AppDriver.waitFor(10000, () -> badge.isShown() && "1".equals(badge.getText().toString())));

        // A lucky push with a ticket of 10 opens the coupon popup, whose title carries that
        // amount.
        peer.push(me, new JSONObject().put("type", "lucky").put("data", new JSONObject().put("subtype", "ticket").put("money", "10")));
        assertTrue(AppDriver.waitFor(8000, () -> shadowOf(AppDriver.app()).getLatestPopupWindow() != null
                && shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing()));
        View coupon = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        assertEquals("轻松获得10元优惠券!", ((TextView) coupon.findViewById(R.id.title)).getText().toString());
        AppDriver.click(coupon.findViewById(R.id.go_shop));
        // The popup's shop button moves the pager to the shop tab.
        assertTrue(AppDriver.waitFor(3000, () -> page(main) == ActivityMain.TAB_SHOP));
    }

    /** A chat message, a group event and a typed push arriving in the background; a tap opens their screens. */
    @Test
    public void backgroundNotificationsOpenTheirScreens() throws Exception {
        String me = newUser("主页");
        ActivityMain main = login(me);
        AppDriver.idle(1000);
        background();
        // With every screen stopped, the app must count as not in the foreground before the peer
        // writes.
        assertFalse(NotificationUtil.isAppOnForeground());

        String peerHino = newUser("主页对方");
        Peer peer = new Peer(peerHino);
        peer.send(me, "晚上好");
        Notification chat = notification("晚上好");
        // The title is the sender's nickname as given to newUser.
        assertEquals("主页对方", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent of the notification's PendingIntent is what a tap would deliver; reopen
        // hands it to the running main screen, which must then show the messages tab.
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        reopen(main, tap);
        assertEquals(ActivityMain.TAB_MSG, page(main));

        // Backgrounded again, since reopen resumed the main screen.
        background();
        // Created by this user and applied to by the peer, so the notification names the group and
        // the reason.
        String gid = api("/groupapi/group1_5_9/create/", me, new JSONObject().put("name", "夜跑群").put("typeid", "1")).getString("id");
        api("/groupapi/group1_5_9/apply/", peerHino, new JSONObject().put("id", gid).put("reason", "想一起跑"));
        notification("申请加入群组 \"夜跑群\",理由：想一起跑");

        peer.push(me, new JSONObject().put("type", "notify").put("data", new JSONObject().put("subtype", "online")
                .put("payload", new JSONObject().put("aps", new JSONObject().put("alert", "嗨聊: 有人赞了你的广播"))
                        .put("type", "15").put("url", peerHino).toString())));
        Notification push = notification("有人赞了你的广播");
        // This push's tap sends a broadcast, not an activity start; sending it must make the app
        // start the main screen.
        assertTrue(shadowOf(push.contentIntent).isBroadcast());
        push.contentIntent.send();
        Intent[] started = new Intent[1];
        assertTrue(AppDriver.waitFor(3000, () -> (started[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null));
        Intent real = started[0];
        assertEquals(ActivityMain.class.getName(), real.getComponent().getClassName());
        // That intent, delivered to the main screen, must lead on to the profile of the number in
        // the payload's url.
        reopen(main, real);
        Intent profile = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peerHino, profile.getStringExtra("HiNum"));
    }
}
