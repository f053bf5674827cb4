/*
 * Points the app at a local HttpServer that answers every path with status 200 and a small HTML
 * page, then walks the login screen, the main screen, each menu screen and SMS_Service. Since the
 * status is 200, HttpClient.request hands back the page text instead of null, so each screen's own
 * parsing must refuse it: login stays open, no academy name is set, no spinner is filled.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

// A network that answers every call with a page of its own (a Wi-Fi login or an error page): no Label1 in it
public class ErrorPageTest extends AppTestBase {
    HttpServer page;

    @Before
    public void errorPage() throws IOException {
        // Port 0 has the system pick a free port, which is read back for net_string; backlog 0
        // takes the default.
        page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html><body>error</body></html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // This replaces the stub server's address set in the base setup; that server keeps running
        // and is stopped after the test.
        MainActivity.net_string = "127.0.0.1:" + page.getAddress().getPort();
    }

    @After
    public void stopPage() {
        page.stop(0);
    }

    @Test
    public void noPartEndsAndNoneTakesThePageForData() {
        login logIn = Robolectric.buildActivity(login.class).setup().get();
        // A login tap with empty fields still reaches the page.
        logIn.login_click(null);
        settle();
        assertFalse(logIn.isFinishing());

        storeCode(CODE, "한빛학원", null);
        MainActivity main = startMain();
        settle();
        assertNull(MainActivity.hk_won_name);
        // next() takes the started intents one at a time, so clearing them first lets each click
        // be matched to its own screen.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.button7).performClick();
        won_dr students = next(won_dr.class);
        main.findViewById(R.id.button5).performClick();
        next(ban_set.class);
        main.findViewById(R.id.button8).performClick();
        next(day_chul.class);
        main.findViewById(R.id.button9).performClick();
        next(sms_send.class);
        main.findViewById(R.id.button10).performClick();
        next(hk_name.class);
        settle();
        // The class list stays unset: the page gave no classes.
        assertNull(students.spinner.getAdapter());

        MainActivity.app_use = true;
        // A count of 60 makes the service act at once; a count below 60 shows it ticked at least
        // once.
        SMS_Service.count = 60;
        ServiceController<SMS_Service> service = Robolectric.buildService(SMS_Service.class).create().startCommand(0, 1);
        waitFor(() -> SMS_Service.count < 60);
        settle();
        service.destroy();
    }
}
