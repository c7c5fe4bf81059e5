/*
 * Robolectric tests of the mall flows: listing and categories, product page, cart, order
 * confirmation and payment, the orders list and coupons. Each test seeds backend state through api
 * or put, drives the screens, then reads tables back with rows(), which filters a table by
 * field/value pairs; cart() narrows that to one cart line's quantity. all, inRow and text find a
 * control by id inside the list item whose text contains a label, so taps land on the right row of
 * a RecyclerView or AbsListView. tap idles before clicking, tapTicking also advances the shadow
 * clock from a side thread, and ok confirms the latest dialog. order() creates an address and a
 * buy-now order that the order tests build on.
 */
package com.cynorio.jobs.shop;

import static com.cynorio.AppDriver.api;
import static com.cynorio.AppDriver.login;
import static com.cynorio.AppDriver.newUser;
import static com.cynorio.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.cynorio.AppDriver;
import com.cynorio.R;
import com.cynorio.ui.activity.ActivityMain;

/** The mall, a product, the cart, confirming and paying an order, my orders, coupons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {

    /** the shown views of the id under root */
    static List<View> all(View root, int id) {
        // Searches parent before children and includes root itself. Hidden branches are still
        // walked, but their views fail isShown, so only visible matches are collected; with none
        // the list is empty.
        List<View> out = new ArrayList<View>();
        if (root.getId() == id && root.isShown()) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    static int cart(String hino, String goodid) {
        // The first matching row's num is returned; if the user has no line for the good the
        // result is 0, and further matching rows are ignored.
        List<JSONObject> r = rows("cart", "hino", hino, "goodid", goodid);
        return r.isEmpty() ? 0 : r.get(0).optInt("num");
    }

    /** the backend's rows of a table that match the field values */
    static List<JSONObject> rows(String table, String... pairs) {
        JSONArray all;
        try {
            // The checked exception is wrapped so rows() can be called inside waitFor lambdas.
            all = AppDriver.table(table);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            boolean ok = true;
            // pairs alternate name and value: rows("cart", "hino", "h1", "goodid", "1") keeps rows
            // with hino h1 and goodid 1. A trailing unpaired name is ignored, and with no pairs
            // every row matches.
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                // optString gives "" for an absent field, so a pair whose value is "" also matches
                // rows missing that field.
                ok &= pairs[k + 1].equals(all.optJSONObject(i).optString(pairs[k]));
            }
            if (ok) {
                out.add(all.optJSONObject(i));
            }
        }
        return out;
    }

    /** the first shown view of the id whose item shows the text */
    static View inRow(View root, int id, String text) {
        for (View v : all(root, id)) {
            // Walks up from the match until the ancestor whose parent is a list; that ancestor is
            // the item view.
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof android.support.v7.widget.RecyclerView || p.getParent() instanceof android.widget.AbsListView) {
                    if (text(p).contains(text)) {
                        return v;
                    }
                    // Only the innermost list item is tested; when its text lacks the label this
                    // view is dropped, even inside nested lists.
                    break;
                }
            }
        }
        // Views outside any list never match, and the first match in search order wins.
        return null;
    }

    /** all the text shown under the view */
    static String text(View v) {
        if (v instanceof TextView) {
            // The trailing space keeps adjacent labels apart, so a search cannot match across two
            // fields. A TextView is returned whatever its visibility; only groups must be shown.
            return ((TextView) v).getText().toString() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static void tap(View v) {
        // Every tap waits 600 ms first, the same as AppDriver's row taps in the settings tests.
        AppDriver.idle(600);
        AppDriver.click(v);
    }

    /**
     * Taps a view whose answer scrolls by a Scroller that reposts itself at once (the pull-to-refresh header's
     * autoRefresh): the looper's clock stands still while it runs, so a side thread moves it on as a real clock would.
     */
    static void tapTicking(View v) throws InterruptedException {
        AppDriver.idle(600);
        // The array is the stop flag shared with the ticker thread; the finally block sets it and
        // joins even if the click throws, so no ticker outlives the tap.
        boolean[] stop = {false};
        Thread ticker = new Thread(() -> {
            while (!stop[0]) {
                // Steps of 16 ms in both shadow time and real time, about one display frame each.
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.start();
        try {
            AppDriver.click(v);
        } finally {
            stop[0] = true;
            ticker.join();
        }
    }

    static void ok() {
        // Used after actions that ask for confirmation; a missing dialog fails with "confirm
        // dialog" instead of a NullPointerException.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("confirm dialog", d);
        tap(d.findViewById(R.id.ok));
    }

    /** an address and an unpaid buy-now order of one 香水 for the user, made as the app makes them */
    static String order(String hino) throws Exception {
        // The new address's addrid from the response is what the order is tied to; the order
        // detail test later finds its 科技路1号.
        String addr = api("/cihimobile/goods1_5_9/updateaddress/", hino, new JSONObject().put("type", "add").put("addressee", "张三")
                .put("phone", "13900001111").put("province", "广东").put("city", "深圳").put("district", "南山").put("addrname", "科技路1号"))
                .getJSONObject("data").getString("addrid");
        // submittype 1 is the value the product page's buy-now passes (see the product test),
        // while cart checkout passes 0; goods is a JSON array sent as a string with one unit of
        // good 1.
        return api("/cihimobile/goods1_5_9/submitorder/", hino, new JSONObject().put("addrid", addr).put("submittype", "1")
                .put("goods", "[{\"goodid\":\"1\",\"num\":\"1\"}]")).getJSONObject("data").getString("orderid");
    }

    /** The mall lists the recommended goods; a category page's bag icon adds one to the cart and the badge. */
    @Test
    public void mallListsGoodsAndAddsToCart() throws Exception {
        String hino = newUser("买家");
        ActivityMain main = login(hino, ActivityMain.TAB_SHOP);
        View root = main.getWindow().getDecorView();
        assertTrue("recommended goods", AppDriver.waitFor(8000, () -> inRow(root, R.id.desc, "耳机") != null));
        // Indicator child 1 is the first category; its page pulls to refresh on the tap, hence the
        // ticking clock.
        tapTicking(((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1));
        assertTrue("category 1", AppDriver.waitFor(8000, () -> inRow(root, R.id.addtobag, "香水") != null));
        tap(inRow(root, R.id.addtobag, "香水"));
        assertTrue(toast("加入购物车成功"));
        TextView badge = (TextView) main.findViewById(R.id.shopCartCount);
        assertTrue(AppDriver.waitFor(5000, () -> badge.isShown() && "1".equals(badge.getText().toString())));
        // 香水 is good 1, so one tap gives a badge of 1 and a cart line with num 1.
        assertEquals(1, cart(hino, "1"));
    }

    /** A product page adds to the cart, asks the mall's service account in chat, and buys now. */
    @Test
    public void productAddsToCartChatsAndBuysNow() throws Exception {
        String hino = newUser("买家");
        ActivityMain main = login(hino, ActivityMain.TAB_SHOP);
        View root = main.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.desc, "耳机") != null));
        // The description's parent is the clickable item that opens the product page.
        tap((View) inRow(root, R.id.desc, "耳机").getParent());
        Activity good = AppDriver.nextOf(com.cynorio.ui.shop.ShopGoodActivity.class, 5000);
        assertNotNull(good);
        assertTrue(AppDriver.waitFor(8000, () -> "耳机".equals(((TextView) good.findViewById(R.id.name)).getText().toString())));
        tap(good.findViewById(R.id.addToBag));
        assertTrue(toast("加入购物车成功"));
        // 耳机 is good 2, the line the add button creates.
        assertEquals(1, cart(hino, "2"));
        tap(good.findViewById(R.id.chat));
        Activity chat = AppDriver.next(5000);
        assertEquals("com.cynorio.chat.ui.IMChatActivity", chat.getClass().getName());
        // The chat screen opens with session 100100, the same one the feedback screen's mall
        // button uses.
        assertEquals("100100", ((com.cynorio.chat.bean.ChatTransferData) chat.getIntent().getSerializableExtra("data")).getSessionId());
        tap(good.findViewById(R.id.buyNow));
        Activity confirm = AppDriver.nextOf(com.cynorio.ui.shop.OrderConfirmActivity.class, 5000);
        assertNotNull("buy now opens the order", confirm);
        assertEquals("1", confirm.getIntent().getStringExtra("submittype"));
    }

    /** opens the cart from the mall tab's top bar */
    static Activity cartScreen(ActivityMain main) throws Exception {
        tap(((com.cynorio.ui.widget.TopBarWhite) main.findViewById(R.id.topBar)).getRightImageView());
        Activity cart = AppDriver.nextOf(com.cynorio.ui.shop.ShoppingCartActivity.class, 5000);
        assertNotNull("cart from the mall", cart);
        return cart;
    }

    /** The cart raises a quantity, deletes a line and checks out what is ticked. */
    @Test
    public void cartChangesDeletesAndChecksOut() throws Exception {
        String hino = newUser("买家");
        // Both lines are added on the backend before login, so the cart screen loads them on
        // opening.
        api("/cihimobile/goods1_5_9/updatecart/", hino, new JSONObject().put("type", "add").put("goodid", "1").put("goodnum", "1"));
        api("/cihimobile/goods1_5_9/updatecart/", hino, new JSONObject().put("type", "add").put("goodid", "2").put("goodnum", "1"));
        Activity cart = cartScreen(login(hino, ActivityMain.TAB_SHOP));
        View root = cart.getWindow().getDecorView();
        assertTrue("cart lines", AppDriver.waitFor(8000, () -> inRow(root, R.id.shopcartadd, "耳机") != null));
        tap(inRow(root, R.id.shopcartadd, "香水"));
        // + on 香水 raises its backend quantity from 1 to 2.
        assertTrue(AppDriver.waitFor(8000, () -> cart(hino, "1") == 2));
        tap(inRow(root, R.id.shopcart_ckb, "耳机"));
        // With 耳机 ticked, the top bar's right text deletes the ticked lines after the ok dialog.
        tap(((com.cynorio.ui.widget.TopBarWhite) cart.findViewById(R.id.topBarWhite)).getRightTextView());
        ok();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.shopcartadd, "耳机") == null));
        // The deleted line is gone from the backend, not just hidden on screen.
        assertEquals(0, cart(hino, "2"));
        tap(inRow(root, R.id.shopcart_ckb, "香水"));
        tap(cart.findViewById(R.id.shopcart_bt));
        Activity confirm = AppDriver.nextOf(com.cynorio.ui.shop.OrderConfirmActivity.class, 5000);
        assertNotNull("check out opens the order: " + ShadowToast.getTextOfLatestToast(), confirm);
        // Cart checkout sends submittype 0, unlike buy-now's 1.
        assertEquals("0", confirm.getIntent().getStringExtra("submittype"));
    }

    /** A quantity typed into the cart's count dialog keeps to the purchase limit, as the + button does. */
    @Test
    public void cartCountDialogKeepsToPurchaseLimit() throws Exception {
        String hino = newUser("买家");
        api("/cihimobile/goods1_5_9/updatecart/", hino, new JSONObject().put("type", "add").put("goodid", "2").put("goodnum", "1"));
        Activity cart = cartScreen(login(hino, ActivityMain.TAB_SHOP));
        View root = cart.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.shopcart_edit, "耳机") != null));
        tap(inRow(root, R.id.shopcart_edit, "耳机"));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.numTV)).setText("3");
        tap(d.findViewById(R.id.cart_ok));
        assertTrue(toast("超出限购数量！"));
        AppDriver.idle(2000);
        // After the refusal, the 2000 ms pause gives any late update time to land; the line still
        // holds 1.
        assertEquals(1, cart(hino, "2"));
    }

    /**
     * Confirming an order adds the first delivery address, picks a coupon, shows the postage, takes a note and
     * submits; Alipay answers unpaid, WeChat is not installed, so the order stays unpaid.
     */
    @Test
    public void confirmsOrderAndPaymentStaysUnpaid() throws Exception {
        String hino = newUser("买家");
        String ticket = "t" + hino;
        // Two coupons for the user: a ¥10 one that is unused and unexpired, and a ¥5 one flagged
        // as timed out that the picker must leave out.
        AppDriver.put("tickets", new JSONObject().put("userticketid", ticket).put("hino", hino).put("money", "10")
                .put("date_end", "2099-12-31").put("isused", "0").put("istimeout", "0"));
        AppDriver.put("tickets", new JSONObject().put("userticketid", "x" + hino).put("hino", hino).put("money", "5")
                .put("date_end", "2020-01-01").put("isused", "0").put("istimeout", "1"));
        api("/cihimobile/goods1_5_9/updatecart/", hino, new JSONObject().put("type", "add").put("goodid", "2").put("goodnum", "1"));
        Activity cart = cartScreen(login(hino, ActivityMain.TAB_SHOP));
        View root = cart.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.shopcart_ckb, "耳机") != null));
        // The select-all box ticks the only line before the shipping text is read.
        tap(cart.findViewById(R.id.shopcart_checkBox));
        // ¥59 is over the cart's free-shipping threshold of ¥30, and the order charges no postage either
        assertEquals("已享受免运费服务", ((TextView) cart.findViewById(R.id.textView)).getText().toString());
        tap(cart.findViewById(R.id.shopcart_bt));
        Activity confirm = AppDriver.nextOf(com.cynorio.ui.shop.OrderConfirmActivity.class, 5000);
        TextView postage = (TextView) confirm.findViewById(R.id.tvOrderPostage);
        assertTrue("postage", AppDriver.waitFor(8000, () -> ((TextView) confirm.findViewById(R.id.order_isfree)).getText().toString().equals("(包邮)")));
        assertTrue(postage.getText().toString().contains("0.00"));
        tap(confirm.findViewById(R.id.shopping_order_addr));
        Activity modify = AppDriver.nextOf(com.cynorio.ui.activity.goods.ModifyAddressActivity.class, 5000);
        AppDriver.type(modify, R.id.addressee, "李四");
        AppDriver.type(modify, R.id.phone, "13900002222");
        AppDriver.type(modify, R.id.province, "广东");
        AppDriver.type(modify, R.id.city, "广州");
        AppDriver.type(modify, R.id.district, "天河");
        AppDriver.type(modify, R.id.addrname, "体育路2号");
        tap(((com.cynorio.ui.widget.TopNavigationBar) modify.findViewById(R.id.topNavigationBar)).getRightButton());
        assertTrue(AppDriver.waitFor(8000, modify::isFinishing));
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // address screen's result code and intent are delivered to the confirm screen by hand.
        org.robolectric.Shadows.shadowOf(confirm).receiveResult(org.robolectric.Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(modify).getResultCode(), org.robolectric.Shadows.shadowOf(modify).getResultIntent());
        assertTrue(((TextView) confirm.findViewById(R.id.order_addr)).getText().toString().contains("体育路2号"));
        // Exactly one address row for 李四 shows the save created a single record.
        assertEquals(1, rows("addresses", "hino", hino, "addressee", "李四").size());
        tap(confirm.findViewById(R.id.parent_quan_layout));
        Activity quan = AppDriver.nextOf(com.cynorio.ui.activity.wallet.QuanActivity.class, 5000);
        View qroot = quan.getWindow().getDecorView();
        assertTrue("usable coupon", AppDriver.waitFor(8000, () -> inRow(qroot, R.id.price, "10") != null));
        // Counts every visible coupon item, so the expired ¥5 one must not be listed.
        assertEquals("only the unused, unexpired coupon", 1, all(qroot, R.id.quan).size());
        tap((View) inRow(qroot, R.id.price, "10").getParent());
        // The coupon choice is handed back by hand as well; the remaining amount then drops from
        // 59.00 to 49.00.
        org.robolectric.Shadows.shadowOf(confirm).receiveResult(org.robolectric.Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(quan).getResultCode(), org.robolectric.Shadows.shadowOf(quan).getResultIntent());
        TextView pay = (TextView) confirm.findViewById(R.id.tvOrderRemaining);
        assertTrue("59 - 10", AppDriver.waitFor(8000, () -> pay.getText().toString().contains("49.00")));
        AppDriver.type(confirm, R.id.noteedit, "请尽快发货");
        tap(confirm.findViewById(R.id.submit_order_btn));
        // The order is found by its note, which also proves the note was sent.
        assertTrue(AppDriver.waitFor(8000, () -> rows("orders", "hino", hino, "message", "请尽快发货").size() == 1));
        JSONObject order = rows("orders", "hino", hino, "message", "请尽快发货").get(0);
        assertEquals("49.00", order.getString("payamount"));
        // Submitting marks the chosen coupon used and removes the bought line from the cart.
        assertEquals("1", rows("tickets", "userticketid", ticket).get(0).getString("isused"));
        assertEquals(0, cart(hino, "2"));
        // The dialog after submitting leads to the pay screen (立即支付).
        ok();
        Activity payScreen = AppDriver.nextOf(com.cynorio.ui.shop.PayActivity.class, 5000);
        assertNotNull("立即支付 opens the pay screen", payScreen);
        tap(payScreen.findViewById(R.id.pay_page));
        assertTrue(toast("支付失败"));
        tap(payScreen.findViewById(R.id.wx_pay_page));
        assertTrue(toast(payScreen.getString(R.string.wx_no_installed)));
        // After both payment attempts fail, orderstate stays at 1, the value a new unpaid order
        // holds in these tests.
        assertEquals("1", rows("orders", "orderid", order.getString("orderid")).get(0).getString("orderstate"));
    }

    /** My orders from 我的 list the unpaid order, open its detail, cancel it and delete it. */
    @Test
    public void ordersCancelDeleteAndDetail() throws Exception {
        String hino = newUser("买家");
        String id = order(hino);
        ActivityMain main = login(hino, ActivityMain.TAB_MINE);
        tap(main.findViewById(R.id.lyt_mine_charm_option));
        Activity orders = AppDriver.nextOf(com.cynorio.ui.shop.OrdersActivity.class, 5000);
        assertNotNull(orders);
        View root = orders.getWindow().getDecorView();
        // The list shows the order number as SN plus the id, and the pay button marks it as
        // unpaid.
        assertTrue("unpaid order", AppDriver.waitFor(8000, () -> inRow(root, R.id.btnOrderPay, "SN" + id) != null));
        tap(inRow(root, R.id.layoutOrder, "SN" + id));
        Activity detail = AppDriver.nextOf(com.cynorio.ui.shop.OrderDetailActivity.class, 5000);
        assertTrue("detail", AppDriver.waitFor(8000, () -> ((TextView) detail.findViewById(R.id.address)).getText().toString().contains("科技路1号")));
        // The list screen stays underneath the detail, so its cancel button can still be tapped.
        tap(inRow(root, R.id.btnOrderCancel, "SN" + id));
        // Cancelling moves orderstate from 1 to 4, after which the row offers delete.
        assertTrue("cancelled", AppDriver.waitFor(8000, () -> "4".equals(rows("orders", "orderid", id).get(0).optString("orderstate"))));
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.btnOrderDelete, "SN" + id) != null));
        tap(inRow(root, R.id.btnOrderDelete, "SN" + id));
        ok();
        // Delete needs the ok dialog and removes the order row from the backend.
        assertTrue("deleted", AppDriver.waitFor(8000, () -> rows("orders", "orderid", id).isEmpty()));
    }

    /** 我的 shows the coupon count; 券 lists the user's coupons, the expired one stamped. */
    @Test
    public void couponsListed() throws Exception {
        // An existing account is used, whose coupons are already on the backend.
        ActivityMain main = login("100300", ActivityMain.TAB_MINE);
        TextView count = (TextView) main.findViewById(R.id.tv_gold_count);
        // The count on 我的 is shown with 张 at the end once it has loaded.
        assertTrue(AppDriver.waitFor(8000, () -> count.getText().toString().endsWith("张")));
        tap(main.findViewById(R.id.btn_quan));
        Activity quan = AppDriver.nextOf(com.cynorio.ui.activity.wallet.QuanActivity.class, 5000);
        View root = quan.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> all(root, R.id.quan).size() == 2));
        // The coupon dated 2020-01-01 carries the visible enable view that marks it expired.
        assertNotNull("expired stamp", inRow(root, R.id.enable, "2020-01-01"));
    }

    /**
     * Rules and gates: the cart keeps to a good's purchase limit; an unpaid order offers only pay and cancel (confirm
     * receipt, tracking and refund come with paid states, which nothing reaches), and the backend refuses a refund for it.
     */
    @Test
    public void purchaseLimitAndUnpaidOrderGates() throws Exception {
        String hino = newUser("买家");
        String id = order(hino);
        // Good 3 is put in with quantity 2; one more is over its limit, so the cart stays at 2.
        api("/cihimobile/goods1_5_9/updatecart/", hino, new JSONObject().put("type", "add").put("goodid", "3").put("goodnum", "2"));
        ActivityMain main = login(hino, ActivityMain.TAB_SHOP);
        Activity cart = cartScreen(main);
        View root = cart.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(root, R.id.shopcartadd, "保温杯") != null));
        tap(inRow(root, R.id.shopcartadd, "保温杯"));
        assertTrue(toast("超出限购数量！"));
        assertEquals(2, cart(hino, "3"));

        tap(((ViewGroup) main.findViewById(R.id.mainIndicator)).getChildAt(ActivityMain.TAB_MINE));
        tap(main.findViewById(R.id.lyt_mine_charm_option));
        Activity orders = AppDriver.nextOf(com.cynorio.ui.shop.OrdersActivity.class, 5000);
        View oroot = orders.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(8000, () -> inRow(oroot, R.id.btnOrderPay, "SN" + id) != null));
        // For the unpaid order the button carries the pay label.
        assertEquals(orders.getString(R.string.order_pay), ((TextView) inRow(oroot, R.id.btnOrderPay, "SN" + id)).getText().toString());
        assertTrue(text((View) inRow(oroot, R.id.btnOrderPay, "SN" + id).getParent()).contains(orders.getString(R.string.order_wait_pay))
                || text(orders.getWindow().getDecorView()).contains(orders.getString(R.string.order_wait_pay)));
        assertEquals(null, inRow(oroot, R.id.btnOrderDelete, "SN" + id));
        // None of the shown text offers confirm receipt or logistics, and the row has no delete
        // button.
        assertTrue(!text(oroot).contains("确认收货") && !text(oroot).contains(orders.getString(R.string.strLogistics_info)));

        // the refund screen as the order list opens it for a paid order: for this unpaid one the backend refuses
        Activity refund = AppDriver.launch(new Intent(AppDriver.app(), com.cynorio.ui.activity.found.OpinionActivity.class)
                .putExtra("type", "refund").putExtra("orderId", id));
        AppDriver.type(refund, R.id.opinionedit, "不想要了");
        tap(refund.findViewById(R.id.btn_submit));
        // A fixed pause, since a refused refund gives no screen change to wait for.
        AppDriver.idle(3000);
        assertEquals("", rows("orders", "orderid", id).get(0).optString("refund"));
        // The refund field stays empty and the order stays unpaid.
        assertEquals("1", rows("orders", "orderid", id).get(0).optString("orderstate"));
    }
}
