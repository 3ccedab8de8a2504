/*
 * End-to-end Robolectric tests of buying through PayActivity. Each test logs in through WeChatPlay
 * and opens the pay screen with an OrderParam. It drives coupon and points choices through the
 * real screens and dialogs, presses pay, and checks the order row the AppDriver's server stored.
 * Without a WeChat app an order stays at payStatus 1. WeChatPlay.reply then plays WeChat's answer,
 * and server.completePayment is called before a success reply. Every helper works on the driver
 * created fresh in setUp and closed in tearDown.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelbefen.century.activity.PayActivity;
import com.pelbefen.century.activity.VideoPlayDetailActivity;
import com.pelbefen.century.activity.WebActivity;
import com.pelbefen.century.model.OrderParam;
import com.pelbefen.century.model.OrderType;
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The pay screen as PayActivity.open starts it from a buy button. */
    private Activity payScreen(OrderParam order) {
        // Starts PayActivity straight from an intent carrying the order under ORDER_PARAM. The
        // 1000 settle lets the screen fill its name, price and coupon count before callers read
        // them.
        Activity pay = app.start(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra(PayActivity.ORDER_PARAM, (Serializable) order));
        app.settle(1000);
        return pay;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject lastOrder() {
        // Relies on the server appending each new order at the end of its table. With no orders,
        // get(-1) throws.
        List<JsonObject> orders = app.server.table("orders");
        return orders.get(orders.size() - 1);
    }

    private PayResp payResp(int errCode) {
        // errCode 0 is success and -2 is the cancel shown as the cancel toast. The prepayId is
        // always the latest order's, so the reply refers to the order just made.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = lastOrder().get("prepayId").getAsString();
        return resp;
    }

    /** Types the points in the points dialog's own field and confirms. */
    private void usePoints(Activity pay, String points) {
        // Opens the points dialog, found by its tag IntegralDialog, and chooses row 5 of its
        // amounts list. The row is scrolled into view first, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The holder
        // is looked up again after the click's settle before its own field gets the text.
        pay.findViewById(R.id.choice_tv).performClick();
        app.settle(300);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) pay).getSupportFragmentManager().findFragmentByTag("IntegralDialog");
        RecyclerView amounts = dialog.getDialog().findViewById(R.id.integral_rv);
        amounts.scrollToPosition(5);
        app.settle(100);
        amounts.findViewHolderForAdapterPosition(5).itemView.performClick();
        app.settle(100);
        ((EditText) amounts.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.change_amount)).setText(points);
        dialog.getDialog().findViewById(R.id.sure_btn).performClick();
        app.settle(300);
    }

    @Test
    public void courseOrderWithCouponAndPointsIsPaidOnlyByWeChat() {
        // 张三 has had his newcomer gift: his account holds only his own two coupons.
        app.server.table("users").get(0).getAsJsonObject("userDetail").addProperty("appFirstLoginStatus", 1);
        WeChatPlay.login(app);
        // As the course's buy-tip dialog builds it: course 106, 199 or 159.2 for members.
        Activity pay = payScreen(new OrderParam(106, 3, 0.0, 1, 0, 0, 0, 0, 0, OrderType.ORDER_TYPE_RESOURCE.ordinal()));
        assertEquals("精品课：股权激励全案", text(pay, R.id.order_name));
        assertEquals("159.20", text(pay, R.id.price));
        assertEquals("2张", text(pay, R.id.coupon_nums_tv));

        // I2: the coupon list, the first usable coupon (50 off from 100) chosen and confirmed.
        pay.findViewById(R.id.coupon_nums_tv).performClick();
        // The coupon list is started for a result. Robolectric neither runs it nor returns its
        // result, so it is started by hand from the recorded intent and its result is fed back
        // with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        Activity coupons = app.start(request.intent);
        app.settle(3000);
        RecyclerView list = ((GoogleStyleRefreshRecycleView) coupons.findViewById(R.id.list)).getListLayout();
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // row 0 is the list's header row
        coupons.findViewById(R.id.sure).performClick();
        shadowOf(pay).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // 159.20 minus the 50 coupon gives 109.20, now shown with a currency sign.
        assertEquals("￥109.20", text(pay, R.id.price));

        // I3: 100 of the 120 points typed in the dialog's own field take 1 yuan off.
        usePoints(pay, "100");
        // 109.20 minus 1.00 for 100 points gives 108.20.
        assertEquals("￥108.20", text(pay, R.id.price));

        // I1: the order is made on the server with that amount; no WeChat app here, so it stays unpaid.
        pay.findViewById(R.id.pay_now).performClick();
        app.settle(1000);
        JsonObject order = lastOrder();
        // Compared with a 0.001 tolerance because the stored price is read as a double.
        assertEquals(108.2, order.get("price").getAsDouble(), 0.001);
        assertEquals(1, order.get("cardReceiveId").getAsInt());
        assertEquals(100, order.get("points").getAsInt());
        assertEquals(1, order.get("payStatus").getAsInt());

        // WeChat's cancel: the failure message, the pay screen stays.
        WeChatPlay.reply(app, payResp(-2), "WXPayEntryActivity");
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // A cancel leaves both the order and the screen in place, so the same order is completed
        // next.
        assertFalse(pay.isFinishing());

        // WeChat's success (and its notice to the server): the course's pay-success page.
        assertTrue(app.server.completePayment(order.get("outTradeNo").getAsString()));
        WeChatPlay.reply(app, payResp(0), "WXPayEntryActivity");
        assertTrue(pay.isFinishing());
        Intent success = WeChatPlay.started(WebActivity.class.getName());
        assertEquals(WebActivity.class.getName(), success.getComponent().getClassName());
        // The success page's url ends with the course id 106 and type=class.
        assertTrue(success.getStringExtra("url").endsWith("/paySuccess/106?type=class"));
    }

    /** Reviews the order on its pay screen and pays: the server makes it with its amount, unpaid without WeChat. */
    private void payWithoutWeChat(OrderParam order, String name, double amount) {
        Activity pay = payScreen(order);
        assertEquals(name, text(pay, R.id.order_name));
        // The order count is taken before pay is pressed, so exactly one new order must appear.
        // Each assertion carries the order's name, so a failure shows which kind broke.
        int orders = app.server.table("orders").size();
        pay.findViewById(R.id.pay_now).performClick();
        app.settle(1000);
        assertEquals(name, orders + 1, app.server.table("orders").size());
        assertEquals(name, amount, lastOrder().get("price").getAsDouble(), 0.001);
        assertEquals(name, 1, lastOrder().get("payStatus").getAsInt());
    }

    @Test
    public void anOrderOfEachKindIsMadeWithItsAmountAndStaysUnpaid() {
        WeChatPlay.login(app);
        // As the H5 pay links, the live page and the reward dialog build them.
        payWithoutWeChat(new OrderParam(1, 1, 365.0, 1, 0, 0, 0, 0, 0, OrderType.ORDER_TYPE_VIP.ordinal()), "VIP会员", 365);
        payWithoutWeChat(new OrderParam(104, 3, 0.0, 3, 1, 0, 0, 0, 0, OrderType.ORDER_TYPE_SEND_FRIEND.ordinal()), "案例：一家连锁企业的股权激励", 99);
        payWithoutWeChat(new OrderParam(1, 0, 249.0, 1, 0, 0, 1, 0, 1, OrderType.ORDER_TYPE_MARKETING_SET_MEAL.ordinal()), "股权套餐：全案+案例", 249);
        payWithoutWeChat(new OrderParam(1, 0, 1980.0, 1, 0, 0, 1, 0, 1, OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal()), "春季股权研讨会", 1980);
        payWithoutWeChat(new OrderParam(1, 8, 0.0, 1, 0, 1, 0, 0, 0, OrderType.ORDER_TYPE_AFFILIATE.ordinal()), "股权咨询服务（分销）", 3980);
        payWithoutWeChat(new OrderParam(2, 1, 1980.0, 1, 0, 0, 0, 0, 0, OrderType.ORDER_TYPE_VIP_GRANADA.ordinal()), "商学院会员", 1980);
        payWithoutWeChat(new OrderParam(3, 5, 49.0, 1, 0, 0, 0, 3, 0, OrderType.ORDER_TYPE_LIVE_BUY.ordinal()), "付费直播：企业顶层设计", 49);
        payWithoutWeChat(new OrderParam(106, 3, 6.0, 4, 0, 0, 0, 0, 0, OrderType.ORDER_TYPE_REWARD_RESOURCE.ordinal()), "精品课：股权激励全案", 6);
        assertEquals("reward", lastOrder().get("kind").getAsString());
    }

    @Test
    public void rewardFromACourseIsPaidOnlyByWeChat() {
        WeChatPlay.login(app);
        // Opens course 105 at child chapter 1030. The path then runs through the reward board, the
        // amounts dialog and the pay screen.
        Activity detail = app.start(new Intent(RuntimeEnvironment.getApplication(), VideoPlayDetailActivity.class)
                .putExtra(VideoPlayDetailActivity.KEY_VIDEO_ID, "105").putExtra(VideoPlayDetailActivity.KEY_CHILD_CHAPTER_ID, 1030));
        app.settle(2000);
        detail.findViewById(R.id.tv_reward).performClick();
        app.settle(500);
        DialogFragment board = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("RewardDialog");
        board.getDialog().findViewById(R.id.go_reward).performClick();
        app.settle(300);
        // The amounts list is a plain Dialog, not a fragment, so it is taken as the latest dialog
        // shown.
        Dialog amounts = ShadowDialog.getLatestDialog();
        ((RecyclerView) amounts.findViewById(R.id.reward_rv)).getChildAt(1).performClick();
        amounts.findViewById(R.id.go_reward).performClick();
        // The dialog only records the start of PayActivity; the driver runs it from that intent.
        Activity pay = app.start(WeChatPlay.started(PayActivity.class.getName()));
        app.settle(1000);
        assertEquals("股权课堂：公司控制权", text(pay, R.id.order_name));
        pay.findViewById(R.id.pay_now).performClick();
        app.settle(1000);
        JsonObject order = lastOrder();
        assertEquals("reward", order.get("kind").getAsString());
        assertEquals(5.0, order.get("price").getAsDouble(), 0.001);
        assertEquals(1, order.get("payStatus").getAsInt());

        assertTrue(app.server.completePayment(order.get("outTradeNo").getAsString()));
        WeChatPlay.reply(app, payResp(0), "WXPayEntryActivity");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pointsBelowOrOverTheUsersOrNotInHundredsTakeNothingOff() {
        WeChatPlay.login(app);
        Activity pay = payScreen(new OrderParam(106, 3, 0.0, 1, 0, 0, 0, 0, 0, OrderType.ORDER_TYPE_RESOURCE.ordinal()));
        // Read before any points are used, so the final check proves no attempt changed it.
        String price = text(pay, R.id.price);
        // 50 and 110 are not multiples of 100. 200 is a multiple but more than the user holds,
        // which gives the second message. Only the newest toast is read after each attempt.
        usePoints(pay, "50");
        assertEquals("积分的数量应为100的整数倍", ShadowToast.getTextOfLatestToast());
        usePoints(pay, "110");
        assertEquals("积分的数量应为100的整数倍", ShadowToast.getTextOfLatestToast());
        usePoints(pay, "200");
        assertEquals("您的积分不够兑换", ShadowToast.getTextOfLatestToast());
        assertEquals(price, text(pay, R.id.price));
    }
}
