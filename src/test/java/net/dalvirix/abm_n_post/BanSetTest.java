/*
 * Drives the class-setting screen, opened from the main menu, through adding, listing and deleting
 * courses and classes, then asks the server stub directly what it holds. Each click is followed by
 * waiting for the expected alert and answering it, so the screen's own reload is done before the
 * next step.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BanSetTest extends AppTestBase {
    @Test
    public void coursesAndClassesAreAddedListedAndDeleted() {
        ban_set screen = openFromMenu(R.id.button5, ban_set.class);
        // The second course and class names hold "&" and "#"; the final calls show that deleting
        // those exact names left only the plain ones.
        for (String course : new String[]{"초등", "중&고"}) {
            type(screen, R.id.textView28, course);
            clickAndAnswer(screen, R.id.button15, "저장 되었습니다");
        }
        // The spinners are filled from the server on the screen's AsyncTasks, so select waits
        // until the item is listed before picking it.
        select(screen, R.id.spinner5, "중&고");
        select(screen, R.id.spinner6, "초등");
        for (String ban : new String[]{"A반", "B#반"}) {
            type(screen, R.id.textView33, ban);
            clickAndAnswer(screen, R.id.button16, "저장 되었습니다");
        }
        select(screen, R.id.spinner7, "B#반");
        clickAndAnswer(screen, R.id.button17, "삭제 되었습니다");
        type(screen, R.id.textView28, "중&고");
        clickAndAnswer(screen, R.id.button14, "삭제 되었습니다");
        // After the course delete the course spinner is reloaded; the server is read only once
        // that reload shows two items.
        waitFor(() -> screen.spinner.getAdapter().getCount() == 2);
        // "grade" answers with the remaining course names and "ban" with the classes of one
        // course.
        assertEquals("초등", call("hk_code", CODE, "fun_name", "grade"));
        assertEquals("A반", call("hk_code", CODE, "fun_name", "ban", "grade_name", "초등"));
    }

    @Test
    public void emptyNamesGiveAlerts() {
        ban_set screen = openFromMenu(R.id.button5, ban_set.class);
        // alert() reads only the latest dialog, so the course alert is kept before the class click
        // opens another.
        click(screen, R.id.button15);
        String courseAlert = alert();
        positive();
        click(screen, R.id.button16);
        assertEquals("\ub4f1\ub85d\ud560 \uacfc\uc815\uc744 \uc785\ub825\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc694", courseAlert);
        assertEquals("\ub4f1\ub85d\ud560 \ubc18\uc744 \uc785\ub825\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc694", alert());
        positive();
        type(screen, R.id.textView33, "A반");
        click(screen, R.id.button16); // no course has come to save it in
        click(screen, R.id.button17); // nor a class to delete
        // An empty answer means neither empty save nor the later clicks put a course on the
        // server.
        assertEquals("", call("hk_code", CODE, "fun_name", "grade"));
    }
}
