/*
 * Base for the SDK tests. Before each test it clears the SDK singletons and starts a GameServer
 * for the SDK to use, and after each test it stops the server. startGame, startAndRegister and
 * registerToFloatView build on each other, each waiting on the main looper for the state the next
 * step needs. waitUntil and idleFor let asynchronous replies and timed tasks run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.net.request.ServerConfig;
import app.sdk.login.impl.LoginManager;
import app.sdk.login.impl.OrderChecker;

import com.calleto.tt.a.MainActivity;
import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.view.FloatView;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.xsyq.cdsg.dw.a.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.GameServer;

/** Starts the stand-in server for each test and gives the SDK fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected Application app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Singletons from a previous test would keep its login and server state, so all are
        // cleared before the game starts.
        RCSDK.instance = null;
        MellaRelSDK.instance = null;
        LoginManager.instance = null;
        OrderChecker.instance = null;
        FloatView.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = new GameServer();
        // The returned URL must be set before any activity starts, since the SDK reads it to reach
        // the server.
        ServerConfig.baseUrl = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting server replies arrive, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 10 s; idling runs the callbacks that server replies post, and the
        // sleep lets their background threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected void idleFor(long millis) {
        // Advances the looper's clock, running delayed tasks due within that time without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** MainActivity started and its SDK init finished against the stand-in server. */
    protected MainActivity startGame() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Three seconds of looper time let delayed startup tasks run before init is checked.
        idleFor(3000);
        // Init counts as finished once the init data and its H5 url have arrived.
        waitUntil(() -> RCSDK.getInstance().getRcInitData() != null
                && RCSDK.getInstance().getRcInitData().getH5_url() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Started game, logged in as a new account through the page's login call and the register tab. */
    protected MainActivity startAndRegister() throws Exception {
        MainActivity game = startGame();
        game.new RCJSLocal().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        DwLoginDialog dialog = (DwLoginDialog) game.getFragmentManager().findFragmentByTag("loginDialog");
        View page = dialog.getView();
        ((CheckBox) page.findViewById(id("kkkkt_register_cb_agreement"))).setChecked(true);
        page.findViewById(id("kkkkt_btn_register")).performClick();
        ImageView cover = game.findViewById(R.id.game_iv);
        waitUntil(() -> cover.getVisibility() == View.GONE);
        return game;
    }

    /** A new account past the quick-login and save-screens dialogs: the float view shows. */
    protected MainActivity registerToFloatView() throws Exception {
        MainActivity game = startAndRegister();
        game.getFragmentManager().findFragmentByTag("quickLoginDialog").getView()
                .findViewById(id("kkkkt_btn_enter_game")).performClick();
        // Seven seconds of looper time cover the save-screens countdown before the float view is
        // attached.
        idleFor(7000);
        waitUntil(() -> FloatView.instance != null && FloatView.instance.getParent() != null);
        return game;
    }

    protected int id(String name) {
        // getIdentifier returns 0 for an unknown name, so a lookup by that id finds no view.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
