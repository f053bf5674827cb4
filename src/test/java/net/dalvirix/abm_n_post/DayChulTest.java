/*
 * Checks the attendance screen end to end: settings and a class of two students are put on the
 * server stub directly, then ticking rows and clicking in, out and absent must record times, log
 * texts in GCMmsg and send them through SmsManager. The second student's number is short, so only
 * the first student's texts appear.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.List;

public class DayChulTest extends AppTestBase {
    @Test
    public void inOutAndAbsentAreRecordedAndTexted() {
        // In the logged texts "$" becomes the student's name and "#" the academy name; the out
        // text gets 70 tildes so the whole message runs past one text's 70 characters.
        call("hk_code", CODE, "fun_name", "setting_save", "in_c", "1", "out_c", "1", "in_txt", "$ 등원 #", "out_txt", "$ 하원 " + "~".repeat(70),
                "gs_txt", "$ 결석", "wb_txt", "", "wb_notice_day", "0", "same_card_time", "5");
        seedClass("초&등", "A반", "김하나", "010-7777-8888", "이두리", "010-1234");
        // An 80 ms pause before each server call keeps the screen's loads in flight together,
        // while the single network thread still runs them one by one.
        delay = 80;
        day_chul screen = openFromMenu(R.id.button8, day_chul.class);
        // Waits until the settings answer has reached the screen.
        waitFor(() -> text(screen, R.id.textView64).equals("$ 등원 #"));
        pause();
        Spinner classes = screen.findViewById(R.id.spinner9); // the settings are not read as the classes
        assertTrue(classes.getAdapter() == null || classes.getCount() == 1);
        select(screen, R.id.spinner8, "초&등");
        select(screen, R.id.spinner9, "A반");
        ListView list = screen.findViewById(R.id.list1);
        assertEquals(2, list.getCount());

        tick(list, 0);
        tick(list, 1);
        click(screen, R.id.button25); // in
        assertFalse(screen.listViewData.get(0).in_t.isEmpty());
        assertFalse(screen.listViewData.get(1).in_t.isEmpty());
        tick(list, 0);
        click(screen, R.id.button24); // out
        assertFalse(screen.listViewData.get(0).out_t.isEmpty());
        tick(list, 1);
        click(screen, R.id.button23); // absent
        // Absent writes the absent word into out_t.
        assertEquals("결석", screen.listViewData.get(1).out_t);

        List<String[]> logged = rows("select msg from GCMmsg order by _id");
        assertEquals(2, logged.size()); // the short number gets no text
        assertEquals("김하나 등원 한빛학원", logged.get(0)[0]);
        assertEquals("김하나 하원 " + "~".repeat(70), logged.get(1)[0]); // over one text's 70 characters
        // The last multipart send is the out text: its number has the dashes dropped, and its
        // 70-plus characters come in two parts.
        var sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("01077778888", sent.getDestinationAddress());
        assertEquals(logged.get(1)[0], String.join("", sent.getParts()));
        assertEquals(2, sent.getParts().size());
        // The answer is split into records by "&%&" and fields by "&#&"; field 5 of record 1 must
        // read "3" after the three clicks.
        assertEquals("3", call("hk_code", CODE, "fun_name", "chul_won_load", "grade_name", "초&등", "ban_name", "A반").split("&%&")[1].split("&#&")[5]);
    }
}
