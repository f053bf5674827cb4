/*
 * Checks the texting screen: for a class of two students it ticks all rows, sends a message, and
 * expects one text, because the second number is too short, sent in two parts and logged in
 * GCMmsg; with no row ticked, nothing is sent or logged.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class SmsSendTest extends AppTestBase {
    @Test
    public void theTickedStudentsWithAFullNumberAreTexted() {
        // The class name holds "&", and it must still list both students.
        seedClass("초등", "A&B반", "김하나", "010-7777-8888", "이두리", "010-1234");
        delay = 80;
        sms_send screen = openFromMenu(R.id.button9, sms_send.class);
        pause();
        Spinner classes = screen.findViewById(R.id.spinner11); // the settings are not read as the classes
        assertTrue(classes.getAdapter() == null || classes.getCount() == 1);
        select(screen, R.id.spinner10, "초등");
        select(screen, R.id.spinner11, "A&B반");
        assertEquals(2, ((ListView) screen.findViewById(R.id.list1)).getCount());
        click(screen, R.id.button13); // all
        // "$" becomes the student's name and "#" the academy name in the text that is sent.
        type(screen, R.id.textView53, "$ 학부모님, # 에서 알려드립니다. " + "~".repeat(50)); // over one text's 70 characters
        click(screen, R.id.button6);
        assertEquals("1명 에게 문자를 전송하였습니다", alert());
        var sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("01077778888", sent.getDestinationAddress());
        // The message is over 70 characters, so it goes in two parts.
        assertEquals(2, sent.getParts().size());
        assertEquals("김하나 학부모님, 한빛학원 에서 알려드립니다. " + "~".repeat(50), String.join("", sent.getParts()));
        // The logged text equals the joined parts.
        assertEquals(String.join("", sent.getParts()), rows("select msg from GCMmsg").get(0)[0]);

        // After all rows were ticked, invert leaves none ticked, so the count is 0 and no new row
        // is logged.
        click(screen, R.id.button29); // invert: none is ticked
        click(screen, R.id.button6);
        assertEquals("0명 에게 문자를 전송하였습니다", alert());
        assertEquals(1, rows("select msg from GCMmsg").size());
    }
}
