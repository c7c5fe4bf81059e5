package com.cynorio.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.entity.MediaInfo;
import com.cynorio.protocol.Api;
import com.cynorio.push.NotifyUrlDetailActivity;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.broadcast.sibo.SiboVideoPreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.VideoRecordActivity;
import com.cynorio.ui.activity.broadcast.live.DicingActivity;
import com.cynorio.ui.activity.broadcast.live.LotteryActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestPlayerFragment;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoOwnerPlayerFragment;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiboOwnerActivity;
import com.cynorio.ui.activity.found.BozhuZhaomuActivity;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.profile.DetailsActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.siboformine.BoBecomeOwnersActivity;
import com.cynorio.ui.activity.siboformine.BoServiceSettingActivty;
import com.cynorio.ui.activity.siboformine.BoVideoUploadActivity;
import com.cynorio.ui.activity.siboformine.IdentityAuthenticationActivity;
import com.cynorio.ui.activity.siboformine.ServiceSettingActivty;
import com.cynorio.ui.activity.start.YearFuncActivity;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.service.RecordService;
import com.cynorio.util.AESUtil;
import com.cynorio.util.UserLoginMode;

/**
 * Private video calls with hosts. The app acts as one account (guest 100300 or host 100200);
 * the other side speaks to the backend stand-in and its IM relay directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallsTest {

    private static final String HOST = "100200";
    private static final String GUEST = "100300";

    /**
     * the next test starts as a new process would: no screen of this one stays registered for the main screen's
     * messages or on the event bus, and no call flag (a finished call screen is not destroyed here) stays set
     */
    @org.junit.After
    public void endProcess() throws Exception {
        com.cynorio.ui.activity.process.MessageTask.getInstance().setUnreadMsgHandler(null);
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field flags = com.cynorio.ui.activity.broadcast.live.LiveRequestUtil.class.getDeclaredField("requestUtil");
        flags.setAccessible(true);
        flags.set(null, null);
    }

    /**
     * starts the app from the launcher, pages through the first-run guide into the main screen as a tourist, meets the
     * tourist gate and logs in through LoginActivity; returns the main screen, now in normal mode
     */
    private static ActivityMain login(String hino) throws Exception {
        AppDriver.grantAll();
        Activity screen = AppDriver.launchApp();
        while (!(screen instanceof ActivityMain)) {
            if (screen instanceof YearFuncActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.verticalViewPager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    AppDriver.idle(300);
                }
            }
            screen = AppDriver.next(10000);
            assertNotNull("main screen", screen);
        }
        ActivityMain main = (ActivityMain) screen;
        // the tabs are up, and a user takes a moment before meeting the gate (the Me tab reads the host state at most
        // every 2 s)
        assertTrue("tabs", AppDriver.waitFor(10000, () -> main.findViewById(R.id.sibo_setting) != null));
        AppDriver.idle(2100);
        UserLoginMode.getInstance().toLogin(main);
        Activity login = AppDriver.nextOf(LoginActivity.class, 5000);
        AppDriver.type(login, R.id.inputuser, hino);
        AppDriver.type(login, R.id.inputpass, "123456");
        AppDriver.click(login, R.id.login);
        assertTrue("logged in", AppDriver.waitFor(20000, () -> login.isFinishing()));
        assertEquals(hino, Api.getInstance().getUserName());
        return main;
    }

    /** a request of the app's protocol sent as account hino to path (e.g. /cihimobile/live/work/), its answer */
    private static JSONObject api(String path, String hino, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.BACKEND + path + hino).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("param=" + URLEncoder.encode(AESUtil.encrypts2s(json, hino), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(AESUtil.decrypts2s(answer, hino));
    }

    /** a call of the IM relay (/nim/...), as the IM stand-in of the other account's device makes it */
    private static JSONObject relay(String call, JSONObject req) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.BACKEND + "/nim/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** the account's IM session on the relay (logged in through the backend as the account's app does) */
    private static String session(String hino) throws Exception {
        JSONObject on = api("/cihimobile/login/on/", hino, "{\"password\":\"123456\",\"logintype\":\"login\"}");
        String token = on.getJSONObject("data").getString("token");
        return relay("login", new JSONObject().put("account", hino).put("token", token)).getString("session");
    }

    /** tells the host about a call as the backend does: {"type":"live","data":{"subtype":...,AttachLive fields}} */
    private static void tellHost(String session, String subtype, String id) throws Exception {
        JSONObject data = new JSONObject().put("subtype", subtype).put("type", subtype).put("id", id).put("from", GUEST)
                .put("livehino", HOST).put("username", "阿明").put("init_haibei", "20");
        JSONObject note = new JSONObject().put("sessionId", HOST).put("sessionType", "P2P")
                .put("content", new JSONObject().put("type", "live").put("data", data).toString());
        assertEquals(200, relay("notify", new JSONObject().put("session", session).put("notification", note)).getInt("code"));
    }

    /** one row of a backend table whose field has the value, or null */
    private static JSONObject row(String table, String field, String value) throws Exception {
        JSONArray rows = AppDriver.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** every view under root with the id */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<View>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** the card of the host in the host list, once the list shows it */
    private static View card(Activity main, String name) {
        View[] found = new View[1];
        AppDriver.waitFor(15000, () -> {
            for (View ok : all(main.getWindow().getDecorView(), R.id.successLayout)) {
                TextView n = (TextView) ((View) ok.getParent()).findViewById(R.id.name);
                if (ok.getVisibility() == View.VISIBLE && n != null && n.getText().toString().contains(name)) {
                    found[0] = (View) ok.getParent();
                }
            }
            return found[0] != null;
        });
        assertNotNull("card of " + name, found[0]);
        return found[0];
    }

    /** taps 私播连线 on the host's card and returns the sheet it brings up */
    private static View callSheet(Activity main) {
        AppDriver.idle(600);
        AppDriver.click(card(main, "主播小美").findViewById(R.id.sblx));
        PopupWindow[] sheet = new PopupWindow[1];
        assertTrue("call sheet", AppDriver.waitFor(5000,
                () -> (sheet[0] = shadowOf(AppDriver.app()).getLatestPopupWindow()) != null && sheet[0].isShowing()));
        return sheet[0].getContentView();
    }

    /** the IM events the relay holds for a session (long poll) */
    private static String poll(String session) throws Exception {
        return relay("poll", new JSONObject().put("session", session).put("waitMs", 3000)).toString();
    }

    /** opens a tab of the main screen as a user does, by its tab button */
    private static void tab(ActivityMain main, int index) {
        AppDriver.idle(600);
        AppDriver.click(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(index));
        AppDriver.idle(500);
    }

    /** a finger's tap on the view: down, then up */
    private static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle(100);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The guest sees the host's card, asks for a call, and stops at the shell balance with the recharge offer. */
    @Test
    public void guestRequestsCallUpToBalance() throws Exception {
        assertEquals(200, api("/cihimobile/live/work/", HOST, "{\"type\":\"on\"}").getInt("status"));
        api("/cihimobile/live/upvideo/", HOST, "{\"previewphoto\":\"" + AppDriver.BACKEND + "/files/p.jpg\",\"previewurl\":\""
                + AppDriver.BACKEND + "/files/p.mp4\"}");
        ActivityMain main = login(GUEST);
        View content = callSheet(main);
        assertEquals("私播连线邀请", text(content, R.id.state));
        assertEquals("花费20海贝连线", text(content, R.id.state_tip));
        assertEquals("发出邀请", text(content, R.id.operation));
        AppDriver.idle(600);
        AppDriver.click(content.findViewById(R.id.operation));
        assertTrue("recharge offer", AppDriver.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("余额不足", text(offer.getWindow().getDecorView(), R.id.title));
        AppDriver.click(offer.findViewById(R.id.right));
        assertNotNull(AppDriver.nextOf(ShellRechargeActivity.class, 5000));
        assertEquals(null, row("calls", "fromhino", GUEST));
    }

    /** The host goes on duty on the Me tab, picks exactly 8 services, and opens the earning guide. */
    @Test
    public void hostDutyServicesAndGuide() throws Exception {
        api("/cihimobile/live/work/", HOST, "{\"type\":\"off\"}");
        ActivityMain main = login(HOST);
        tab(main, ActivityMain.TAB_MINE);
        View panel = main.findViewById(R.id.sibo_setting);
        assertTrue("host panel", AppDriver.waitFor(10000, () -> panel.isShown()));
        android.widget.CompoundButton duty = (android.widget.CompoundButton) panel.findViewById(R.id.switch_button);
        AppDriver.idle(2500);
        tap(duty);
        assertTrue("on duty", AppDriver.waitFor(10000, () -> duty.isChecked()));
        assertEquals("1", row("users", "hino", HOST).optString("workstatus"));

        AppDriver.click(panel.findViewById(R.id.bo_video_service_setting_layout));
        Activity intro = AppDriver.nextOf(ServiceSettingActivty.class, 5000);
        AppDriver.click(intro, R.id.btn);
        Activity set = AppDriver.nextOf(BoServiceSettingActivty.class, 5000);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) set.findViewById(R.id.recycleview);
        assertTrue("services", AppDriver.waitFor(10000, () -> all(list, R.id.btn).size() >= 9));
        List<View> services = all(list, R.id.btn);
        for (int i = 0; i < 7; i++) {
            AppDriver.click(services.get(i));
        }
        AppDriver.idle(600);
        AppDriver.click(set, R.id.save);
        assertEquals("你选择的服务数量不足8个", toast());
        AppDriver.click(services.get(7));
        AppDriver.click(services.get(8));
        assertEquals("最多设置8个服务项", toast());
        AppDriver.idle(600);
        AppDriver.click(set, R.id.save);
        assertTrue("saved", AppDriver.waitFor(10000, () -> set.isFinishing()));
        assertEquals("私播服务设置成功", toast());
        JSONArray chosen = AppDriver.table("hostservices");
        int mine = 0;
        for (int i = 0; i < chosen.length(); i++) {
            mine += HOST.equals(chosen.getJSONObject(i).optString("hino")) ? 1 : 0;
        }
        assertEquals(8, mine);

        AppDriver.idle(600);
        AppDriver.click(panel.findViewById(R.id.zhuanqian));
        Activity guide = AppDriver.nextOf(NotifyUrlDetailActivity.class, 5000);
        assertNotNull(guide);
        AppDriver.idle(500);
        assertTrue(shadowOf((android.webkit.WebView) guide.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/images/bzzq.png"));
    }

    /**
     * The host gets a call request through the IM stand-in on any screen; the guest's cancel closes it,
     * the host refuses the next; on a third the host accepts, the call screen (SiBoOwnerPlayerFragment) is placed and
     * the accept goes to the backend, which ends it: the guest has not paid (0 shells), and only a paid apply makes a
     * call it can accept.
     */
    @Test
    public void hostReceivesCancelledAndAcceptedRequest() throws Exception {
        ActivityMain main = login(HOST);
        String session = session(GUEST);
        tellHost(session, "apply", "call-1");
        Activity request = AppDriver.nextOf(SiboOwnerActivity.class, 15000);
        assertNotNull("request screen", request);
        tellHost(session, "cancel", "call-1");
        assertTrue("closed on cancel", AppDriver.waitFor(10000, () -> request.isFinishing()));
        assertEquals("对方已取消", toast());

        tellHost(session, "apply", "call-2");
        Activity refused = AppDriver.nextOf(SiboOwnerActivity.class, 15000);
        assertNotNull("second request", refused);
        AppDriver.click(refused, R.id.btnReject);
        assertTrue("refused", refused.isFinishing());

        tellHost(session, "apply", "call-3");
        Activity again = AppDriver.nextOf(SiboOwnerActivity.class, 15000);
        assertNotNull("third request", again);
        AppDriver.idle(1100);
        AppDriver.click(again, R.id.btnOk);
        assertTrue("call screen", AppDriver.waitFor(5000, () -> ((android.support.v4.app.FragmentActivity) again)
                .getSupportFragmentManager().findFragmentById(R.id.container) instanceof SiBoOwnerPlayerFragment));
        assertTrue("ended by the backend", AppDriver.waitFor(10000, () -> again.isFinishing()));
        assertEquals("连线已结束", toast());
        assertEquals(null, row("calls", "id", "call-3"));
    }

    /**
     * A user who is not a host reads the recruitment guide, opens 成为播主, reads the agreement, enters name
     * and ID number (checked), takes the photo holding the ID card, and submits it for review.
     */
    @Test
    public void becomeHost() throws Exception {
        ActivityMain main = login(GUEST);
        tab(main, ActivityMain.TAB_MINE);
        View become = main.findViewById(R.id.sibo_no_setting);
        assertTrue("become-host entry", AppDriver.waitFor(10000, () -> become.isShown()));
        AppDriver.click(main, R.id.lyt_mine_bozhu);
        Activity recruit = AppDriver.nextOf(BozhuZhaomuActivity.class, 5000);
        assertNotNull(shadowOf((android.webkit.WebView) recruit.findViewById(R.id.webView)).getLastLoadedUrl());

        AppDriver.idle(600);
        AppDriver.click(become);
        Activity intro = AppDriver.nextOf(BoBecomeOwnersActivity.class, 5000);
        TextView tip = (TextView) intro.findViewById(R.id.tip);
        ((android.text.Spanned) tip.getText()).getSpans(0, tip.length(), android.text.style.ClickableSpan.class)[0].onClick(tip);
        Activity agreement = AppDriver.nextOf(DetailsActivity.class, 5000);
        assertTrue(agreement.getIntent().getStringExtra("url").endsWith("help/bozhu.html"));
        AppDriver.idle(600);
        AppDriver.click(intro, R.id.btn);
        Activity auth = AppDriver.nextOf(IdentityAuthenticationActivity.class, 5000);

        AppDriver.click(auth, R.id.submit);
        assertEquals("姓名不能为空", toast());
        AppDriver.type(auth, R.id.name, "阿明");
        AppDriver.type(auth, R.id.number, "110105194912310021");
        AppDriver.idle(600);
        AppDriver.click(auth, R.id.submit);
        assertEquals("身份证号不合法", toast());
        AppDriver.type(auth, R.id.number, "11010519491231002X");
        AppDriver.idle(600);
        AppDriver.click(auth, R.id.submit);
        assertEquals("请上传手持身份证照片", toast());

        // the photo: 拍一张 in the sheet (the device has a mounted storage), and the camera app writes the picture where it is asked to
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        AppDriver.idle(600);
        AppDriver.click(auth, R.id.image);
        PopupWindow sheet = shadowOf(AppDriver.app()).getLatestPopupWindow();
        AppDriver.click(all(sheet.getContentView(), R.id.item).get(0));
        Intent capture;
        do {
            capture = shadowOf(auth).getNextStartedActivityForResult().intent;
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File photo = new java.io.File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(auth),
                out.getLastPathSegment());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (OutputStream file = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, file);
        }
        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppDriver.idle(600);
        AppDriver.click(auth, R.id.submit);
        assertTrue("submitted", AppDriver.waitFor(15000, () -> "提交成功，请等待审核".equals(toast())));
        JSONObject application = row("hostapplications", "hino", GUEST);
        assertEquals("11010519491231002X", application.getString("card"));
        assertTrue(application.getString("cardimg").length() > 0);
        assertEquals("2", row("users", "hino", GUEST).getString("livestatus"));
    }

    /**
     * From the host's profile (连线) the guest opens the waiting screen, which shows the price; inviting stops
     * at the shell balance with the recharge offer (no request reaches the backend), and the guest leaves.
     */
    @Test
    public void guestWaitScreenUpToBalance() throws Exception {
        api("/cihimobile/live/work/", HOST, "{\"type\":\"on\"}");
        ActivityMain main = login(GUEST);
        AppDriver.click(card(main, "主播小美").findViewById(R.id.avater));
        Activity profile = AppDriver.nextOf(ProfileActivity.class, 5000);
        assertTrue("profile", AppDriver.waitFor(10000, () -> !all(profile.getWindow().getDecorView(), R.id.iv_connection).isEmpty()));
        AppDriver.idle(3000);
        AppDriver.click(profile, R.id.iv_connection);
        Activity wait = AppDriver.nextOf(SiBoGuestActivity.class, 5000);
        assertNotNull("waiting screen", wait);
        TextView ok = (TextView) wait.findViewById(R.id.ok);
        assertTrue("price", AppDriver.waitFor(10000, () -> "花费20海贝连线".equals(ok.getText().toString())));
        assertEquals("主播小美", text(wait.getWindow().getDecorView(), R.id.name));
        AppDriver.idle(1100);
        AppDriver.click(ok);
        assertTrue("recharge offer", AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("余额不足", text(offer.getWindow().getDecorView(), R.id.title));
        AppDriver.click(offer.findViewById(R.id.left));
        assertTrue(wait.findViewById(R.id.prepareLayout).isShown());
        assertEquals(null, row("calls", "fromhino", GUEST));
        AppDriver.idle(1100);
        AppDriver.click(wait, R.id.cancle);
        assertTrue("left", AppDriver.waitFor(5000, () -> wait.isFinishing()));
    }

    /** The call invitation's rules: an off-duty host is reserved by an IM text; a host on the guest's blacklist cannot be invited. */
    @Test
    public void reserveAndBlacklistRules() throws Exception {
        api("/cihimobile/live/work/", HOST, "{\"type\":\"off\"}");
        String host = session(HOST);
        ActivityMain main = login(GUEST);
        View sheet = callSheet(main);
        assertTrue("off duty", AppDriver.waitFor(5000, () -> "预约播主".equals(text(sheet, R.id.state))));
        assertEquals("发出预约", text(sheet, R.id.operation));
        AppDriver.idle(600);
        AppDriver.click(sheet.findViewById(R.id.operation));
        assertEquals("你的预约已发送成功！", toast());
        assertTrue(poll(host).contains("我预约了你的私播，记得联系我哦。"));

        api("/cihimobile/live/work/", HOST, "{\"type\":\"on\"}");
        api("/cihimobile/roster/black/", GUEST, "{\"dest\":\"" + HOST + "\",\"type\":\"0\"}");
        try {
            View again = callSheet(main);
            assertTrue("on duty", AppDriver.waitFor(5000, () -> "发出邀请".equals(text(again, R.id.operation))));
            AppDriver.idle(600);
            AppDriver.click(again.findViewById(R.id.operation));
            assertEquals("你已将对方加入黑名单", toast());
        } finally {
            api("/cihimobile/roster/black/", GUEST, "{\"dest\":\"" + HOST + "\",\"type\":\"1\"}");
        }
    }

    /**
     * The host opens 视频上传 on the Me tab, starts the recorder; the recorder hands its clip to the preview
     * (as VideoRecordActivity does), and releasing it uploads the cover and the clip and saves them on the backend.
     */
    @Test
    public void hostUploadsIntroVideo() throws Exception {
        String before = row("users", "hino", HOST).optString("previewurl");
        ActivityMain main = login(HOST);
        tab(main, ActivityMain.TAB_MINE);
        View panel = main.findViewById(R.id.sibo_setting);
        assertTrue("host panel", AppDriver.waitFor(10000, () -> panel.isShown()));
        AppDriver.click(panel.findViewById(R.id.bo_video_upload_layout));
        Activity upload = AppDriver.nextOf(BoVideoUploadActivity.class, 5000);
        AppDriver.click(upload, R.id.btn);
        Intent recorder = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());

        // the recorder's clip (its first frame as the device's decoder gives it) handed to the preview
        java.io.File clip = new java.io.File(AppDriver.app().getCacheDir(), "intro.mp4");
        try (OutputStream out = new java.io.FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0,
                android.graphics.Bitmap.createBitmap(32, 48, android.graphics.Bitmap.Config.ARGB_8888));
        Intent preview = new Intent(AppDriver.app(), SiboVideoPreviewActivity.class).putExtra("recordType", 1)
                .putExtra("type", 2).putExtra("extra_media_object", (android.os.Parcelable) new MediaInfo().setFilePath(clip.getPath()));
        Activity release = AppDriver.launch(preview);
        AppDriver.click(release, R.id.release);
        assertTrue("uploaded", AppDriver.waitFor(20000, () -> release.isFinishing()));
        assertEquals("私播视频上传成功", toast());
        JSONObject host = row("users", "hino", HOST);
        assertTrue(host.getString("previewurl").length() > 0 && !host.getString("previewurl").equals(before));
        assertTrue(AppDriver.backend(new URL(host.getString("previewphoto")).getPath()).length() > 0);
    }

    /** the host's first video frame comes to the guest's player through the Agora channel: the call runs */
    private static void hostVideo(SiBoGuestPlayerFragment player) throws Exception {
        java.lang.reflect.Field engine = SiBoGuestPlayerFragment.class.getDeclaredField("mRtcEventHandler");
        engine.setAccessible(true);
        ((io.agora.rtc.IRtcEngineEventHandler) engine.get(player)).onFirstRemoteVideoDecoded(Integer.parseInt(HOST), 360, 640, 0);
    }

    /** a field of the backend row whose key field has the value, or null */
    private static String value(String table, String key, String value, String field) {
        try {
            JSONObject r = row(table, key, value);
            return r == null ? null : r.optString(field);
        } catch (Exception e) {
            return null;
        }
    }

    /** A fresh guest (阿客) who bought 60 shells, paid through the provider's notice, with the host on duty. */
    private static String paidGuest() throws Exception {
        api("/cihimobile/live/work/", HOST, "{\"type\":\"on\"}");
        String guest = AppDriver.newUser("阿客");
        api("/cihimobile/vip1_5_8/getrsa/", guest, "{\"id\":\"1\",\"type\":\"1\"}");
        assertEquals("success", AppDriver.backend("/stub/paid?orderid=" + value("payorders", "hino", guest, "orderid")));
        return guest;
    }

    /**
     * The logged-in host takes the guest's call request (id, the guest's name as sent): the recorder service bound as
     * the system binds it, the request screen's 接受 tapped; answers that screen once the call has started.
     */
    private static android.support.v4.app.FragmentActivity hostAccepts(String guest, String id, String username) throws Exception {
        RecordService recorder = org.robolectric.Robolectric.buildService(RecordService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(AppDriver.app(), RecordService.class), recorder.onBind(null));
        assertEquals(200, api("/appmobile/live/livingapply/", guest, new JSONObject().put("type", "apply").put("id", id)
                .put("livehino", HOST).put("from", guest).put("username", username).put("init_haibei", "20").toString()).getInt("status"));
        android.support.v4.app.FragmentActivity request =
                (android.support.v4.app.FragmentActivity) AppDriver.nextOf(SiboOwnerActivity.class, 15000);
        AppDriver.idle(1100);
        AppDriver.click(request, R.id.btnOk);
        assertTrue("started", AppDriver.waitFor(10000, () -> "start".equals(value("calls", "id", id, "state"))));
        return request;
    }

    /** the view under root showing the text */
    private static View shown(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A new guest meets the balance gate, recharges 60 shells through ShellRechargeActivity (Alipay
     * pays), invites the host; the host accepts (20 shells paid), the host's video arrives and the call runs: texts go
     * both ways, a rose (10) is given with its confirmation and its banner, the wheel is spun (10), a dice bet (10) is taken by
     * the host and rolled (paid when lost), a members-only sticker meets the VIP gate, and the guest ends the call.
     */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void guestRechargesAndRunsPaidCall() throws Exception {
        api("/cihimobile/live/work/", HOST, "{\"type\":\"on\"}");
        String guest = AppDriver.newUser("阿客");
        String host = session(HOST);
        ActivityMain main = login(guest);
        View sheet = callSheet(main);
        AppDriver.idle(600);
        AppDriver.click(sheet.findViewById(R.id.operation));
        assertTrue("recharge offer", AppDriver.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.right));
        Activity shop = AppDriver.nextOf(ShellRechargeActivity.class, 5000);
        TextView balance = (TextView) shop.findViewById(R.id.tv_balance);
        assertTrue("packs", AppDriver.waitFor(8000, () -> "0".equals(balance.getText().toString())
                && shown(shop.findViewById(R.id.recyclerview), "60海贝") != null));
        View pack = shown(shop.findViewById(R.id.recyclerview), "60海贝");
        while (pack.getParent() != shop.findViewById(R.id.recyclerview)) {
            pack = (View) pack.getParent();
        }
        AppDriver.click(pack.findViewById(R.id.layout));
        AppDriver.idle(600);
        AppDriver.click(shop, R.id.pay);
        assertTrue("paid", AppDriver.waitFor(10000, () -> shop.isFinishing()));
        assertEquals("60", row("users", "hino", guest).getString("virmoney"));
        assertEquals("1", row("payorders", "hino", guest).getString("paid"));

        View again = callSheet(main);
        AppDriver.idle(600);
        AppDriver.click(again.findViewById(R.id.operation));
        android.support.v4.app.FragmentActivity call = (android.support.v4.app.FragmentActivity) AppDriver.nextOf(SiBoGuestActivity.class, 5000);
        assertTrue("applied", AppDriver.waitFor(10000, () -> "apply".equals(value("calls", "fromhino", guest, "state"))));
        String id = value("calls", "fromhino", guest, "id");
        api("/cihimobile/live1_6_0/livingaccept/", HOST, new JSONObject().put("type", "accept").put("id", id)
                .put("channel", HOST + "-" + guest).put("init_time", "0").put("livehino", HOST).put("fromhino", guest).toString());
        assertTrue("call screen", AppDriver.waitFor(10000,
                () -> call.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SiBoGuestPlayerFragment));
        assertEquals("40", row("users", "hino", guest).getString("virmoney"));
        SiBoGuestPlayerFragment player = (SiBoGuestPlayerFragment) call.getSupportFragmentManager().findFragmentById(R.id.container);
        View screen = player.getView();
        hostVideo(player);
        assertTrue("video", AppDriver.waitFor(5000, () -> ((ViewGroup) screen.findViewById(R.id.videoview)).getChildCount() == 1));

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.live_msg));
        ((TextView) screen.findViewById(R.id.live_edit)).setText("你好呀");
        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.btn_send));
        assertTrue("text shown", AppDriver.waitFor(5000, () -> shown(screen.findViewById(R.id.recyclerTextView), "你好呀") != null));
        assertTrue(poll(host).contains("你好呀"));
        // the host's answer shows under the host's name
        String answer = new JSONObject().put("type", "live").put("data", new JSONObject().put("type", "text").put("content", "好呀")
                .put("id", id).put("username", "主播小美")).toString();
        relay("send", new JSONObject().put("session", host).put("msg", new JSONObject().put("uuid", "text-" + id)
                .put("sessionId", guest).put("sessionType", "P2P").put("msgType", "custom").put("content", "").put("attach", answer)));
        assertTrue("host's text", AppDriver.waitFor(5000, () -> shown(screen.findViewById(R.id.recyclerTextView), "主播小美:好呀") != null));

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.live_gift));
        assertTrue("gifts", AppDriver.waitFor(5000, () -> shown(screen.findViewById(R.id.giftBottomLayout), "玫瑰") != null));
        View rose = shown(screen.findViewById(R.id.giftBottomLayout), "玫瑰");
        while (rose.getTag(R.id.giftbundle) == null) {
            rose = (View) rose.getParent();
        }
        // the gift banner crosses MaxGiftLayout in an animation (which Robolectric plays at once): its text as it comes in
        List<String> banners = new ArrayList<String>();
        ((ViewGroup) screen.findViewById(R.id.maxGiftLayout).findViewById(R.id.layout1)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        banners.add(text(child, R.id.text));
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        AppDriver.idle(600);
        AppDriver.click(rose);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue("confirm", AppDriver.waitFor(5000, () -> !all(confirm, R.id.item).isEmpty()));
        AppDriver.click(all(confirm, R.id.item).get(0));
        assertTrue("given", AppDriver.waitFor(10000, () -> "30".equals(value("users", "hino", guest, "virmoney"))));
        assertNotNull(row("giftsreceived", "fromhino", guest));
        assertTrue("banner", AppDriver.waitFor(5000, () -> banners.contains("阿客 在 主播小美 房间\n送出了玫瑰")));

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.live_zp));
        Activity wheel = AppDriver.nextOf(LotteryActivity.class, 5000);
        TextView spun = (TextView) wheel.findViewById(R.id.lotteryTip);
        assertEquals("每次抽奖消耗10海贝，抽中的服务由播主表演", spun.getText().toString());
        AppDriver.idle(600);
        AppDriver.click(wheel, R.id.lotteryStart);
        assertTrue("spun", AppDriver.waitFor(10000, () -> spun.getText().toString().startsWith("抽中了：")));
        assertEquals("20", value("users", "hino", guest, "virmoney"));
        AppDriver.idle(600);
        AppDriver.click(wheel, R.id.lotteryClose);
        shadowOf(call).receiveResult(wheel.getIntent(), shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
        assertEquals(spun.getText().toString().substring(4), text(ShadowToast.getLatestToast().getView(), R.id.content));

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.live_dicing));
        Activity dice = AppDriver.nextOf(DicingActivity.class, 5000);
        AppDriver.idle(600);
        AppDriver.click(dice, R.id.tv_dicing_sure);
        TextView start = (TextView) dice.findViewById(R.id.tv_dicing_start);
        assertTrue("bets", AppDriver.waitFor(8000, () -> "开始游戏".equals(start.getText().toString())));
        AppDriver.type(dice, R.id.et_dicing, "唱首歌");
        AppDriver.idle(600);
        AppDriver.click(start);
        assertTrue("bet", AppDriver.waitFor(8000, () -> "play".equals(value("dicegames", "hino", guest, "state"))));
        // the host takes the bet: its answer reaches the guest as a notification
        JSONObject accept = new JSONObject().put("type", "live").put("data", new JSONObject().put("subtype", "dicegame")
                .put("status", "diceaccept").put("orderid", value("dicegames", "hino", guest, "orderid")));
        relay("notify", new JSONObject().put("session", session(HOST)).put("notification", new JSONObject()
                .put("sessionId", guest).put("sessionType", "P2P").put("content", accept.toString())));
        assertTrue("rolled", AppDriver.waitFor(15000, () -> dice.isFinishing()));
        String lost = value("dicegames", "hino", guest, "result").contains("\"ispay\":\"1\"") ? "1" : "0";
        assertEquals("1".equals(lost) ? "10" : "20", value("users", "hino", guest, "virmoney"));
        shadowOf(call).receiveResult(dice.getIntent(), shadowOf(dice).getResultCode(), shadowOf(dice).getResultIntent());
        // the system destroys the finished dice screen
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(dice);
        system.callActivityOnStop(dice);
        system.callActivityOnDestroy(dice);
        String tip = "1".equals(lost) ? "再战一局" : "好好欣赏表演吧";
        assertTrue("dice result", AppDriver.waitFor(5000, () -> shown(screen.findViewById(R.id.recyclerTextView), tip) != null));

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.live_daoju));
        assertTrue("stickers", AppDriver.waitFor(5000, () -> shown(screen.findViewById(R.id.daojuLayout), "墨镜") != null));
        View glasses = shown(screen.findViewById(R.id.daojuLayout), "墨镜");
        while (!(glasses.getParent() instanceof android.widget.GridView)) {
            glasses = (View) glasses.getParent();
        }
        AppDriver.idle(600);
        AppDriver.click(glasses);
        assertNotNull("members only", shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会员专享"));
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.idle(600);
        AppDriver.click(screen.findViewById(R.id.close));
        AppDriver.idle(600);
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue("ended", AppDriver.waitFor(10000, () -> call.isFinishing()));
        assertEquals("私播已结束", toast());
        assertTrue(AppDriver.waitFor(5000, () -> "close".equals(value("calls", "id", id, "state"))));
    }


    /**
     * The paid call's countdown end. Its 2:00 prompt and 3:00 end run on java.util.Timer (real time), so the host here
     * accepts back a call it has served 2:55 (init_time, as LiveCameraPresenter sends its service length): the prompt
     * shows at once with 5 s left, and at 3:00, nothing given, the call ends and the backend closes it.
     */
    @Test
    public void paidCallEndsAtThreeMinutes() throws Exception {
        String guest = paidGuest();
        View sheet = callSheet(login(guest));
        AppDriver.idle(600);
        AppDriver.click(sheet.findViewById(R.id.operation));
        android.support.v4.app.FragmentActivity call = (android.support.v4.app.FragmentActivity) AppDriver.nextOf(SiBoGuestActivity.class, 5000);
        assertTrue("applied", AppDriver.waitFor(10000, () -> "apply".equals(value("calls", "fromhino", guest, "state"))));
        String id = value("calls", "fromhino", guest, "id");
        api("/cihimobile/live1_6_0/livingaccept/", HOST, new JSONObject().put("type", "accept").put("id", id)
                .put("channel", HOST + "-" + guest).put("init_time", "175").put("livehino", HOST).put("fromhino", guest).toString());
        assertTrue("call screen", AppDriver.waitFor(10000,
                () -> call.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SiBoGuestPlayerFragment));
        SiBoGuestPlayerFragment player = (SiBoGuestPlayerFragment) call.getSupportFragmentManager().findFragmentById(R.id.container);
        hostVideo(player);
        View prompt = player.getView().findViewById(R.id.chargeCountDownView);
        assertTrue("prompt", AppDriver.waitFor(3000, () -> prompt.isShown() && "连线时间即将结束".equals(text(prompt, R.id.title))));
        assertTrue("ended", AppDriver.waitFor(10000, () -> call.isFinishing()));
        assertEquals("私播已结束", toast());
        assertTrue(AppDriver.waitFor(5000, () -> "close".equals(value("calls", "id", id, "state"))));
    }

    /**
     * A guest who bought 60 shells asks the host for a call; the host accepts, and the call runs on
     * SiBoOwnerPlayerFragment: the guest pays 20, the call starts on the backend with its timer, the bound screen
     * recorder asks for the capture consent, texts go both ways, and the guest's close ends the host's call.
     */
    @Test
    public void hostRunsPaidCall() throws Exception {
        String guest = paidGuest();
        login(HOST);
        String session = session(guest);
        String id = "call-" + guest;
        android.support.v4.app.FragmentActivity request = hostAccepts(guest, id, "阿明");
        assertEquals("40", value("users", "hino", guest, "virmoney"));
        View screen = request.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        TextView time = (TextView) screen.findViewById(R.id.time);
        assertTrue("timer", AppDriver.waitFor(5000, () -> !"00:00".equals(time.getText().toString())));
        assertTrue(poll(session).contains("accept"));
        Intent consent = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertNotNull("capture consent", consent);
        assertEquals("com.android.systemui", consent.getComponent().getPackageName());

        String text = new JSONObject().put("type", "live").put("data", new JSONObject().put("type", "text").put("content", "晚上好")
                .put("id", id).put("username", "阿明")).toString();
        relay("send", new JSONObject().put("session", session).put("msg", new JSONObject().put("uuid", "text-" + id)
                .put("sessionId", HOST).put("sessionType", "P2P").put("msgType", "custom").put("content", "").put("attach", text)));
        assertTrue("guest's text", AppDriver.waitFor(10000, () -> shown(screen.findViewById(R.id.recyclerTextView), "晚上好") != null));
        ((TextView) screen.findViewById(R.id.inputText)).setText("你好");
        AppDriver.click(screen.findViewById(R.id.sendBtn));
        assertTrue(poll(session).contains("你好"));

        api("/cihimobile/live/livingclose/", guest, new JSONObject().put("type", "close").put("id", id).put("fromhino", guest)
                .put("livehino", HOST).put("closestatus", "0").toString());
        assertTrue("ended", AppDriver.waitFor(10000, () -> request.isFinishing()));
        assertEquals("私播已结束", toast());
        assertEquals("close", value("calls", "id", id, "state"));
    }

    /**
     * In a running call the guest gives a rose (10); the host's call screen shows it in its gift list under
     * the guest's name, and the gift banner is told to both (the guest's screen shows it: guestRechargesAndRunsPaidCall).
     */
    @Test
    public void hostSeesGiftInCall() throws Exception {
        String guest = paidGuest();
        login(HOST);
        String session = session(guest);
        String id = "gift-" + guest;
        android.support.v4.app.FragmentActivity request = hostAccepts(guest, id, "阿客");
        View screen = request.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        api("/cihimobile/gift1_5_8/send/", guest, new JSONObject().put("dest", HOST).put("giftid", "1").put("num", 1).put("type", "2").toString());
        assertTrue("gift shown", AppDriver.waitFor(10000, () -> shown(screen.findViewById(R.id.recyclerGift), "玫瑰") != null));
        View gift = shown(screen.findViewById(R.id.recyclerGift), "玫瑰");
        assertEquals("阿客", text((View) gift.getParent(), R.id.name));
        assertEquals("30", value("users", "hino", guest, "virmoney"));
        assertTrue(poll(session).contains("giftnotice"));

        api("/cihimobile/live/livingclose/", guest, new JSONObject().put("type", "close").put("id", id).put("fromhino", guest)
                .put("livehino", HOST).put("closestatus", "0").toString());
        assertTrue("ended", AppDriver.waitFor(10000, () -> request.isFinishing()));
    }
}
