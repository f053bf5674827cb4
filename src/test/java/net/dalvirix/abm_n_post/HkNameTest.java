/*
 * Checks the academy-name and settings screen: an empty name gives an alert, a name with spaces
 * and "&" is saved and becomes the action-bar title, and the settings saved come back on a newly
 * built screen that loads them from the server stub.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HkNameTest extends AppTestBase {
    @Test
    public void nameAndSettingsAreSavedAndComeBack() {
        hk_name screen = openFromMenu(R.id.button10, hk_name.class);
        // The name field is filled from the server asynchronously, so its value is awaited before
        // it is cleared.
        waitFor(() -> text(screen, R.id.textView41).equals("한빛학원"));
        type(screen, R.id.textView41, "");
        click(screen, R.id.button26);
        assertEquals("학원명을 입력하여 주십시요", alert());
        type(screen, R.id.textView41, "새빛 & 학원");
        click(screen, R.id.button26);
        assertEquals("저장 되었습니다", alert());
        // Saving the name also sets the action-bar title to it.
        assertEquals("새빛 & 학원", screen.getSupportActionBar().getTitle().toString());

        ((CheckBox) screen.findViewById(R.id.chkbox2)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.chkbox)).setChecked(true);
        type(screen, R.id.textView47, "$ 등원 #");
        type(screen, R.id.textView70, "$ 원비 납부 %day%일 전 & 안내");
        ((Spinner) screen.findViewById(R.id.spinner13)).setSelection(3);
        click(screen, R.id.button27);
        assertEquals("저장 되었습니다", alert());
        // Saving the settings also writes "1" into b_i of the local CODE_HAN row, which
        // openFromMenu stored with null.
        assertEquals("1", rows("select b_i from CODE_HAN").get(0)[0]);

        // A fresh screen can only show what the server kept, not what the first screen still
        // holds.
        hk_name again = Robolectric.buildActivity(hk_name.class).setup().get();
        waitFor(() -> text(again, R.id.textView41).equals("새빛 & 학원"));
        assertEquals("$ 원비 납부 %day%일 전 & 안내", text(again, R.id.textView70));
        assertEquals("$ 등원 #", text(again, R.id.textView47));
        assertFalse(((CheckBox) again.findViewById(R.id.chkbox2)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkbox)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner13)).getSelectedItemPosition());
    }
}
