/*
 * Robolectric tests that send requests through Requestor to the AppDriver's server and check what
 * the EventBus delivers. A successful verify-code call arrives as its GetCode model, and a
 * rejected login arrives as an Error with code 0 and the server's message. The first-login gift
 * model arrives whatever its result, and a stopped server gives an Error with code -1. Each test
 * registers a Collector that appends the events it subscribes to into a shared list. replyTo then
 * polls that list for the event that answers a given Call.
 */
package com.pelbefen.century;

import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.net.Requestor;
import com.pelbefen.century.net.RetTypes;
import com.pelbefen.century.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reply rules the screens rest on: which replies reach them as models and which as RetTypes.Error. */
@RunWith(RobolectricTestRunner.class)
public class NetHandlerTest {
    private AppDriver app;
    /**
     * Lets Collector append while replyTo is iterating without a ConcurrentModificationException,
     * because each loop walks a snapshot.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Subscribes only to the three event types these tests wait for; other posted events never
     * enter the list.
     */
    public class Collector {
        @Subscribe
        public void on(RetTypes.Error error) {
            events.add(error);
        }

        @Subscribe
        public void on(RetTypes.User.GetCode model) {
            events.add(model);
        }

        @Subscribe
        public void on(RetTypes.Home.FirstLoginGiftModel model) {
            events.add(model);
        }
    }

    private final Collector collector = new Collector();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        EventBusUtil.register(collector);
    }

    @After
    public void tearDown() {
        // Unregistered in tearDown so a collector from this test does not keep receiving events in
        // the next.
        EventBusUtil.unregister(collector);
        app.close();
    }

    /**
     * Makes up to 100 rounds, settling the app by 50 after each scan. Returns the first collected
     * event whose needHandle accepts this call; events for other calls stay in the list. Throws
     * AssertionError when nothing answers in time.
     */
    private Object replyTo(Call<String> call) {
        for (int i = 0; i < 100; i++) {
            for (Object e : events) {
                // Every event that is not an Error is cast to net.Result, so each model type the
                // Collector gathers must be a Result.
                if (e instanceof RetTypes.Error ? ((RetTypes.Error) e).needHandle(call) : ((com.pelbefen.century.net.Result) e).needHandle(call)) return e;
            }
            app.settle(50);
        }
        throw new AssertionError("no reply");
    }

    @Test
    public void responseHandlerPostsTheModelOnResultOneAndAnErrorOtherwise() {
        assertTrue(replyTo(Requestor.Account.getVerifyCode("common/getVerifyCode", "13800000001")) instanceof RetTypes.User.GetCode);

        HashMap<String, String> wrong = new HashMap<>();
        wrong.put("phone", "13800000001");
        wrong.put("code", "x");
        // A wrong code is rejected by the server and reaches the test as an Error rather than a
        // login model.
        RetTypes.Error error = (RetTypes.Error) replyTo(Requestor.Account.Login("login/byPhone/v2", wrong));
        assertEquals(0, error.getCode());
        assertEquals("验证码错误", error.getErrorMsg());
    }

    @Test
    public void normalHandlerDeliversTheWholeReplyWhateverItsResult() {
        RetTypes.Home.FirstLoginGiftModel gift = (RetTypes.Home.FirstLoginGiftModel) replyTo(Requestor.Home.getGiftWhenFirstLogin("card/receive/add/appFirstLogin"));
        // 10014 is not the success result 1, yet the model itself arrives rather than an Error.
        assertEquals(10014, gift.getResult());
    }

    @Test
    public void noServerIsANetworkError() {
        // With the server stopped the request gets no reply, and the failure is delivered as an
        // Error with code -1.
        app.server.stop();
        RetTypes.Error error = (RetTypes.Error) replyTo(Requestor.Account.getVerifyCode("common/getVerifyCode", "13800000001"));
        assertEquals(-1, error.getCode());
        assertEquals("网络错误!", error.getErrorMsg());
    }
}
