/*
 * Checks SMS_Service, which polls the server for queued texts, sends them, logs them in GCMmsg and
 * confirms them until the server's queue is empty. The tests set the static flags
 * MainActivity.app_use, MainActivity.pro_exit and SMS_Service.count directly, and check that
 * destroying the service schedules an alarm that starts it again unless pro_exit is set.
 */
package net.dalvirix.abm_n_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

public class RelayTest extends AppTestBase {
    @Test
    public void queuedTextsAreSentLoggedAndConfirmed() {
        storeCode(CODE, "한빛학원", null);
        startMain();
        // The main screen sets app_use once the stored code is read, and starts the service by
        // intent.
        waitFor(() -> MainActivity.app_use);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SMS_Service.class.getName(), intent.getComponent().getClassName());

        SMS_Service.count = 60; // the minute of waiting is over
        // The service is built with the main screen's own intent.
        ServiceController<SMS_Service> service = Robolectric.buildService(SMS_Service.class, intent).create().startCommand(0, 1);
        // The queue reads empty only once every text has been confirmed to the server.
        waitFor(() -> call("hk_code", CODE, "fun_name", "sms_data_load").isEmpty());
        service.destroy();

        List<String[]> logged = rows("select msg from GCMmsg order by _id");
        // The seed's queue yields two texts, logged in the order they were sent.
        assertEquals(2, logged.size());
        assertEquals("내일은 휴원합니다", logged.get(0)[0]);
        assertEquals("보강 수업 안내", logged.get(1)[0]);
        var last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("01044445555", last.getDestinationAddress());
        // seqS is back to empty once the relay is done.
        assertEquals("", MainActivity.seqS);
    }

    @Test
    public void startedAgainAfterItStoppedPollingItRelaysAgain() {
        SMS_Service.count = 60; // app_use is false: the tick stops the polling
        ServiceController<SMS_Service> service = Robolectric.buildService(SMS_Service.class).create().startCommand(0, 1);
        // pro_exit is set when the tick stops the polling.
        waitFor(() -> MainActivity.pro_exit);
        MainActivity.hk_code = CODE;
        MainActivity.app_use = true;
        SMS_Service.count = 60;
        // A second start command with app_use set makes the stopped service poll again.
        service.startCommand(0, 2); // the main screen opened again
        waitFor(() -> call("hk_code", CODE, "fun_name", "sms_data_load").isEmpty());
        service.destroy();
    }

    @Test
    public void destroyedWithoutExitTheAlarmStartsTheServiceAgain() throws Exception {
        Robolectric.buildService(SMS_Service.class).create().startCommand(0, 1).destroy();
        // Sending the alarm's PendingIntent and idling the main looper records the service start
        // it asks for.
        var alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(SMS_Service.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void afterTheExitButtonNoAlarmIsSet() {
        MainActivity.pro_exit = true; // as the exit button sets it before stopping the service
        Robolectric.buildService(SMS_Service.class).create().startCommand(0, 1).destroy();
        // With pro_exit set before destroy, no alarm is scheduled.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
