/*
 * Drives the won_dr student screen against the server. In order, it registers a student, finds
 * them by part of the name, reloads the record, moves it to another class with a note, and deletes
 * it, checking each step with direct calls to the server's functions. Two shorter cases show that
 * saving with no class in the list filter leaves no uncaught error on any thread, and that
 * deleting with nothing chosen gives an alert.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WonDrTest extends AppTestBase {
    @Test
    public void studentsAreRegisteredFoundViewedUpdatedAndDeleted() {
        // Course 초등 ends up with classes A반 and B반, the second added by a raw ban_save call, so
        // the student can later be moved between them.
        seedClass("초등", "A반");
        call("hk_code", CODE, "fun_name", "ban_save", "grade_name", "초등", "ban_name", "B반");
        won_dr screen = openFromMenu(R.id.button7, won_dr.class);
        ListView names = screen.findViewById(R.id.list);
        select(screen, R.id.spinner2, "초등");
        select(screen, R.id.spinner3, "A반");

        // spinner4 and spinner pick the class a student is saved into; the first click below has
        // only the course, so nothing may be stored.
        select(screen, R.id.spinner4, "초등");
        type(screen, R.id.textView3, "김하나");
        click(screen, R.id.button); // no class chosen: nothing is saved
        // An empty won_ser answer for the name proves the save without a class sent nothing.
        assertEquals("", call("hk_code", CODE, "fun_name", "won_ser", "ser_name", "김하나"));
        select(screen, R.id.spinner, "A반");
        type(screen, R.id.textView2, "010-7777-8888");
        // Position 15 is checked again after the record reloads, proving the choice goes to the
        // server and back.
        screen.spinner_w.setSelection(15);
        clickAndAnswer(screen, R.id.button, "저장 되었습니다");
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1); // the list reloads

        click(screen, R.id.button2); // clear
        assertEquals("", text(screen, R.id.textView3));
        type(screen, R.id.textView3, "하나");
        click(screen, R.id.button30); // search by part of the name
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        // Clicking the single hit fills the form from the server; the name field changing shows
        // the record has arrived.
        names.performItemClick(null, 0, 0);
        waitFor(() -> text(screen, R.id.textView3).equals("김하나"));
        pause(); // the screen loads the student's classes
        assertEquals(15, screen.spinner_w.getSelectedItemPosition());
        // The number may come back formatted, so only its digits are compared.
        assertEquals("01077778888", text(screen, R.id.textView2).replaceAll("\\D", ""));

        select(screen, R.id.spinner, "B반");
        // The note contains & on purpose: the won_view1 check below shows it reached the server
        // whole rather than being cut at the &.
        type(screen, R.id.textView26, "수요일 보강 & 상담");
        clickAndAnswer(screen, R.id.button4, "저장 되었습니다");
        // The key of the record on screen is kept here because the delete clears now_won_keyindex.
        String key = screen.now_won_keyindex;
        // An empty A반 list shows the update moved the student rather than adding a second record.
        assertEquals("", call("hk_code", CODE, "fun_name", "won_load", "grade_name", "초등", "ban_name", "A반"));
        assertTrue(call("hk_code", CODE, "fun_name", "won_view1", "keyindex", key).contains("B반 &#&"));
        assertTrue(call("hk_code", CODE, "fun_name", "won_view1", "keyindex", key).contains("수요일 보강 & 상담 &#&"));

        click(screen, R.id.button12);
        // button12 asks for confirmation before deleting; positive() accepts it.
        positive(); // confirm
        waitFor(() -> "삭제 되었습니다".equals(alert()));
        assertEquals("", screen.now_won_keyindex);
        assertEquals("", call("hk_code", CODE, "fun_name", "won_view1", "keyindex", key));
    }

    @Test
    public void savingWithNoClassInTheListFilterKeepsTheAppRunning() {
        // Exceptions on other threads would otherwise escape the test; the handler collects them
        // so the test can assert there were none, and the finally block restores the previous
        // handler.
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            seedClass("초등", "A반");
            won_dr screen = openFromMenu(R.id.button7, won_dr.class);
            select(screen, R.id.spinner4, "초등");
            select(screen, R.id.spinner, "A반");
            type(screen, R.id.textView3, "김하나");
            clickAndAnswer(screen, R.id.button, "저장 되었습니다");
            assertTrue(call("hk_code", CODE, "fun_name", "won_load", "grade_name", "초등", "ban_name", "A반").contains("김하나"));
            assertEquals(List.of(), died);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void deletingWithNoneChosenGivesTheAlert() {
        won_dr screen = openFromMenu(R.id.button7, won_dr.class);
        // With no student loaded, the delete button gives its alert directly, with no confirmation
        // step.
        click(screen, R.id.button12);
        assertEquals("삭제할 원생을 선택하여 주십시요", alert());
    }
}
