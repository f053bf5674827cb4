package net.dalvirix.abm_n_post;

import android.app.Activity;

import org.junit.Test;

// The start, not a test: plays Android's part, starts MainActivity against the server named by -Dserver
// (default 127.0.0.1:8080), answers its permission request and prints the screen that comes up and its title.
// With -Did and -Dpass it logs in on the login screen first.
public class AppStart extends AppTestBase {
    @Test
    public void start() {
        MainActivity.net_string = System.getProperty("server", "127.0.0.1:8080");
        Activity screen = startMain();
        String id = System.getProperty("id");
        if (screen.isFinishing()) {
            login login = next(login.class);
            screen = login;
            if (id != null) {
                type(login, R.id.textView15, id);
                type(login, R.id.textView17, System.getProperty("pass", ""));
                login.login_click(null);
                waitFor(() -> login.isFinishing() || alert() != null);
                if (login.isFinishing()) screen = startMain();
                else System.out.println("alert: " + alert());
            }
        }
        if (screen instanceof MainActivity) waitFor(() -> MainActivity.hk_won_name != null);
        System.out.println("screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
    }
}
