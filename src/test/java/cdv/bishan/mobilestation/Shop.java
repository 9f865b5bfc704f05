package cdv.bishan.mobilestation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cdv.bishan.mobilestation.data.User;
import cdv.bishan.mobilestation.ui.MineOrderDetailUI;
import shopserver.ShopServer;

/**
 * For the tests and the start: one shop server stand-in per JVM, with api.url pointed at it, and
 * the order screen opened as the app opens it.
 */
public final class Shop {
    private static ShopServer server;
    private static int port;

    private Shop() {
    }

    /** The stand-in, running, with the data file's orders and no requests yet. */
    public static ShopServer start() throws IOException {
        if (server == null) {
            server = new ShopServer(port);
            port = server.getPort();
            System.setProperty("api.url", "http://127.0.0.1:" + port);
        } else {
            server.load();
        }
        server.requests.clear();
        return server;
    }

    /** Makes the server unreachable until the next start. */
    public static void stop() {
        server.stop();
        server = null;
    }

    /** Signs the user in and starts the order screen with that order's id. */
    public static ActivityController<MineOrderDetailUI> open(String uid, String orderSn) {
        MyApplication.setCurrentUser(new User(uid));
        Intent intent = new Intent().putExtra(MineOrderDetailUI.ORDER_Id, orderSn);
        return Robolectric.buildActivity(MineOrderDetailUI.class, intent).setup();
    }

    /** Runs the main looper until done holds, for five seconds at most; says whether it holds. */
    public static boolean await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the stand-in has had that many requests and their replies have been handled. */
    public static void awaitRequests(int count) {
        await(() -> server.requests.size() >= count);
        long settled = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settled);
    }
}
