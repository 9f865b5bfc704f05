/*
 * Robolectric tests of the order detail screen, the refund screen and the payment page, run
 * against the local shop server that Shop.start reloads from its data file before each test. Each
 * test opens the screen for a user and an order through open, which waits until the order code
 * shows and the two loads from onCreate and onResume are handled. Tests then click, confirm
 * dialogs through operate, and check the last request sent, the order's new order_tag, the toast,
 * whether the screen finished, and that the loading dialog closed. Stored orders are read and
 * changed directly through server.order, so a tag can be switched between resumes without any
 * request.
 */
package cdv.bishan.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import cdv.bishan.mobilestation.MyApplication;
import cdv.bishan.mobilestation.R;
import cdv.bishan.mobilestation.Shop;
import cdv.bishan.mobilestation.data.User;
import cdv.bishan.mobilestation.view.LoadingDialog;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MineOrderDetailUITest {
    /**
     * Order numbers in the data file, each named for the state it starts in. REFUNDED, RETURN and
     * REFUND belong to user 1002, and the others to user 1001.
     */
    private static final String UNPAID = "201512010001", CLOSED = "201512020002", UNSHIPPED = "201512030003",
            SHIPPED = "201512040004", REFUNDED = "201512050005", RETURN = "201512060006", REFUND = "201512070007";
    /**
     * shownButtons reports visible buttons in this order, so every expected list must follow it.
     */
    private static final int[] BUTTONS = {R.id.pay_now, R.id.cancel_order, R.id.del_order, R.id.remind_fahuo,
            R.id.confirm_receive, R.id.delay_receive, R.id.yituihuo, R.id.confirm_cancel_price, R.id.cancel_product,
            R.id.cancel_price};

    /**
     * The server that Shop.start returns, used to read and change stored orders and to inspect the
     * requests it answered.
     */
    private ShopServer server;

    /**
     * Runs before each test. The orders are reloaded and the request log cleared, so a change from
     * an earlier test, such as a deleted order, does not carry over.
     */
    @Before
    public void startServer() throws Exception {
        server = Shop.start();
    }

    @Test
    public void opensTheOrder() {
        Activity ui = open("1001", SHIPPED).get();
        // Each pair is a view id's resource name and its expected text. It is looked up by name
        // through getIdentifier in the loop below.
        String[][] shown = {{"textview_order_status", "等待收货"}, {"mine_order_detailed_consignee", "张三"},
                {"mine_order_detailed_phone", "13800000001"}, {"mine_order_detailed_consignee_address", "重庆市璧山区璧城街道1号"},
                {"mine_order_detailed_seller", "来凤鱼庄"}, {"mine_order_detailed_seller_phone", "023-41400003"},
                {"mine_order_detailed_order_code", SHIPPED}, {"mine_order_detailed_order_time", "2015-12-04 08:30:45"},
                {"mine_order_detailed_product_total_price", "￥:99.00"}, {"mine_order_detailed_pay_total_price", "￥:99.00"},
                {"mine_order_express_company_tip", "快递公司"}, {"mine_order_detailed_express_company", "圆通速递"},
                {"mine_order_express_code_tip", "运单号"}, {"mine_order_detailed_express_code", "880012345678"},
                {"mine_order_express_time_tip", "发货时间"}, {"mine_order_detailed_express_time", "2015-12-05 16:00:00"}};
        for (String[] view : shown) {
            assertEquals(view[1], text(ui, ui.getResources().getIdentifier(view[0], "id", ui.getPackageName())));
        }
        ListAdapter goods = ((ListView) ui.findViewById(R.id.listview_goods)).getAdapter();
        assertEquals(2, goods.getCount());
        // Builds row 1, the second item, with no recycled view and no parent, straight from the
        // adapter.
        View row = goods.getView(1, null, null);
        assertEquals("豆腐乳 ￥:11.00 x3", text(row, R.id.goods_name) + " " + text(row, R.id.goods_price) + " "
                + text(row, R.id.goods_quantity));
        // SHIPPED shows the same two buttons that buttonsFollowTheTag expects for tag 0004.
        assertEquals(Arrays.asList(R.id.confirm_receive, R.id.cancel_product), shownButtons(ui));
    }

    @Test
    public void reloadsOnReturn() {
        ActivityController<MineOrderDetailUI> controller = open("1001", UNPAID);
        assertEquals(Arrays.asList(R.id.pay_now, R.id.cancel_order), shownButtons(controller.get()));
        // Changes the stored order without a request, so the change only appears once the screen
        // asks for the order again.
        changeTag(UNPAID, "0002");
        // The resume makes the screen ask for the order again. load then waits for the status text
        // 状态0002 before the buttons are checked.
        controller.pause().resume();
        assertEquals(Arrays.asList(R.id.del_order), shownButtons(load(controller.get(), "0002")));
    }

    @Test
    public void paysNow() {
        MineOrderDetailUI ui = open("1001", UNPAID).get();
        click(ui, R.id.pay_now);
        // The payment page starts from the pay reply's callback, so the test waits for the start
        // and does not check right after the click.
        assertTrue(Shop.await(() -> shadowOf(ui).peekNextStartedActivity() != null));
        Intent web = shadowOf(ui).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("支付宝", web.getStringExtra("key:cntent_name"));
        // The address is PayModel's url plus its param. For UNPAID, /pay plus
        // ?order_sn=201512010001&total_fee=128.00 gives this string, with total_fee taken from
        // money_paid.
        assertEquals(System.getProperty("api.url") + "/pay?order_sn=" + UNPAID + "&total_fee=128.00",
                web.getStringExtra("key:load_url"));
        assertLoadingDismissed();
    }

    @Test
    public void paymentPageShowsTitleAndLoadsTheUrl() {
        String url = System.getProperty("api.url") + "/pay?order_sn=" + UNPAID;
        Intent intent = new Intent().putExtra("key:cntent_name", "支付宝").putExtra("key:load_url", url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("支付宝", web.getTitle());
        // WebActivity sets the WebView as its whole content, so it is the content frame's only
        // child.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cancelsTheOrder() {
        MineOrderDetailUI ui = open("1001", UNPAID).get();
        operate(ui, R.id.cancel_order);
        assertDone(ui, "1001", UNPAID, "cancel", "", "撤销订单成功");
        // The cancel operation sets order_tag 0006 on the server.
        assertEquals("0006", tag("1001", UNPAID));
    }

    @Test
    public void deletesTheOrder() {
        MineOrderDetailUI ui = open("1001", CLOSED).get();
        operate(ui, R.id.del_order);
        assertDone(ui, "1001", CLOSED, "del", "", "删除订单成功");
        // del removes the order, so the lookup finds nothing.
        assertNull(server.order("1001", CLOSED));
    }

    @Test
    public void remindsToShip() {
        MineOrderDetailUI ui = open("1001", UNSHIPPED).get();
        operate(ui, R.id.remind_fahuo);
        // remind changes no tag, so only the request, the toast and the closing are checked.
        assertDone(ui, "1001", UNSHIPPED, "remind", "", "催货成功，静等发货");
    }

    @Test
    public void confirmsReceipt() {
        MineOrderDetailUI ui = open("1001", SHIPPED).get();
        operate(ui, R.id.confirm_receive);
        assertDone(ui, "1001", SHIPPED, "confirm", "", "确认收货成功，该笔订单交易完成。");
        assertEquals("0005", tag("1001", SHIPPED));
    }

    // No tag shows the button, so it is clicked hidden
    @Test
    public void delaysReceipt() {
        MineOrderDetailUI ui = open("1001", SHIPPED).get();
        // performClick runs the listener even though the button is not shown.
        operate(ui, R.id.delay_receive);
        assertDone(ui, "1001", SHIPPED, "delay", "", "申请延迟收货成功");
    }

    @Test
    public void reportsGoodsSentBack() {
        MineOrderDetailUI ui = open("1002", RETURN).get();
        operate(ui, R.id.yituihuo);
        // A null toast means this operation shows no toast, yet the screen still closes.
        assertDone(ui, "1002", RETURN, "return", "", null);
        assertEquals("0012", tag("1002", RETURN));
    }

    // Sent at once, with no dialog
    @Test
    public void confirmsRefundReceived() {
        MineOrderDetailUI ui = open("1002", REFUNDED).get();
        click(ui, R.id.confirm_cancel_price);
        // No dialog is involved here, so the test clicks directly and waits for the screen to
        // close instead of using operate.
        Shop.await(ui::isFinishing);
        // This is the one operation whose remark is not empty.
        assertDone(ui, "1002", REFUNDED, "refundok", "确认已收款", "操作完成");
        assertEquals("0009", tag("1002", REFUNDED));
    }

    @Test
    public void asksToReturnGoods() {
        MineOrderDetailUI ui = open("1001", SHIPPED).get();
        click(ui, R.id.cancel_product);
        // The return goes through RefundUI with msg 确认退货 and sends no request from this screen.
        assertRefundScreen(ui, SHIPPED, "确认退货");
    }

    @Test
    public void asksForARefund() {
        MineOrderDetailUI ui = open("1002", REFUND).get();
        click(ui, R.id.cancel_price);
        assertRefundScreen(ui, REFUND, "确认退款");
    }

    @Test
    public void refundScreenSendsTheRefund() {
        // The user is set first, because refund() reads the uid from MyApplication when the button
        // is clicked.
        MyApplication.setCurrentUser(new User("1002"));
        Intent intent = new Intent().putExtra("orlder_id", REFUND).putExtra("msg", "确认退款");
        RefundUI refund = Robolectric.buildActivity(RefundUI.class, intent).setup().get();
        assertEquals("确认退款", refund.getTitle());
        assertEquals(REFUND, text(refund, R.id.refund_order_sn));
        assertEquals("确认退款", text(refund, R.id.refund_confirm));
        click(refund, R.id.refund_confirm);
        Shop.await(refund::isFinishing);
        assertDone(refund, "1002", REFUND, "refund", "", "申请已提交");
        // On the server, refund moves the order to tag 0011.
        assertEquals("0011", tag("1002", REFUND));
    }

    @Test
    public void buttonsFollowTheTag() {
        // A TreeMap runs the tags in ascending order, from 0001 to 0014, each on the screen as the
        // previous tag left it.
        Map<String, List<Integer>> buttons = new TreeMap<>();
        for (String tag : new String[]{"0002", "0005", "0009"}) {
            buttons.put(tag, Arrays.asList(R.id.del_order));
        }
        for (String tag : new String[]{"0006", "0007", "0011", "0012"}) {
            buttons.put(tag, Arrays.asList());
        }
        buttons.put("0001", Arrays.asList(R.id.pay_now, R.id.cancel_order));
        buttons.put("0003", Arrays.asList(R.id.remind_fahuo));
        buttons.put("0004", Arrays.asList(R.id.confirm_receive, R.id.cancel_product));
        buttons.put("0008", Arrays.asList(R.id.confirm_cancel_price));
        buttons.put("0010", Arrays.asList(R.id.yituihuo));
        buttons.put("0013", Arrays.asList(R.id.cancel_price));
        buttons.put("0014", Arrays.asList(R.id.cancel_price));
        // One screen and one order serve every tag, with changeTag then pause and resume for each.
        ActivityController<MineOrderDetailUI> controller = open("1001", UNPAID);
        for (Map.Entry<String, List<Integer>> expected : buttons.entrySet()) {
            changeTag(UNPAID, expected.getKey());
            controller.pause().resume();
            MineOrderDetailUI ui = load(controller.get(), expected.getKey());
            // The tag is the assertion message, so a failure names the tag that broke.
            assertEquals(expected.getKey(), expected.getValue(), shownButtons(ui));
            // The bottom bar is visible only when at least one button shows.
            assertEquals(expected.getKey(), expected.getValue().isEmpty() ? View.GONE : View.VISIBLE,
                    ui.findViewById(R.id.bottom_layout).getVisibility());
        }
        // an unknown tag hides the bar and leaves the buttons as they were
        changeTag(UNPAID, "0099");
        controller.pause().resume();
        MineOrderDetailUI ui = load(controller.get(), "0099");
        assertEquals(View.GONE, ui.findViewById(R.id.bottom_layout).getVisibility());
        // getVisibility is checked, not isShown, since the bar is gone. cancel_price stays visible
        // from 0014, the last tag in the map.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.cancel_price).getVisibility());
    }

    @Test
    public void goodsListIsAsHighAsAllItsRows() {
        ListView list = open("1001", SHIPPED).get().findViewById(R.id.listview_goods);
        int rows = 0;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            rows += row.getMeasuredHeight();
        }
        assertTrue(list.getDividerHeight() > 0);
        // Two rows have one divider between them, so the expected height is both measured row
        // heights plus one divider.
        assertEquals(rows + list.getDividerHeight(), list.getLayoutParams().height);
    }

    @Test
    public void otherStatusLeavesTheViewsAndShowsTheServersMessage() {
        ActivityController<MineOrderDetailUI> controller = open("1001", SHIPPED);
        MineOrderDetailUI ui = controller.get();
        // another user's order: the server answers status "0"
        MyApplication.setCurrentUser(new User("1002"));
        // The reload is sent with uid 1002, and the server finds no such order for that user and
        // answers status 0.
        controller.pause().resume();
        // The third request is that reload, and the views must still show the first load's data.
        Shop.awaitRequests(3);
        assertEquals("张三", text(ui, R.id.mine_order_detailed_consignee));
        assertEquals(Arrays.asList(R.id.confirm_receive, R.id.cancel_product), shownButtons(ui));

        // pay_now is hidden here but clicked anyway. Its request, the fourth, fails, so no payment
        // page starts.
        click(ui, R.id.pay_now);
        Shop.awaitRequests(4);
        assertNull(shadowOf(ui).getNextStartedActivity());
        operate(ui, R.id.confirm_receive);
        // The server's msg for the refused operation becomes the toast.
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
        assertLoadingDismissed();
    }

    @Test
    public void unreachableServerGivesNetworkError() {
        MineOrderDetailUI ui = open("1001", SHIPPED).get();
        // The next test's Before starts a new server, so stopping it here affects only this test.
        Shop.stop();
        operate(ui, R.id.confirm_receive);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
        assertLoadingDismissed();
    }

    @Test
    public void cancelInADialogSendsNothing() {
        MineOrderDetailUI ui = open("1001", SHIPPED).get();
        for (int button : new int[]{R.id.cancel_order, R.id.del_order, R.id.remind_fahuo, R.id.confirm_receive,
                R.id.delay_receive, R.id.yituihuo}) {
            click(ui, button);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // Waits and settles first, so that a request sent late would still be counted before the
        // exact check below.
        Shop.awaitRequests(2);
        assertEquals(2, server.requests.size());
        assertFalse(ui.isFinishing());
    }

    /** Opens the order screen and waits until the order is shown and both first loads are handled. */
    private static ActivityController<MineOrderDetailUI> open(String uid, String orderSn) {
        ActivityController<MineOrderDetailUI> controller = Shop.open(uid, orderSn);
        // Waits until the order code shows, which proves the first reply was applied.
        assertTrue(Shop.await(() -> orderSn.equals(text(controller.get(), R.id.mine_order_detailed_order_code))));
        Shop.awaitRequests(2);
        return controller;
    }

    /** Clicks, then runs the main looper, where ButterKnife's listener takes clicks again. */
    private static void click(Activity ui, int id) {
        ui.findViewById(id).performClick();
        // With a condition that is always true, await idles the main looper once and returns.
        Shop.await(() -> true);
    }

    /** Waits until the screen shows the order status that changeTag gave this tag. */
    private static MineOrderDetailUI load(MineOrderDetailUI ui, String tag) {
        // Relies on the status view showing order_des, which changeTag sets to 状态 plus the tag,
        // such as 状态0002.
        assertTrue(tag, Shop.await(() -> text(ui, R.id.textview_order_status).endsWith(tag)));
        return ui;
    }

    private void changeTag(String orderSn, String tag) {
        // Always user 1001's order. The stored main_msg is changed in place, so the next detail
        // request returns the change.
        JsonObject order = server.order("1001", orderSn);
        order.addProperty("order_tag", tag);
        order.addProperty("order_des", "状态" + tag);
    }

    private String tag(String uid, String orderSn) {
        return server.order(uid, orderSn).get("order_tag").getAsString();
    }

    /** Clicks the button, then 确定 in its dialog, and waits for the reply. */
    private static void operate(MineOrderDetailUI ui, int button) {
        click(ui, button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Either a closed screen or any toast ends the operation, whether it succeeded or failed.
        Shop.await(() -> ui.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    private void assertDone(Activity ui, String uid, String orderSn, String operation, String remark, String toast) {
        // Takes the last operation request. Its form is the server's sorted parameter map, for
        // example /order/operation {operation=cancel, order_sn=201512010001, remark=, uid=1001}.
        String sent = server.requests.stream().filter(r -> r.startsWith("/order/operation")).reduce((a, b) -> b).get();
        assertEquals("/order/operation {operation=" + operation + ", order_sn=" + orderSn + ", remark=" + remark
                + ", uid=" + uid + "}", sent);
        // A null expected toast asserts that no toast was shown during the test.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(ui.isFinishing());
        assertLoadingDismissed();
    }

    private static void assertLoadingDismissed() {
        // The latest dialog must be the loading dialog, so no later dialog was opened, and it must
        // be closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertRefundScreen(MineOrderDetailUI ui, String orderSn, String msg) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent refund = shadowOf(ui).getNextStartedActivity();
        assertEquals(RefundUI.class.getName(), refund.getComponent().getClassName());
        assertEquals(orderSn, refund.getStringExtra("orlder_id"));
        assertEquals(msg, refund.getStringExtra("msg"));
    }

    private static List<Integer> shownButtons(Activity ui) {
        List<Integer> shown = new ArrayList<>();
        for (int button : BUTTONS) {
            // isShown needs the button and all its parents to be visible, so a button inside a
            // hidden bottom bar counts as not shown.
            if (ui.findViewById(button).isShown()) {
                shown.add(button);
            }
        }
        return shown;
    }

    private static String text(Activity ui, int id) {
        return text(ui.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root, or the cast or the lookup fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
