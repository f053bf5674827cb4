/*
 * Runs as a foreground service that polls a server for pending text messages about once a minute,
 * sends each one with SmsManager, logs it in a local SQLite table and reports the sent records
 * back. onStartCommand shows the ongoing notification and starts a one-second Timer that calls
 * either sms_data_load or sms_data_fix. Each runs a NetworkTask_s whose onPostExecute parses the
 * reply. Sent seq values collect in MainActivity.seqS under a class lock and are cleared once the
 * fix request is sent. MainActivity.app_use and pro_exit decide whether polling continues and
 * whether onDestroy schedules a restart through AlarmReceiver.
 */
package net.dalvirix.abm_n_post;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SMS_Service extends Service {

    public static Intent serviceIntent = null;

    /**
     * Replaced on every onStartCommand; the stop branch in the task and onDestroy cancel it.
     */
    Timer timer = new Timer();

    SmsManager smsManager = SmsManager.getDefault();

    /**
     * Counts one-second ticks since the last poll. The first tick runs at once with count 1, so
     * the first poll comes on the 60th tick, about 59 seconds later.
     */
    static int count = 0;

    /**
     * Time of the last poll, written in the " HH:mm:ss" format with its leading space; it starts
     * as "00:00" until a poll runs.
     */
    static String sms_time = "00:00";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs before the timer so the service is in the foreground, under notification id 1,
        // before any polling starts.
        initializeNotification();

        // Ticks every second: confirms sent messages first, otherwise polls for new ones once a minute
        TimerTask TT = new TimerTask() {
            @Override
            public void run() {
                count++;

                // Sent messages waiting for confirmation take the tick. Polling only happens on a
                // tick with seqS empty, so a count past 59 waits for the next such tick.
                if (MainActivity.seqS!="") {
                    synchronized (SMS_Service.class) { // no seq is added between the fix and the clearing
                        sms_data_fix();
                        MainActivity.seqS = "";
                    }
                }
                else {
                    if (count > 59) {
                        try {
                            // Setting pro_exit before the timer stops means onDestroy, if it runs,
                            // schedules no restart.
                            if (MainActivity.app_use != true) {
                                MainActivity.pro_exit = true;
                                timer.cancel();
                            } else {
                                sms_data_load();
                                // The one-minute count restarts from this poll, and sms_time
                                // records when it was made.
                                count = 0;

                                long now = System.currentTimeMillis();

                                Date date = new Date(now);

                                SimpleDateFormat mFormat = new SimpleDateFormat(" HH:mm:ss");

                                String time = mFormat.format(date);

                                sms_time = time;
                            }
                        } catch (Exception es) {
                        }
                    }
                }
            }
        };
        timer.cancel(); // on each start one new timer ticks (a stopped one takes no task)
        timer = new Timer();
        timer.schedule(TT, 0, 1000);

        // START_STICKY asks the system to recreate the service after it kills it.
        return android.app.Service.START_STICKY;

    }

    static NotificationManagerCompat notificationManager;



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 1 is the id used by startForeground and notify_upgrade.
        notificationManager.cancel(1);
        timer.cancel();

        // not ended by the exit button: AlarmReceiver starts the service again
        if (!MainActivity.pro_exit) {
            // A one-shot alarm fires AlarmReceiver 1000 ms from now and wakes the device
            // (RTC_WAKEUP).
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, sender);
        }
    }


    /**
     * Needs initializeNotification to have run, because it reuses the static builder and manager
     * that method sets. It republishes id 1 with the last poll time.
     */
    public void notify_upgrade() {
        notificationManager.cancel(1);
        // 1. 알림 "지웁니다".

        builder.setContentTitle("\uc5d0\uc774\ube44\uc5e0 SMS");
        builder.setContentText("\ubb38\uc790 \ubc1c\uc1a1 \uc2dc\uac04 : "+sms_time);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = builder.build();

        notificationManager.notify(1, notification);

    }

    static NotificationCompat.Builder builder = null;
    public void initializeNotification() {
        // Stores the manager and builder in static fields so notify_upgrade and onDestroy work on
        // the same notification.
        notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "channel0212";
            String channelName = "ABM_SMS";

            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, channelID);
        } else {
            builder = new NotificationCompat.Builder(this, (String) null);
        }

        builder.setOnlyAlertOnce(true);

        builder.setSmallIcon(android.R.drawable.ic_menu_view);


        builder.setOngoing(true);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentTitle("\uc5d0\uc774\ube44\uc5e0 SMS");
        builder.setContentText("\ubb38\uc790 \ubc1c\uc1a1 \ub0b4\uc5ed \uac80\uc0c9 \ubc0f \ubc1c\uc1a1 ");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Tapping the notification opens MainActivity; SINGLE_TOP reuses an instance already on
        // top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        builder.setContentIntent(pendingIntent);


        Notification notification = builder.build();

        startForeground(1, notification);

    }

    static String Sel_name;

    /**
     * Copies the static Sel_name in onPreExecute. AsyncTask runs onPreExecute inside execute, so
     * the copy is the value the caller set just before execute.
     */
    public class NetworkTask_s extends AsyncTask<Object, Object, Object> {
        private String url;
        private ContentValues values;
        public String buff = "";
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask_s(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            Sel_name = SMS_Service.Sel_name;
        }

        @Override
        protected Object doInBackground(Object... params) {
            HttpClient httpClient = new HttpClient();

            String result;
            result = httpClient.request(url, values);
            // The placeholder holds no "Label1", so onPostExecute drops it.
            if (result == null || result.isEmpty()) {
                result = "main activity networking test result";
            }
            buff = result;

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Extract the text of the "Label1" span from the response page
            if (!buff.contains("Label1")) return;
            // For a reply containing Label1">abc</span>xy, the piece after the marker is
            // ">abc</span>xy. Trimming two characters from each end gives abc</span>, and the
            // split keeps abc.
            String[] im_buff = buff.split("Label1");
            buff = im_buff[1];
            im_buff = buff.substring(2, buff.length()-2).split("</span>");
            buff = im_buff[0];

            if(!buff.isEmpty()) {

                // Only replies to sms_data_load are acted on; replies to sms_data_fix are parsed
                // and then ignored.
                if (Sel_name == "sms_data_load") {
                    if (buff != "") {

                        // Records are separated by "&%&", fields (phone, text, seq) by "&#&"
                        im_buff = buff.split("&%&");

                        for (String word : im_buff) {
                            if (word.length() > 0) {
                                String[] m_buff = word.split("&#&");

                                // For a record "A&#&B&#&7", text B is split into parts and sent to
                                // A with its hyphens removed.
                                smsManager.sendMultipartTextMessage(m_buff[0].replace("-",""), null, smsManager.divideMessage(m_buff[1]), null, null);

                                insert_sms(m_buff[1]);

                                synchronized (SMS_Service.class) {
                                    // Each seq ends with "&#&", so two records give "7&#&9&#&" for
                                    // the next fix.
                                    MainActivity.seqS += m_buff[2]+"&#&";
                                }
                            }
                        }
                    }
                }

            }
        }
    }


    public void sms_data_load() {

        NetworkTask_s networkTask = new NetworkTask_s("http://" + MainActivity.net_string + "/android_ansewer1.aspx?hk_code=" + MainActivity.hk_code +"&fun_name=sms_data_load" , null);
        Sel_name = "sms_data_load";
        networkTask.execute();

    }

    public void sms_data_fix() {

        // seqS is percent-encoded by S_incodeing before it goes into the query.
        NetworkTask_s networkTask = new NetworkTask_s("http://" + MainActivity.net_string + "/android_ansewer1.aspx?seq=" + S_incodeing(MainActivity.seqS)+"&fun_name=sms_data_fix" , null);
        Sel_name = "sms_data_fix";
        networkTask.execute();

    }

    public String S_incodeing(String buff) {
        // "%" is replaced first so the "%" added by later replacements is not encoded again. For
        // example, "7&#&" becomes "7%26%23%26".
        String tempString = buff.replace("%","%25");
        tempString = tempString.replace("@","%40");
        tempString = tempString.replace("#","%23");
        tempString = tempString.replace("$","%24");
        tempString = tempString.replace("^","%5e");
        tempString = tempString.replace("&","%26");
        tempString = tempString.replace("[","%5b");
        tempString = tempString.replace("]","%5d");
        tempString = tempString.replace("=","%3d");

        return tempString;
    }

    public void insert_sms(final String msg) {
        try {

            // @ 현재시간 SQL Lite 에 저장
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String Dtime = sdfNow.format(new Date(System.currentTimeMillis()));

            SQLiteDatabase DB;
            // The database is opened and closed on each call. Exceptions are swallowed, so a
            // failed insert does not stop the remaining messages in the loop. GCMmsg is not
            // created here.
            DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
            DB.execSQL("INSERT INTO GCMmsg (msg,m_date) VAlues (?,?)", new Object[]{msg, Dtime});
            DB.close();

        } catch (Exception es) {
        }
    }

}
