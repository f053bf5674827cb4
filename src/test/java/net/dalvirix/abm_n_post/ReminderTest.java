/*
 * Checks the fee reminder the main screen sends: a student whose fee day is three days away, with
 * a notice period of three days, must be texted once at noon and not at all at 20:00. hourNow
 * shifts the default time zone so the local hour is the one wanted; restoreZone puts the old zone
 * back after each test.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReminderTest extends AppTestBase {
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // A time zone in which it is now the given hour, for the app and the server alike
    static void hourNow(int hour) {
        // Example: at 20 UTC, hour 12 gives (12 - 20 + 24) % 24 = 16, a +16 h offset, and 20 + 16
        // = 36 is hour 12 of the next day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 24) % 24) * 3600000, "test"));
    }

    void studentDueInThreeDays() {
        Calendar due = Calendar.getInstance();
        // Only the day of month is sent as wonbi_day, so near a month's end it is a day of the
        // next month.
        due.add(Calendar.DATE, 3);
        call("hk_code", CODE, "fun_name", "setting_save", "in_c", "1", "out_c", "1", "in_txt", "", "out_txt", "", "gs_txt", "",
                "wb_txt", "$ 원비 납부일이 %day%일 남았습니다 #", "wb_notice_day", "3", "same_card_time", "5");
        call("hk_code", CODE, "fun_name", "grade_save", "grade_name_save", "초등");
        call("hk_code", CODE, "fun_name", "ban_save", "grade_name", "초등", "ban_name", "A반");
        call("hk_code", CODE, "fun_name", "won_new_save1", "grade_name", "초등", "ban_name", "A반", "card_num", "", "name", "김하나",
                "hphone", "010-7777-8888", "tel", "", "bigo", "", "hp1", "", "sms_chk", "1",
                "wonbi_day", String.valueOf(due.get(Calendar.DAY_OF_MONTH)));
        // b_i is stored as 1, and b1 stays null until the reminders are asked for.
        storeCode(CODE, "한빛학원", 1);
    }

    @Test
    public void insideTheWindowDueStudentsAreTextedOnce() {
        hourNow(12);
        studentDueInThreeDays();
        // A 300 ms pause per server call keeps the reminder calls in flight when the token
        // arrives.
        delay = 300;
        MainActivity main = startMain();
        // A non-null b1 shows the reminders were asked for.
        waitFor(() -> rows("select b1 from CODE_HAN").get(0)[0] != null); // the reminders are asked for
        main.update_token("late"); // and the push token comes while they are on the way
        waitFor(() -> !rows("select msg from GCMmsg").isEmpty());
        List<String[]> logged = rows("select msg,hp from GCMmsg");
        // One row: the token update during the calls did not make the reminder go out twice.
        assertEquals(1, logged.size());
        assertEquals("김하나 원비 납부일이 3일 남았습니다 한빛학원", logged.get(0)[0]);
        assertEquals("010-7777-8888", logged.get(0)[1]);
        // b1 holds today's date as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), rows("select b1 from CODE_HAN").get(0)[0]);
    }

    @Test
    public void outsideTheWindowNoneIsSent() throws InterruptedException {
        hourNow(20);
        studentDueInThreeDays();
        startMain();
        // Five seconds of real time lets any server calls finish; b1 staying null shows the
        // reminders were never asked for.
        Thread.sleep(5000);
        idle();
        assertTrue(rows("select msg from GCMmsg").isEmpty());
        assertNull(rows("select b1 from CODE_HAN").get(0)[0]);
    }
}
