/*
 * Robolectric tests that drive the app's money screens end to end against the backend that
 * AppDriver reaches. Each test registers or seeds a user and logs in on the 我的 tab. It then taps
 * through screens with open and waits on toasts, lists and dialogs. Finally it checks the
 * backend's tables through rows. The helpers toast, ok and lucky read Robolectric's latest toast,
 * dialog and pop-up, so each must be called after the step that shows it. The pop-up tests also
 * sign in user 100200 over the API and the IM relay so that notices can be pushed to the test
 * user.
 */
package com.cynorio.jobs.money;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.login;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.relay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.LaunchActivity;
import com.cynorio.ui.activity.profile.SuperFuncActivity;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.activity.vip.VipPayActivity;
import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.activity.wallet.WalletActivity;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.service.DaoJuService;
import com.cynorio.service.GiftService;
import com.cynorio.ui.activity.found.SetInviterActivity;
import com.cynorio.ui.activity.found.TaskDetailActivity;
import com.cynorio.ui.activity.found.TodayTaskActivity;
import com.cynorio.ui.activity.wallet.WithdrawalActivity;
import com.cynorio.ui.shop.PayActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.im.push.CihiPushMessageHandler;

/** Shells, wallet, VIP, super props, background downloads, daily tasks, lucky pop-ups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoneyJobsTest {

    /** the backend's rows of a table that belong to the user */
    static JSONArray rows(String table, String hino) throws Exception {
        // Scans the whole table and keeps only rows whose "hino" equals the given one. optString
        // yields "" for a row without the field, so such rows never match a non-empty hino. An
        // empty table gives an empty array.
        JSONArray all = AppDriver.table(table), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (hino.equals(all.getJSONObject(i).optString("hino"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** taps a view and answers the screen it opens */
    static Activity open(Activity from, int id, Class<? extends Activity> cls) throws Exception {
        // The idle lets pending UI work settle so the tap lands on a laid-out view. nextOf then
        // waits up to 8 s for an activity of the class, and the assertion names that class when
        // none appears.
        AppDriver.idle(600);
        AppDriver.click(from, id);
        Activity a = AppDriver.nextOf(cls, 8000);
        assertNotNull("screen " + cls.getSimpleName(), a);
        return a;
    }

    static void toast(String text) {
        // Waits up to 8 s, then asserts again so a timeout reports the actual latest text rather
        // than a bare false. Only the latest toast is read, so if an earlier toast with the same
        // text is still the latest, the wait passes at once.
        AppDriver.waitFor(8000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** 我的 → 充值 lists the shell packs and the balance; paying with Alipay ends unpaid, the balance stays. */
    @Test
    public void rechargeShellsEndsUnpaid() throws Exception {
        String me = newUser("钱");
        Activity shop = open(login(me, ActivityMain.TAB_MINE), R.id.btn_recharge, ShellRechargeActivity.class);
        RecyclerView packs = shop.findViewById(R.id.recyclerview);
        // Both the adapter count and the bound child views must reach 2, because row searches
        // child views and not adapter data.
        assertTrue("packs listed", AppDriver.waitFor(8000, () -> packs.getAdapter().getItemCount() == 2 && packs.getChildCount() == 2));
        TextView balance = shop.findViewById(R.id.tv_balance);
        // A fresh account's balance is shown as "0".
        assertTrue(AppDriver.waitFor(8000, () -> "0".equals(balance.getText().toString())));
        AppDriver.click(shop, R.id.pay);
        // With no pack chosen, 支付 only prompts, so this tap must come before a pack is selected.
        toast("请选择充值信息");
        // Selects the pack by tapping the layout of the row whose count reads 60海贝.
        AppDriver.click(row(packs, R.id.count, "60海贝").findViewById(R.id.layout));
        AppDriver.idle(600);
        AppDriver.click(shop, R.id.pay);
        toast("用户中途取消");
        assertEquals("0", balance.getText().toString());
        // Only the second tap reached payment, so exactly one pay order exists for the user.
        assertEquals(1, rows("payorders", me).length());
    }

    /** the (first) row of a list whose view R.id.<id> shows the text */
    static View row(ViewGroup list, int id, String text) {
        // Looks only at currently attached children, so rows that are scrolled off or not yet
        // bound are not found. The first match wins, and null comes back when none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** taps 确定 of the latest CihiAlertDialog */
    static void ok() {
        // Fails the test when no dialog has been shown yet. Otherwise it taps 确定 on whichever
        // dialog came last.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", d);
        AppDriver.idle(600);
        AppDriver.click(d.findViewById(R.id.ok));
    }

    /** a user with earnings (the test's own row of the backend, as the operator's books hold it); password 123456 */
    static String earner(double earnings, double withdrawn) throws Exception {
        String phone = AppDriver.phone();
        // The HiNo is "9" followed by the phone from its fourth character on; a phone
        // "13800001234" gives "9800001234".
        String hino = "9" + phone.substring(3);
        // Writes the user row straight into the backend's users table, so the earnings and
        // withdrawn amounts exist without any real income.
        AppDriver.put("users", new JSONObject().put("hino", hino).put("phone", phone).put("password", "123456")
                .put("username", "钱").put("sex", "男").put("inithead", "/head/100300.png")
                .put("earnings", earnings).put("withdrawn", withdrawn));
        return hino;
    }

    /** 我的 → 提现 shows the earnings; 提现 withdraws what is left once it reaches 100, then the button stays off. */
    @Test
    public void walletWithdrawsWhatIsLeftAboveTheLimit() throws Exception {
        // 236.4 earned minus 80 withdrawn leaves 156.40 takeable, and both amounts are shown with
        // two decimals.
        String me = earner(236.4, 80);
        Activity wallet = open(login(me, ActivityMain.TAB_MINE), R.id.btn_withdraws, WalletActivity.class);
        TextView total = wallet.findViewById(R.id.tv_total_profit);
        TextView left = wallet.findViewById(R.id.tv_takeable_profit);
        Button withdraw = wallet.findViewById(R.id.btn_withdraws);
        assertTrue(AppDriver.waitFor(8000, () -> "236.40".equals(total.getText().toString())));
        assertEquals("156.40", left.getText().toString());
        assertTrue(withdraw.isEnabled());
        assertEquals("提现", withdraw.getText().toString());
        Activity form = open(wallet, R.id.btn_withdraws, WithdrawalActivity.class);
        // The wallet hands the takeable amount to the form in this extra, so the form can withdraw
        // it in full.
        assertEquals(156.4, form.getIntent().getDoubleExtra("extra_money_amount", 0), 0.001);
        AppDriver.idle(600);
        AppDriver.click(form, R.id.btn_submit_application);
        // An empty Alipay account is refused locally, before any confirmation dialog.
        toast("支付宝账号不能为空");
        AppDriver.type(form, R.id.et_alipay_account, "me@pay.example");
        AppDriver.idle(600);
        AppDriver.click(form, R.id.btn_submit_application);
        // The filled form asks for confirmation first; only after 确定 does the submitted toast
        // come.
        ok();
        toast("提现申请已提交");
        JSONArray paid = rows("withdrawals", me);
        assertEquals(1, paid.length());
        // The backend's withdrawal row carries the whole takeable amount as rmb.
        assertEquals(156.4, paid.getJSONObject(0).getDouble("rmb"), 0.001);
        // back on the wallet, which fetches again: nothing left, below the limit the button is off
        assertTrue(form.isFinishing());
        // Robolectric does not deliver activity results by itself. The test takes the wallet's
        // started-for-result intent off its queue and hands back the form's result code and
        // intent, which makes the wallet fetch again.
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After the refetch, 0.00 is left, which is below 100, so the button turns off and its
        // label changes; the total is unchanged.
        assertTrue(AppDriver.waitFor(8000, () -> "0.00".equals(left.getText().toString()) && !withdraw.isEnabled()));
        assertEquals("满100元可提现", withdraw.getText().toString());
        assertEquals("236.40", total.getText().toString());
    }

    /** 我的 → 会员 → 马上成为会员 lists the plans; paying one ends unpaid and the account stays without VIP. */
    @Test
    public void buyingVipEndsUnpaid() throws Exception {
        String me = newUser("钱");
        Activity center = open(login(me, ActivityMain.TAB_MINE), R.id.lyt_mine_vip_option, VipCenterActivity.class);
        // The label shown to an account without VIP.
        assertEquals("马上成为会员", ((Button) center.findViewById(R.id.join_vip_btn)).getText().toString());
        Activity plans = open(center, R.id.join_vip_btn, VipPayActivity.class);
        ListView list = plans.findViewById(R.id.vip_pay_lv);
        assertTrue("plans", AppDriver.waitFor(8000, () -> list.getChildCount() == 2));
        // Taps the first plan's pay button; the PayActivity it opens must show that plan's price
        // of 198.00.
        AppDriver.click(list.getChildAt(0).findViewById(R.id.btn_option_pay));
        Activity pay = AppDriver.nextOf(PayActivity.class, 5000);
        assertEquals("¥ 198.00", ((TextView) pay.findViewById(R.id.external_txt_value)).getText().toString());
        AppDriver.idle(600);
        // Starting the payment ends in the failure toast.
        AppDriver.click(pay, R.id.pay_page);
        toast("支付失败");
        JSONArray orders = rows("payorders", me);
        assertEquals(1, orders.length());
        assertEquals("vip", orders.getJSONObject(0).getString("kind"));
        assertEquals("0", orders.getJSONObject(0).getString("paid"));
        // The order is kind "vip" with paid "0", and viptime stays "" (optString also gives ""
        // when the field is absent).
        assertEquals("", rows("users", me).getJSONObject(0).optString("viptime"));
    }

    /** 我的 → 道具 lists the props; without VIP buying one leads to the VIP center and nothing is bought. */
    @Test
    public void superPropsNeedVip() throws Exception {
        String me = newUser("钱");
        Activity props = open(login(me, ActivityMain.TAB_MINE), R.id.lyt_mine_prop_option, SuperFuncActivity.class);
        RecyclerView list = props.findViewById(R.id.recyclerView);
        // Waits for all three props to be bound as child views so row can find one.
        assertTrue("props", AppDriver.waitFor(8000, () -> list.getChildCount() == 3));
        View prop = row(list, R.id.func_name, "阅后自动删除");
        assertNotNull(prop);
        // Tapping the price of a prop without VIP shows a dialog; its 确定 opens the VIP center.
        AppDriver.click(prop.findViewById(R.id.func_price));
        ok();
        assertNotNull("VIP center", AppDriver.nextOf(VipCenterActivity.class, 5000));
        // No prop row was written for the user.
        assertEquals(0, rows("mytools", me).length());
    }

    /** A host's 我的 starts the sticker download, the gift panel's catalogue the gift animations; both land where the panels read them. */
    @Test
    public void stickersAndGiftAnimationsDownloadInTheBackground() throws Exception {
        // Seed host 100200's 我的 tab starts the sticker download, and getAllGift fetches the gift
        // catalogue that starts the gift download.
        login("100200", ActivityMain.TAB_MINE);
        GiftUtil.getAllGift();
        // Both files are named by item id "2" under the paths and suffixes the panels read.
        File sticker = new File(DaojuUtils.DAOJU_SIBO_PATH + "2" + DaojuUtils.DAOJU_BUNDLE_SUFFIX);
        File gift = new File(DaojuUtils.DAOJU_SVGA_PATH + "2" + DaojuUtils.DAOJU_SVGA_SUFFIX);
        // the system runs each download service the app starts
        assertTrue("downloaded", AppDriver.waitFor(15000, () -> {
            // Robolectric only records started services. Each poll takes the next recorded intent
            // and runs create and startCommand (flags 0, start id 1) on the matching service; any
            // other intent is dropped. File.length is 0 for a file that doesn't exist yet.
            Intent start = shadowOf(AppDriver.app()).getNextStartedService();
            String cls = start == null ? "" : start.getComponent().getClassName();
            if (cls.equals(GiftService.class.getName())) {
                Robolectric.buildService(GiftService.class, start).create().startCommand(0, 1);
            } else if (cls.equals(DaoJuService.class.getName())) {
                Robolectric.buildService(DaoJuService.class, start).create().startCommand(0, 1);
            }
            return sticker.length() > 0 && gift.length() > 0;
        }));
        // The downloaded catalogue holds gift 2 under this name.
        assertEquals("跑车", GiftUtil.getGiftById("2").getName());
    }

    /** The push "金币任务" opens today's tasks; the inviter task leads to setting my inviter, once. */
    @Test
    public void dailyTasksAndSettingMyInviter() throws Exception {
        String me = newUser("钱");
        ActivityMain main = login(me, ActivityMain.TAB_MINE);
        Map<String, String> push = new HashMap<>();
        // The payload map is built the way onNotificationClicked reads it.
        push.put("type", "11");
        new CihiPushMessageHandler().onNotificationClicked(AppDriver.app(), push);
        // the click opens the start screen, which closes on the running app; the system brings the main screen back
        Activity launch = AppDriver.nextOf(LaunchActivity.class, 8000);
        assertTrue(AppDriver.waitFor(10000, launch::isFinishing));
        // The pause and resume stand for that return; today's tasks are expected only after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Activity tasks = AppDriver.nextOf(TodayTaskActivity.class, 5000);
        assertNotNull("today's tasks", tasks);
        ListView need = tasks.findViewById(R.id.needTask);
        // The row is looked up again before the tap because the list may rebind its children in
        // between.
        assertTrue(AppDriver.waitFor(8000, () -> row(need, R.id.tvName, "填写邀请人嗨号") != null));
        AppDriver.idle(600);
        AppDriver.click(row(need, R.id.tvName, "填写邀请人嗨号"));
        Activity detail = AppDriver.nextOf(TaskDetailActivity.class, 5000);
        // A new user's inviter task starts as 未完成.
        assertEquals("未完成", ((TextView) detail.findViewById(R.id.tvState)).getText().toString());
        Activity set = open(detail, R.id.setinviterbtn, SetInviterActivity.class);
        View send = ((TopNavigationBar) set.findViewById(R.id.setinvitetopbar)).getRightButton();
        AppDriver.type(set, R.id.inviteredittext, me);
        AppDriver.click(send);
        // Entering one's own HiNo is refused locally with a toast, before any dialog.
        toast("不能使用自己的嗨号");
        // An unknown HiNo passes the local check. After 确定 the backend refuses it, the refusal
        // comes as a dialog titled 无效的嗨号, and the second ok dismisses that dialog.
        AppDriver.type(set, R.id.inviteredittext, "999999");
        AppDriver.idle(600);
        AppDriver.click(send);
        ok();
        assertTrue("refused", AppDriver.waitFor(8000, () -> "无效的嗨号".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString())));
        ok();
        // The seed host's HiNo is valid, so after 确定 the success layout shows and the backend's
        // row gains the inviter.
        AppDriver.type(set, R.id.inviteredittext, "100200");
        AppDriver.idle(600);
        AppDriver.click(send);
        ok();
        View done = set.findViewById(R.id.successlayout);
        assertTrue("inviter set", AppDriver.waitFor(8000, () -> done.getVisibility() == View.VISIBLE));
        assertTrue("inviter on the backend", AppDriver.waitFor(8000, () -> {
            try {
                // Any exception while reading the table counts as "not yet", so the wait keeps
                // polling.
                return "100200".equals(rows("users", me).getJSONObject(0).optString("inviter"));
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** the lucky-draw system notice, sent to the user through the IM relay from the seed host's session */
    static PopupWindow lucky(String session, String to, JSONObject data) throws Exception {
        // Remembers the current pop-up so the wait accepts only a different one that is showing.
        PopupWindow before = shadowOf(AppDriver.app()).getLatestPopupWindow();
        // The IM content is a JSON string with type "lucky" and the draw's data nested under
        // "data". It is sent P2P to the user from the given session.
        String content = new JSONObject().put("type", "lucky").put("data", data).toString();
        relay("notify", new JSONObject().put("session", session).put("notification",
                new JSONObject().put("sessionId", to).put("sessionType", "P2P").put("content", content)));
        assertTrue("pop-up", AppDriver.waitFor(10000, () -> {
            PopupWindow p = shadowOf(AppDriver.app()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        }));
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    /** The lucky draw's coupon pop-up leads to the shop tab, its shells pop-up to the host list. */
    @Test
    public void luckyPopupsLeadToShopAndHostList() throws Exception {
        String me = newUser("钱");
        ActivityMain main = login(me, ActivityMain.TAB_MINE);
        ViewPager pages = main.findViewById(R.id.mainViewPager);
        // Signs user 100200 in over the API for a token, then opens an IM relay session with it;
        // lucky sends from that session.
        String token = api("/cihimobile/login/on/", "100200", new JSONObject().put("password", "123456")
                .put("logintype", "login").put("phoneid", "peer-100200")).getJSONObject("data").getString("token");
        String session = relay("login", new JSONObject().put("account", "100200").put("token", token)).getString("session");
        PopupWindow coupon = lucky(session, me, new JSONObject().put("subtype", "ticket").put("money", "20").put("dateend", "2027-01-01"));
        // A ticket draw of money 20 gives this title.
        assertEquals("轻松获得20元优惠券!", ((TextView) coupon.getContentView().findViewById(R.id.title)).getText().toString());
        AppDriver.click(coupon.getContentView().findViewById(R.id.go_shop));
        // go_shop switches the main pager to the shop tab and closes the pop-up.
        assertTrue("shop tab", AppDriver.waitFor(3000, () -> pages.getCurrentItem() == ActivityMain.TAB_SHOP && !coupon.isShowing()));
        PopupWindow shells = lucky(session, me, new JSONObject().put("subtype", "haibei").put("haibei", "30"));
        // The haibei amount is shown padded with a space on each side.
        assertEquals(" 30 ", ((TextView) shells.getContentView().findViewById(R.id.haibei)).getText().toString());
        AppDriver.idle(600);
        AppDriver.click(shells.getContentView().findViewById(R.id.go_connect));
        // go_connect switches the pager to the host list tab and closes the pop-up.
        assertTrue("host list", AppDriver.waitFor(3000, () -> pages.getCurrentItem() == ActivityMain.TAB_SIBO && !shells.isShowing()));
    }

    /** A shells pop-up closed by a touch outside it does not keep the next one from showing. */
    @Test
    public void luckyPopupClosedOutsideShowsNextOne() throws Exception {
        String me = newUser("钱");
        login(me, ActivityMain.TAB_MINE);
        String token = api("/cihimobile/login/on/", "100200", new JSONObject().put("password", "123456")
                .put("logintype", "login").put("phoneid", "peer-100200")).getJSONObject("data").getString("token");
        String session = relay("login", new JSONObject().put("account", "100200").put("token", token)).getString("session");
        PopupWindow first = lucky(session, me, new JSONObject().put("subtype", "haibei").put("haibei", "30"));
        AppDriver.idle(600);
        // Sends an ACTION_OUTSIDE event (down and event time 0, at 0,0, no meta state) to the
        // pop-up's root, as a touch outside it would.
        first.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(first.isShowing());
        // The next notice must still produce a new pop-up that is showing, with its own amount.
        PopupWindow next = lucky(session, me, new JSONObject().put("subtype", "haibei").put("haibei", "50"));
        assertEquals(" 50 ", ((TextView) next.getContentView().findViewById(R.id.haibei)).getText().toString());
    }
}
