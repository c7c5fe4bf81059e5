/*
 * Robolectric tests that open screens straight from intents with the extras their code reads, then
 * check what they show and what they write to the backend. login registers and signs in a fresh
 * account and keeps its phone in a static field, so oldPasswordReset reads that field only after
 * its own login call. shows walks a view tree for visible text, find returns the first view that
 * matches a predicate, and rowOf looks a value up in a backend table. Some tests also write
 * backend rows or files first, through api, AppDriver.put or an HTTP PUT, so that the screens have
 * data to load.
 */
package com.cynorio.jobs.orphans;

import static com.cynorio.AppDriver.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.services.core.PoiItem;
import com.cynorio.AppDriver;
import com.cynorio.InstantScroller;
import com.cynorio.R;
import com.cynorio.common.mediachooser.activity.MediaChooserActivity;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.ui.activity.broadcast.PraiseCountActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiBoGuestActivity;
import com.cynorio.ui.activity.broadcast.sibo.SiBoPlayActivity;
import com.cynorio.ui.activity.found.CountrySelectActivity;
import com.cynorio.ui.activity.found.MoneyGuideActivity;
import com.cynorio.ui.activity.main.BroadcastFragment;
import com.cynorio.ui.activity.goods.HotSalePresenter;
import com.cynorio.ui.activity.gift.GiftOwnerActivity;
import com.cynorio.ui.activity.main.NearPersonActivity;
import com.cynorio.ui.activity.maphelp.MapActivity;
import com.cynorio.ui.activity.near.PopulateActivity;
import com.cynorio.ui.activity.profile.GiftActivity;
import com.cynorio.ui.activity.profile.NewUserInfoActivity;
import com.cynorio.ui.activity.vip.VipGuideActivity;
import com.cynorio.ui.activity.vip.VipIdentityActivity;
import com.cynorio.util.SPUtil;
import com.google.gson.Gson;

/** Screens that nothing in the tree starts, opened directly with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = InstantScroller.class)
public class OrphanJobsTest {

    /**
     * The phone of the latest login call; each test's login overwrites it.
     */
    static String phone;

    /** registers a fresh account (password 123456), logs in through the login screen and answers its HiNo */
    static String login() throws Exception {
        phone = AppDriver.phone();
        // The username is 孤 followed by the phone from its eighth character on; a phone
        // "13800001234" gives 孤1234.
        String hino = AppDriver.newUser("孤" + phone.substring(7), phone);
        AppDriver.login(hino, ActivityMain.TAB_SIBO);
        return hino;
    }

    static Activity open(Class<? extends Activity> cls, String... extras) throws Exception {
        Intent i = new Intent(AppDriver.app(), cls);
        // The extras come as key and value pairs, so their count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return AppDriver.launch(i);
    }

    /** whether a shown TextView of the view tree holds the text */
    static boolean shows(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree. Text matches by contains, not
        // equality.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches the activity's whole window from its decor view.
     */
    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * True when any row of the table has the field equal to the value; a missing field reads as
     * "".
     */
    static boolean rowOf(String table, String field, String value) throws Exception {
        JSONArray rows = AppDriver.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                return true;
            }
        }
        return false;
    }

    /** Apply to be a 达人 (the older nearby tab's header) */
    @Test
    public void applyDaren() throws Exception {
        String me = login();
        // the older tab's new-users page, its one-time tip seen: the wish button shows the tip again, whose link applies
        SPUtil.getInstance().setBoolPreferences("sibo", true);
        // A bare FragmentActivity hosts the tab. commitNow attaches the fragment at once, so its
        // views exist before moveToSeconed runs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        BroadcastFragment tab = BroadcastFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.moveToSeconed();
        AppDriver.idle(600);
        assertTrue(host.findViewById(R.id.wishHere).isShown());
        AppDriver.click(host, R.id.wishHere);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != null && tip.isShowing());
        // The tip's link opens the application screen.
        AppDriver.click(tip.findViewById(R.id.darenApply));
        Activity a = AppDriver.nextOf(PopulateActivity.class, 5000);
        AppDriver.click(a, R.id.populateJoin);
        assertTrue("success toast", AppDriver.waitFor(10000, () -> "申请成功，请等待审核".equals(ShadowToast.getTextOfLatestToast())));
        // The application is stored under the user's HiNo.
        assertTrue("application stored", rowOf("darenapply", "hino", me));
        AppDriver.idle(600);
        // A second tap on an application under review only toasts and then closes the screen.
        AppDriver.click(a, R.id.populateJoin);
        assertEquals("你的申请正在审核中", ShadowToast.getTextOfLatestToast());
        assertTrue("closes itself", AppDriver.waitFor(5000, a::isFinishing));
        // a new user's preview video (the host's uploaded clip; the player shadow plays it for 1 s), then the host's guest page
        HttpURLConnection put = (HttpURLConnection) new URL(AppDriver.BACKEND + "/files/preview/100200.mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        assertEquals(200, put.getResponseCode());
        // Every data source the player shadow opens reports a 1000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Gson builds the item from JSON, and it goes to the play screen under the "siboitem"
        // extra.
        SiboItem item = new Gson().fromJson("{\"hino\":\"100200\",\"nickname\":\"主播小美\",\"status\":\"1\",\"type\":\"1\","
                + "\"inithead\":\"https://video.appserver.example/head/100200.png\",\"previewphoto\":\"https://video.appserver.example/head/100200.png\",\"previewurl\":\"https://video.appserver.example/preview/100200.mp4\"}", SiboItem.class);
        Activity play = AppDriver.launch(new Intent(AppDriver.app(), SiBoPlayActivity.class).putExtra("siboitem", item));
        assertTrue(shows(play, "主播小美"));
        // When the preview ends, the guest page opens; the wait covers the clip plus loading time.
        Activity guest = AppDriver.nextOf(SiBoGuestActivity.class, 20000);
        assertNotNull("guest page after the preview", guest);
    }

    /** The gift hall shows a received free gift; its records page lists who sent it */
    @Test
    public void giftHall() throws Exception {
        String me = login();
        // 阿明 sends the free 猫耳 (value 0; paid gifts need shells, which nobody can buy from the unpaid stand-in)
        api("/cihimobile/gift1_5_8/send/", "100300", new JSONObject().put("dest", me).put("giftid", "").put("num", 1).put("type", "0"));
        Activity a = open(GiftActivity.class);
        assertTrue("gift on the wall", AppDriver.waitFor(10000, () -> shows(a, "猫耳 x1")));
        // The top bar's right button starts the records page. Its intent is checked for the
        // owner's hino, then launched by hand, because Robolectric only records it.
        AppDriver.click(((com.cynorio.ui.widget.TopNavigationBar) a.findViewById(R.id.minegifttopbar)).getRightButton());
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(GiftOwnerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(me, next.getStringExtra("hino"));
        Activity o = AppDriver.launch(next);
        assertTrue("sender listed", AppDriver.waitFor(10000, () -> shows(o, "阿明")));
    }

    /** The older profile page shows another user's name; the praise list of my post shows who praised it */
    @Test
    public void olderProfileAndPraiseList() throws Exception {
        String me = login();
        // Both profile pages take the other user's HiNo in the "HiNum" extra.
        Activity a = open(NewUserInfoActivity.class, "HiNum", "100200");
        assertTrue("name shown", AppDriver.waitFor(10000, () -> shows(a, "主播小美")));
        Activity u = open(com.cynorio.ui.activity.profile.UserInfoActivity.class, "HiNum", "100200");
        assertTrue("name on the oldest page", AppDriver.waitFor(10000, () -> shows(u, "主播小美")));
        JSONObject r = api("/cihimobile/appeal1_5_7/add/", me, new JSONObject().put("type", "0").put("content", "孤儿页"));
        // The new post's aid is read from "data" when present, else from the top level.
        String aid = r.has("data") ? r.getJSONObject("data").getString("aid") : r.getString("aid");
        // User 100300 praises the post, so the praise list has one entry.
        api("/mobile/appeal1_5_7/praise/", "100300", new JSONObject().put("aid", aid).put("type", "1"));
        Activity p = open(PraiseCountActivity.class, "aid", aid, "num", "1");
        assertTrue("praiser listed", AppDriver.waitFor(10000, () -> shows(p, "阿明")));
    }

    /** The older nearby list shows the other users */
    @Test
    public void nearPeople() throws Exception {
        login();
        Activity a = open(NearPersonActivity.class);
        assertTrue("seed host listed", AppDriver.waitFor(15000, () -> shows(a, "主播小美")));
    }

    /** The map pickers list the places near the device, nearest first, and hand back the one picked */
    @Test
    public void mapPicker() throws Exception {
        // The last known GPS location is set before the map screen opens, so the screen finds the
        // device there.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2588);
        here.setLongitude(120.1508);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        login();
        Activity a = open(MapActivity.class);
        ListView places = (ListView) a.findViewById(R.id.ListView);
        assertTrue("places within 3 km", AppDriver.waitFor(5000, () -> places.getCount() == 2));
        assertTrue("nearest shown", shows(a, "西湖区北山街"));
        // Picks the place at position 1 and confirms with the top bar's right button. The result
        // carries that place's text and latitude.
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        AppDriver.click(a, R.id.btnTopBarRight);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("西湖,西湖区龙井路1号", shadowOf(a).getResultIntent().getStringExtra("text"));
        assertEquals(30.2460, shadowOf(a).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        // the POI picker: the same places under its search button; a tap hands the place back
        Activity l = open(com.cynorio.ui.activity.maphelp.LocationSelectActivity.class);
        ListView near = (ListView) l.findViewById(R.id.maplist);
        assertTrue("places listed", AppDriver.waitFor(5000, () -> shows(l, "西湖区龙井路1号")));
        // The POI picker lists the same places; tapping position 2 finishes it at once with that
        // place as "poiItem".
        assertEquals("断桥残雪", ((PoiItem) near.getItemAtPosition(1)).getTitle());
        near.performItemClick(near.getAdapter().getView(2, null, near), 2, 2);
        assertTrue(l.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertEquals("西湖", ((PoiItem) shadowOf(l).getResultIntent().getParcelableExtra("poiItem")).getTitle());
    }

    /** The VIP pages load their pages; the VIP landing page leads to the main screen */
    @Test
    public void vipPages() throws Exception {
        login();
        Activity a = open(VipIdentityActivity.class);
        AppDriver.idle(500);
        WebView w = findWeb(a.getWindow().getDecorView());
        // The first WebView of the window must have loaded the VIP page.
        assertEquals("https://pages.vipservice.example/vip/vip.html", shadowOf(w).getLastLoadedUrl());
        Activity g = open(VipGuideActivity.class);
        AppDriver.click(g, R.id.vipguidebutton);
        // The guide button starts the main screen.
        assertEquals(ActivityMain.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** the first view of the tree that matches, or null */
    static View find(View v, java.util.function.Predicate<View> match) {
        // Tests the root first, then the children depth first in order. It returns null when
        // nothing matches.
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static WebView findWeb(View v) {
        return (WebView) find(v, w -> w instanceof WebView);
    }

    /** Nationality picker returns name and code; earning guide and media chooser open */
    @Test
    public void otherOrphans() throws Exception {
        login();
        Activity c = open(CountrySelectActivity.class);
        ListView list = (ListView) c.findViewById(R.id.list);
        // Position 0 is a header row, and tapping it does nothing. Position 1 finishes the picker
        // with that country's name and code.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue("header row does nothing", !c.isFinishing());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(c.isFinishing());
        Intent r = shadowOf(c).getResultIntent();
        assertEquals("澳大利亚", r.getStringExtra("country"));
        assertEquals("61", r.getStringExtra("countrykey"));
        // The guide screen stays open after launch.
        assertTrue(!open(MoneyGuideActivity.class).isFinishing());
        Activity m = open(MediaChooserActivity.class);
        AppDriver.idle(500);
        // The chooser attaches at least one fragment.
        assertTrue("a chooser fragment", !((android.support.v4.app.FragmentActivity) m).getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The old password reset checks phone, code and length, then sets the new password with the SMS code */
    @Test
    public void oldPasswordReset() throws Exception {
        String me = login();
        Activity a = open(com.cynorio.ui.activity.mobil.FindByMobilActivity.class);
        AppDriver.type(a, R.id.inputTel, "123");
        // A three-digit number is refused locally before any code is sent.
        AppDriver.click(a, R.id.btn_getCaptcha);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        AppDriver.type(a, R.id.inputTel, phone);
        // Reads the stub's current code first so the wait can tell a newly sent code from one
        // already there. The one-element array lets the lambda store the code it read.
        String old = AppDriver.backend("/stub/sms?phone=" + phone).trim();
        AppDriver.idle(600);
        AppDriver.click(a, R.id.btn_getCaptcha);
        String[] code = new String[1];
        assertTrue("code sent", AppDriver.waitFor(10000, () -> {
            try {
                code[0] = AppDriver.backend("/stub/sms?phone=" + phone).trim();
            } catch (Exception e) {
                code[0] = "";
            }
            // Accepts only a code of four or more digits that differs from the earlier one; a
            // failed read counts as "".
            return code[0].matches("\\d{4,}") && !code[0].equals(old);
        }));
        AppDriver.type(a, R.id.inputCaptcha, code[0]);
        AppDriver.type(a, R.id.inputnewpass, "654");
        AppDriver.idle(600);
        AppDriver.click(a, R.id.complete);
        // A password shorter than six characters is refused before the backend is called.
        assertEquals("请输入不少于六位的密码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(a, R.id.inputnewpass, "654321");
        AppDriver.idle(600);
        AppDriver.click(a, R.id.complete);
        assertTrue("changed", AppDriver.waitFor(10000, () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        // Logging in over the API with the new password shows the backend changed it.
        JSONObject r = api("/cihimobile/login/on/", me, new JSONObject().put("password", "654321").put("logintype", "login").put("phoneid", "x"));
        assertTrue("logs in with the new password", r.has("data") && r.getJSONObject("data").has("token"));
    }

    /** the view of the tree whose tag is an ad of the hot-sale header that opens a web page (type "1") */
    static View adPage(View v) {
        // Matches a view tagged with a SaleAdInfo whose type is "1".
        return find(v, ad -> ad.getTag() instanceof HotSalePresenter.AdItem.SaleAdInfo
                && "1".equals(((HotSalePresenter.AdItem.SaleAdInfo) ad.getTag()).getType()));
    }

    /**
     * The old mall's host: the hot-sale list opens its product, its header's ad page shares through 分享, the orders
     * sit in their tabs, a help page goes back on Back
     */
    @Test
    public void oldMall() throws Exception {
        String me = login();
        // Adds an address over the API, then submits an order of one good "1" to it; the order id
        // is kept for the order tabs.
        String addr = api("/cihimobile/goods1_5_9/updateaddress/", me, new JSONObject().put("type", "add").put("addressee", "张三")
                .put("phone", "13900001111").put("province", "广东").put("city", "深圳").put("district", "南山").put("addrname", "科技路1号"))
                .getJSONObject("data").getString("addrid");
        String id = api("/cihimobile/goods1_5_9/submitorder/", me, new JSONObject().put("addrid", addr).put("submittype", "1")
                .put("goods", "[{\"goodid\":\"1\",\"num\":\"1\"}]")).getJSONObject("data").getString("orderid");
        // Puts an ad row straight into the goods table, with ad "1" and type "1", so the hot-sale
        // header shows a web-page ad.
        AppDriver.put("goods", new JSONObject().put("goodid", "adsummer").put("name", "夏日活动").put("ad", "1").put("type", "1")
                .put("imgurl", "https://b.mall.example/goods/1.png").put("weburl", "https://b.mall.example/ad/summer.html").put("sharemsg", "夏日特惠"));
        Activity a = open(com.cynorio.ui.activity.goods.MallActivity.class);
        ViewGroup list = (ViewGroup) a.findViewById(R.id.rvHotSell);
        assertTrue("hot sale listed", AppDriver.waitFor(10000, () -> list.getChildCount() > 0 && shows(list, "香水")));
        AppDriver.idle(600);
        // Tapping the first hot-sale row starts the product screen with goodId "1"; the test
        // launches that intent itself.
        AppDriver.click(list.getChildAt(0));
        Intent good = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("1", good.getStringExtra("goodId"));
        Activity product = AppDriver.launch(good);
        assertTrue("its product", AppDriver.waitFor(10000, () -> shows(product, "香水")));
        // the header's ad page: 分享 shows on it alone; a platform of its board answers "not installed" through the host
        View share = a.findViewById(R.id.btn_share);
        // 分享 is hidden while the list shows.
        assertEquals(View.GONE, share.getVisibility());
        AppDriver.idle(600);
        AppDriver.click(adPage(a.getWindow().getDecorView()));
        assertTrue("ad page", AppDriver.waitFor(5000, () -> share.getVisibility() == View.VISIBLE));
        assertEquals("https://b.mall.example/ad/summer.html", shadowOf(findWeb(a.getWindow().getDecorView())).getLastLoadedUrl());
        AppDriver.idle(600);
        AppDriver.click(share);
        // Picks the first platform of the share board's list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("not installed", AppDriver.toast("分享失败，你还未安装该应用"));
        // Back leaves the ad page for the list and hides 分享 again.
        a.onBackPressed();
        assertTrue("back on the list", AppDriver.waitFor(5000, () -> share.getVisibility() == View.GONE && shows(list, "香水")));
        // the unpaid order: under 全部 and 待付款, not under 待发货 and 已发货
        Activity o = AppDriver.launch(new Intent(AppDriver.app(), com.cynorio.ui.activity.goods.MallActivity.class)
                .putExtra("page", com.cynorio.ui.activity.goods.MallActivity.PAGE_ORDER));
        android.support.v4.app.Fragment orders = ((android.support.v4.app.FragmentActivity) o).getSupportFragmentManager().findFragmentById(R.id.container);
        // For each of the four tabs, the test taps its indicator and picks the child fragment
        // whose "type" argument equals the tab index. The array lets the lambda read that page.
        for (int tab = 0; tab < 4; tab++) {
            AppDriver.click(((ViewGroup) o.findViewById(R.id.indicatorMain)).getChildAt(tab));
            View[] page = new View[1];
            for (android.support.v4.app.Fragment f : orders.getChildFragmentManager().getFragments()) {
                page[0] = f.getArguments().getInt("type") == tab ? f.getView() : page[0];
            }
            // Tabs 0 and 1 (全部, 待付款) must show the order number with mainBack gone. Tabs 2 and 3
            // must have orderList gone and no order.
            boolean listed = tab < 2;
            assertTrue("tab " + tab, AppDriver.waitFor(10000, () -> page[0].findViewById(listed ? R.id.mainBack : R.id.orderList)
                    .getVisibility() == View.GONE && shows(page[0], "SN" + id) == listed));
        }
        Activity h = AppDriver.launch(new Intent(AppDriver.app(), com.cynorio.ui.activity.goods.MallActivity.class)
                .putExtra("page", com.cynorio.ui.activity.goods.MallActivity.PAGE_HELP));
        AppDriver.idle(600);
        // The guide opens its page in a WebView inside the help center.
        AppDriver.click(h, R.id.layoutGuide);
        AppDriver.idle(500);
        assertEquals("https://help.example/help/guide.html", shadowOf(findWeb(h.getWindow().getDecorView())).getLastLoadedUrl());
        h.onBackPressed();
        AppDriver.idle(500);
        // Back removes the WebView but keeps the help center open.
        assertTrue("back on the help center", shows(h, "购物指南") && findWeb(h.getWindow().getDecorView()) == null && !h.isFinishing());
    }
}
