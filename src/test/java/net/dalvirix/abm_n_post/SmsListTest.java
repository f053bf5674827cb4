/*
 * Checks the sent-text list: it first shows one row per day with its count, newest day first; a
 * click on a day lists that day's texts, newest first, and the close button goes back to the days,
 * then finishes the screen.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsListTest extends AppTestBase {
    @Test
    public void daysWithCountsThenTheTextsOfADay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // Yesterday is now minus 24 hours, formatted like the stored dates.
        String today = format.format(new Date()), yesterday = format.format(new Date(System.currentTimeMillis() - 86400000L));
        SQLiteDatabase db = app.openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        // The table is written before the screen opens, so it is created here with the columns the
        // app reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS GCMmsg( _id integer primary key autoincrement,msg text,m_date text,hp text)");
        // Two texts today and one yesterday give the rows today plus " : 2건" and yesterday plus "
        // : 1건".
        db.execSQL("INSERT INTO GCMmsg (msg,m_date) VALUES ('첫째',?),('둘째',?),('어제',?)",
                new Object[]{today + " 09:00:00", today + " 10:00:00", yesterday + " 11:00:00"});
        db.close();
        sms_list screen = openFromMenu(R.id.button11, sms_list.class);
        ListView list = screen.findViewById(R.id.list1);
        assertEquals(today + " : 2건", list.getItemAtPosition(0));
        assertEquals(yesterday + " : 1건", list.getItemAtPosition(1));

        // Position 0 is today's row.
        list.performItemClick(null, 0, 0);
        assertEquals(2, list.getCount());
        // The 10:00 text comes before the 09:00 one.
        assertEquals(today + " 10:00:00 : 둘째", list.getItemAtPosition(0));
        click(screen, R.id.button31); // close: back to the days
        assertEquals(2, list.getCount());
        assertEquals(yesterday + " : 1건", list.getItemAtPosition(1));
        click(screen, R.id.button31);
        assertTrue(screen.isFinishing());
    }
}
