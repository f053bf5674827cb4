/*
 * Checks how MainActivity starts under Robolectric. With no stored academy code it finishes and
 * hands over to the login screen. With a code it titles itself with the academy name, prunes old
 * texts from the local care_DB database and registers the phone's push token with the server under
 * the phone number. Further cases cover a denied phone permission, a SIM without a number, an
 * academy whose use flag ends the app with an alert, and the six menu buttons.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartTest extends AppTestBase {
    @Test
    public void withoutStoredCodeTheLoginScreenOpens() {
        MainActivity main = startMain();
        // Finishing at once, rather than showing the menu, is how the activity reacts to a missing
        // code.
        assertTrue(main.isFinishing());
        next(login.class);
    }

    @Test
    public void withStoredCodeTheTitleIsTheAcademyNameAndThePhoneReachesTheServer() {
        storeCode(CODE, "한빛학원", null);
        // The table is built by hand with one row from 2020 and one stamped now in yyyy/MM/dd
        // HH:mm:ss text, so start-up has exactly one row to delete and one to keep.
        SQLiteDatabase db = app.openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE GCMmsg( _id integer primary key autoincrement,msg text,m_date text,hp text)");
        db.execSQL("INSERT INTO GCMmsg (msg,m_date) VALUES ('old','2020/01/02 10:00:00'),('new',?)",
                new Object[]{new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())});
        db.close();
        MainActivity main = startMain();
        assertEquals(1, rows("select msg from GCMmsg").size()); // texts older than five months are deleted
        // Registration does not finish inside startMain, so the test polls until the server holds
        // a token under 01012345678.
        waitFor(() -> server.tokens.containsKey("01012345678"));
        assertEquals("한빛학원", main.getTitle().toString());
        assertEquals("한빛학원", main.getSupportActionBar().getTitle().toString());
        assertTrue(MainActivity.app_use);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void withoutAPhonePermissionTheScreenAsksForItAndReadsTheNumberOnceGranted() {
        storeCode(CODE, "한빛학원", null);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() runs the full lifecycle while the permission is denied, and the menu must still
        // be built (button7 exists).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.button7));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // the user allows it
        // Once the permission is granted and the result reaches the activity, it reads the number
        // and registers the token as a normal start does.
        answer(main);
        waitFor(() -> server.tokens.containsKey("01012345678"));
    }

    @Test
    public void aSimWithoutANumberStartsAndSendsAnEmptyOne() {
        storeCode(CODE, "한빛학원", null);
        // A null line number must not stop start-up; the token then goes to the server under the
        // empty string.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
        startMain();
        waitFor(() -> server.tokens.containsKey(""));
    }

    @Test
    public void useFlagFourGivesTheNoPermissionAlertAndEnds() {
        storeCode("HK0002", "닫힌학원", null);
        MainActivity main = startMain();
        // The activity ends only after the server's answer for HK0002 arrives, hence the wait
        // rather than a direct check.
        waitFor(main::isFinishing);
        assertEquals("사용 권한이 없습니다 프로그램을 종료합니다", alert());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        storeCode(CODE, "한빛학원", null);
        MainActivity main = startMain();
        int[] buttons = {R.id.button7, R.id.button5, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        Class<?>[] screens = {won_dr.class, ban_set.class, day_chul.class, sms_send.class, hk_name.class, sms_list.class};
        // This drops the activities started during start-up, so each getNextStartedActivity below
        // belongs to one click.
        shadowOf(app).clearNextStartedActivities();
        // buttons and screens are parallel arrays: the i-th button must open the i-th screen.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }
}
