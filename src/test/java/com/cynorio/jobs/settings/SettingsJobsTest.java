/*
 * Robolectric tests that drive the app's settings screens end to end through AppDriver and then
 * check both what the screens show and what the backend holds, such as user fields, preferences
 * and tables. settings() logs a user in on the 我的 tab and opens the hub. open() taps a row and
 * returns the next activity, so each test chains screens outward from the hub. Peer owns a second
 * account's IM session, so a test can push messages to the logged-in user through the relay and
 * watch the vibrator. shown() finds the first visible view with an id in a tree where hidden
 * copies of that id may exist.
 */
package com.cynorio.jobs.settings;

import static com.cynorio.AppDriver.login;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.phone;
import static com.cynorio.AppDriver.relay;
import static com.cynorio.AppDriver.toast;
import static com.cynorio.AppDriver.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.found.SettingNewActivity;
import com.cynorio.ui.activity.profile.DetailsActivity;
import com.cynorio.ui.activity.themeactivities.ThemePosterActivity;
import com.cynorio.ui.shop.ShopGoodActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

/** The settings hub, message and earpiece preferences, privacy, password, feedback, about, web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    /** another account's IM session on the relay */
    static final class Peer {
        /**
         * The account number put in each message's from field.
         */
        final String hino;
        /**
         * Fetched once in the constructor and reused by every send, so one Peer needs only one
         * session lookup.
         */
        final String session;

        Peer(String hino) throws Exception {
            this.hino = hino;
            session = AppDriver.imSession(hino);
        }

        void send(String to, String text) throws Exception {
            // A fresh random uuid per call keeps two sends with the same text distinct, and time
            // is stamped at the moment of sending.
            JSONObject msg = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("from", hino)
                    .put("sessionId", to).put("sessionType", "P2P").put("msgType", "text").put("content", text)
                    .put("time", System.currentTimeMillis());
            // The relay receives the peer's session together with the message, addressed by
            // sessionId to the receiving account.
            relay("send", new JSONObject().put("session", session).put("msg", msg));
        }
    }

    /** logs in, opens 我的 and taps 设置 */
    static SettingNewActivity settings(String hino) throws Exception {
        // The cast holds only while the 我的 settings row opens SettingNewActivity; any other screen
        // fails here with a ClassCastException.
        return (SettingNewActivity) open(login(hino, ActivityMain.TAB_MINE), R.id.lyt_mine_setting_option);
    }

    /** taps a settings row and answers the screen it opens */
    static Activity open(Activity from, int row) throws Exception {
        // The order is idle, then click, then next; if no activity starts within 5000 ms the
        // assert fails with the message "screen of the row".
        AppDriver.idle(600);
        AppDriver.click(from, row);
        Activity a = AppDriver.next(5000);
        assertNotNull("screen of the row", a);
        return a;
    }

    /** The hub shows the bound phone masked; clearing the cache empties the cache folder. */
    @Test
    public void hubShowsBoundPhoneAndClearsCache() throws Exception {
        String phone = phone();
        SettingNewActivity set = settings(newUser("设置", phone));
        TextView tel = (TextView) set.findViewById(R.id.teltv);
        // For an 11-digit number 13812345678 this gives 138****5678: the first three digits, four
        // stars, then everything from index 7. The number must be at least 7 characters long.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        assertTrue(AppDriver.waitFor(8000, () -> masked.equals(tel.getText().toString())));
        // 2048 zero bytes are written into the cache folder, so the later exists() check proves
        // the clear action deleted files rather than finding an empty folder.
        File junk = new File(set.getCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[2048]);
        AppDriver.idle(600);
        AppDriver.click(set, R.id.set_cleancache);
        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // returns false instead of throwing.
        assertTrue(AppDriver.waitFor(8000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已清除缓存")));
        assertFalse(junk.exists());
    }

    /** Sound, vibration and push switches are kept (push on the backend) and obeyed; earpiece mode is kept. */
    @Test
    public void messageAndEarpiecePreferencesKeptAndObeyed() throws Exception {
        String me = newUser("设置");
        SettingNewActivity set = settings(me);
        // with the defaults a message from a peer vibrates
        Vibrator vibrator = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        Peer peer = new Peer(newUser("设置"));
        peer.send(me, "在吗");
        // A non-null pattern shows the default settings vibrate on an incoming message.
        assertTrue(AppDriver.waitFor(10000, () -> shadowOf(vibrator).getPattern() != null));
        // Clearing the recorded vibrations here means the assertNull further down reflects only
        // the second message.
        ShadowVibrator.reset();
        Activity msgSet = open(set, R.id.set_newmessage);
        // Each click flips a switch from its default; the reopened screen must show sound and
        // shake unchecked.
        AppDriver.click(msgSet, R.id.cbSound);
        AppDriver.click(msgSet, R.id.cbShake);
        AppDriver.idle(600);
        AppDriver.click(msgSet, R.id.cbfriendPrompt);
        // "0" is the fallback when the key is absent, so only a stored "1" ends the wait; the next
        // line checks the backend user record carries the same value.
        assertTrue(AppDriver.waitFor(8000, () -> "1".equals(SPUtil.getInstance().getStringPreferences("config_pushstatus", "0"))));
        assertEquals("1", user(me).optString("pushstatus"));
        // Finishing and reopening shows the checkbox states are read back from storage and not
        // left over from the live screen.
        msgSet.finish();
        Activity again = open(set, R.id.set_newmessage);
        assertFalse(((CheckBox) again.findViewById(R.id.cbSound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbShake)).isChecked());
        again.finish();
        // now it does not
        peer.send(me, "你好");
        // An unread count above 1 means both peer messages arrived, so the null pattern that
        // follows is not just the second message still being on its way.
        assertTrue(AppDriver.waitFor(10000, () -> NIMClient.getService(MsgService.class).getTotalUnreadCount() > 1));
        AppDriver.idle(300);
        assertNull(shadowOf(vibrator).getPattern());
        // earpiece mode
        Activity ear = open(set, R.id.set_ear);
        AppDriver.click(ear, R.id.cbEarphone);
        ear.finish();
        // A fresh earpiece screen shows the box checked, so the choice was kept.
        assertTrue(((CheckBox) open(set, R.id.set_ear).findViewById(R.id.cbEarphone)).isChecked());
    }

    /** Both privacy switches turned off are saved on the backend when the screen is left. */
    @Test
    public void privacySwitchesSavedOnBackend() throws Exception {
        String me = newUser("设置");
        Activity privacy = open(settings(me), R.id.set_privacy);
        // Both switches start on (the first is checked here), so one click each turns them off.
        assertTrue(((CheckBox) privacy.findViewById(R.id.privacybtn1)).isChecked());
        AppDriver.click(privacy, R.id.privacybtn1);
        AppDriver.click(privacy, R.id.privacybtn2);
        // Leaving with back is what sends the save; until then the backend keeps the old values.
        privacy.onBackPressed();
        assertTrue(AppDriver.waitFor(8000, () -> {
            try {
                // A failed lookup while polling counts as not yet saved instead of ending the wait
                // with an exception.
                return "0".equals(user(me).optString("privacy")) && "0".equals(user(me).optString("visible"));
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(privacy.isFinishing());
    }

    /** Changing the password, with its rules: the old password is checked, the new one twice and at least 6 long; then saved. */
    @Test
    public void changePasswordChecksOldPassword() throws Exception {
        String me = newUser("设置");
        Activity pw = open(settings(me), R.id.set_password);
        // Each row is old password, new password, repeat and expected toast. A new account's
        // password is 123456, so 654321 is wrong, abc is 3 characters (under 6), abcdeg does not
        // match abcdef, 123456 equals the old one, and an empty old password is refused.
        String[][] cases = {{"654321", "abcdef", "abcdef", "旧密码不正确"}, {"123456", "abc", "abc", "新密码至少要6个字符"},
            {"123456", "abcdef", "abcdeg", "两次输入密码不一致"}, {"123456", "123456", "123456", "新旧密码不能一样"},
            {"", "abcdef", "abcdef", "旧密码不能为空"}};
        for (String[] c : cases) {
            AppDriver.type(pw, R.id.etOldPassword, c[0]);
            AppDriver.type(pw, R.id.etNewPassword, c[1]);
            AppDriver.type(pw, R.id.etReNewPassword, c[2]);
            AppDriver.click(pw, R.id.submit);
            // Each case must produce exactly this toast and leave the screen open, so the next
            // case reuses the same fields.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // changed meanwhile on another phone: the server refuses the old password, and this screen stays open
        JSONObject elsewhere = new JSONObject().put("type", "password").put("oldpwd", "123456").put("newpwd", "elsewhere");
        // Changes the password on the backend behind the screen's back, so the screen's own checks
        // pass but the server refuses 123456.
        AppDriver.api("/cihimobile/userinfo1_5_7/modify/", me, elsewhere);
        AppDriver.type(pw, R.id.etOldPassword, "123456");
        AppDriver.type(pw, R.id.etNewPassword, "abcdef");
        AppDriver.type(pw, R.id.etReNewPassword, "abcdef");
        AppDriver.click(pw, R.id.submit);
        assertTrue(toast("原密码错误"));
        assertFalse(pw.isFinishing());
        // put overwrites fields of the same object, so this call changes elsewhere back to 123456
        // before the successful attempt.
        AppDriver.api("/cihimobile/userinfo1_5_7/modify/", me, elsewhere.put("oldpwd", "elsewhere").put("newpwd", "123456"));
        assertEquals("123456", user(me).optString("password"));
        AppDriver.type(pw, R.id.etOldPassword, "123456");
        AppDriver.type(pw, R.id.etNewPassword, "abcdef");
        AppDriver.type(pw, R.id.etReNewPassword, "abcdef");
        AppDriver.click(pw, R.id.submit);
        assertTrue(toast("密码修改成功"));
        assertEquals("abcdef", user(me).optString("password"));
        // Only a successful change closes the screen.
        assertTrue(pw.isFinishing());
    }

    /** Feedback with its checks; the official and mall chats; the service phone goes to the dialer. */
    @Test
    public void feedbackServiceChatsAndDialer() throws Exception {
        String me = newUser("设置");
        SettingNewActivity set = settings(me);
        Activity fb = open(set, R.id.set_opinion);
        // Three characters trip the minimum-length check before the contact is looked at.
        AppDriver.type(fb, R.id.opinionedit, "太短了");
        AppDriver.click(fb, R.id.btn_submit);
        assertEquals(fb.getString(R.string.min10word), ShadowToast.getTextOfLatestToast());
        AppDriver.type(fb, R.id.opinionedit, "希望可以增加夜间模式，谢谢大家");
        // With valid text, the contact format is checked next.
        AppDriver.type(fb, R.id.et_contact, "not-a-contact");
        AppDriver.click(fb, R.id.btn_submit);
        assertEquals(fb.getString(R.string.toast_error_contact), ShadowToast.getTextOfLatestToast());
        AppDriver.type(fb, R.id.et_contact, "me@example.com");
        AppDriver.click(fb, R.id.btn_submit);
        // A showing dialog marks a submit the app accepted.
        assertTrue(AppDriver.waitFor(8000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        JSONArray rows = AppDriver.table("opinions");
        // The newest row in the opinions table is taken as this submission and checked for the
        // user and the contact.
        JSONObject last = rows.getJSONObject(rows.length() - 1);
        assertEquals(me, last.optString("hino"));
        assertEquals("me@example.com", last.optString("contact"));
        Dialog done = ShadowDialog.getLatestDialog();
        // Confirming the done dialog also closes the feedback screen.
        AppDriver.click(done.findViewById(R.id.ok));
        assertTrue(fb.isFinishing());

        Activity fb2 = open(set, R.id.set_opinion);
        AppDriver.click(fb2, R.id.btn_mall);
        // getNextStartedActivity removes the intent from the shadow's queue, so the later calls
        // each see the next button's intent.
        Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100100", ((ChatTransferData) chat.getSerializableExtra("data")).getSessionId());
        // Launching the captured intent checks the chat screen accepts its ChatTransferData and
        // stays open.
        assertFalse(AppDriver.launch(chat).isFinishing());
        AppDriver.idle(600);
        AppDriver.click(fb2, R.id.btn_official);
        chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("100000", ((ChatTransferData) chat.getSerializableExtra("data")).getSessionId());
        AppDriver.idle(600);
        AppDriver.click(fb2, R.id.btn_phone);
        Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** An emoji typed when the feedback holds 199 of its 200 units is taken back whole, not half. */
    @Test
    public void feedbackLimitTakesBackAWholeEmoji() throws Exception {
        Activity fb = open(settings(newUser("设置")), R.id.set_opinion);
        // Replacing the zero chars of a 199-char array yields 199 copies of 好, one UTF-16 unit
        // each.
        String text = new String(new char[199]).replace('\0', '好');
        AppDriver.type(fb, R.id.opinionedit, text);
        android.widget.EditText edit = (android.widget.EditText) fb.findViewById(R.id.opinionedit);
        edit.setSelection(199);
        // The emoji is a surrogate pair of two units, so 199 + 2 = 201 goes over the 200 limit;
        // the expected text shows both units were removed, with no lone high surrogate left
        // behind.
        edit.getText().append("\uD83D\uDE00");
        AppDriver.idle(100);
        assertEquals(text, edit.getText().toString());
    }

    /** The update check, replaying the guide, the user agreement and logging out. */
    @Test
    public void aboutUpdateGuideAgreementAndLogout() throws Exception {
        SettingNewActivity set = settings(newUser("设置"));
        Activity about = open(set, R.id.set_about);
        AppDriver.idle(1000);
        AppDriver.click(about, R.id.aboutversion);
        assertTrue(toast("当前已是最新版本"));
        Activity guide = open(about, R.id.aboutguide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.verticalViewPager);
        // Paging starts at 1 because the guide opens on page 0, and it stops at the last page.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            AppDriver.idle(300);
        }
        // Reaching the last page is what closes the replayed guide.
        assertTrue(AppDriver.waitFor(4000, guide::isFinishing));
        // Replaying the guide must leave the user logged in and not switch to tourist mode.
        assertFalse(UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST);
        Activity protocol = open(about, R.id.aboutxieyi);
        assertEquals("https://docs.example/help/reg.html",
                shadowOf((WebView) protocol.findViewById(R.id.protocolwebview)).getLastLoadedUrl());
        AppDriver.idle(600);
        AppDriver.click(about, R.id.set_exit);
        // The confirm dialog's ok button is what actually logs out; both the about screen and the
        // hub then close.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(AppDriver.waitFor(8000, about::isFinishing));
        assertTrue(AppDriver.waitFor(2000, set::isFinishing));
        assertEquals(UserLoginMode.LoginModeType.TOURIST, UserLoginMode.getInstance().getCurrentMode());
        // The "x" fallback tells a missing key apart from one cleared to empty: the account key
        // must be present and empty.
        assertEquals("", SPUtil.getInstance().getStringPreferences("cihiAccount", "x"));
    }

    /**
     * Depth-first and parent before children; isShown is false if the view or any ancestor is
     * hidden, so copies of the id in hidden tabs are skipped. Returns null when no visible match
     * exists, and a non-ViewGroup ends the loop at once.
     */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A host card's event poster (with the user's key) and the wallet's help page, whose product links open the product. */
    @Test
    public void webPagesPosterAndHelpWithProductLink() throws Exception {
        String me = newUser("设置");
        ActivityMain main = login(me, ActivityMain.TAB_MINE);
        // The indicator's children are indexed by the tab constants.
        AppDriver.click(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(ActivityMain.TAB_SIBO));
        View[] theme = new View[1];
        // The one-element array lets the lambda hand the found view out, since a lambda can only
        // capture effectively final locals.
        assertTrue(AppDriver.waitFor(10000, () -> (theme[0] = shown(main.getWindow().getDecorView(), R.id.icon_theme)) != null));
        // The poster URL embeds the stored key, so the test waits until login has stored it before
        // tapping.
        assertTrue(AppDriver.waitFor(8000, () -> !SPUtil.getInstance().getStringPreferences("cihikey", "").isEmpty()));
        AppDriver.idle(600);
        AppDriver.click(theme[0]);
        Activity poster = AppDriver.nextOf(ThemePosterActivity.class, 5000);
        assertNotNull(poster);
        assertEquals("夏日主题", ((TopBarWhite) poster.findViewById(R.id.topBarWhite)).getTitleTextView().getText().toString());
        // The URL is checked for the user number followed by the current key.
        assertEquals("https://help.example/poster/summer/cihiuserno/" + me + "/mobilekey/" + SPUtil.getInstance().getStringPreferences("cihikey", ""),
                shadowOf((WebView) poster.findViewById(R.id.webView)).getLastLoadedUrl());

        AppDriver.click(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(ActivityMain.TAB_MINE));
        Activity wallet = open(main, R.id.btn_withdraws);
        AppDriver.idle(600);
        // The wallet's top-bar right button opens the help page.
        AppDriver.click(((TopNavigationBar) wallet.findViewById(R.id.topNavigationBar)).getRightButton());
        Activity help = AppDriver.nextOf(DetailsActivity.class, 5000);
        assertNotNull(help);
        assertEquals("帮助中心", ((TopNavigationBar) help.findViewById(R.id.topNavigationBar)).getTitleTextView().getText().toString());
        WebView web = (WebView) help.findViewById(R.id.web);
        assertEquals("https://help.example/explain/explain.html", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript sees the activity under the name detail_activity.
        assertEquals(help, shadowOf(web).getJavascriptInterface("detail_activity"));
        // The client claims a URL of the form goodid=2 and starts the product screen; the intent
        // that follows carries goodId "2".
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://goodid=2/"));
        Intent product = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ShopGoodActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("2", product.getStringExtra("goodId"));
    }
}
