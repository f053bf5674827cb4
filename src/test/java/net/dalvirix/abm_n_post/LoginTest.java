/*
 * Runs the login screen against the server stub: logIn builds the screen, fills id and password
 * and taps login once; each test then waits for the screen to finish or for an alert and reads the
 * local CODE_HAN table.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class LoginTest extends AppTestBase {
    login logIn(String id, String pass) {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        type(screen, R.id.textView15, id);
        type(screen, R.id.textView17, pass);
        screen.login_click(null);
        return screen;
    }

    @Test
    public void rightPasswordStoresTheCodeAndOpensTheMainScreen() {
        login screen = logIn("admin", "1234");
        // A second tap while the first call is under way must still leave only one CODE_HAN row.
        screen.login_click(null); // tapped twice
        waitFor(screen::isFinishing);
        List<String[]> rows = rows("select hk_code,hk_name from CODE_HAN");
        assertEquals(1, rows.size());
        assertEquals(CODE, rows.get(0)[0]);
        assertEquals("한빛학원", rows.get(0)[1]);
        // next() fails unless the last started intent names MainActivity.
        next(MainActivity.class);
    }

    @Test
    public void aPasswordWithSignsLogsIn() {
        // "#", "+" and "&" in the password must reach the server intact for the "closed" account
        // to log in and store HK0002.
        login screen = logIn("closed", "pass#1+2&3");
        waitFor(screen::isFinishing);
        assertEquals("HK0002", rows("select hk_code from CODE_HAN").get(0)[0]);
    }

    @Test
    public void wrongPasswordGivesTheAlert() {
        login screen = logIn("admin", "0000");
        waitFor(() -> alert() != null);
        assertEquals("미등록 아이디거나 패스워드가 틀립니다.", alert());
        // A failed login stores no code and leaves the screen open.
        assertTrue(rows("select hk_code from CODE_HAN").isEmpty());
        assertTrue(!screen.isFinishing());
    }
}
