package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void withoutStoredCodeTheLoginScreenOpens() {
        MainActivity main = startMain();
        assertTrue(main.isFinishing());
        next(login.class);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        storeCode(CODE, "한빛학원", null);
        MainActivity main = startMain();
        int[] buttons = {R.id.button7, R.id.button5, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        Class<?>[] screens = {won_dr.class, ban_set.class, day_chul.class, sms_send.class, hk_name.class, sms_list.class};
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }
}
