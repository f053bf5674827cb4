/*
 * Main screen that prepares the local care_DB database, reads the stored login row from CODE_HAN,
 * starts SMS_Service and opens the other screens from its buttons. Permissions are requested
 * through AutoPermissions, whose onGranted and onDenied callbacks open the login screen when no
 * hk_code is stored and otherwise make server calls. Every server call is a NetworkTask whose
 * onPostExecute cuts the answer out of the page's Label1 span and acts on it according to the
 * Sel_name captured when the task was executed. When a CODE_HAN row has b_i "1", a timer sends at
 * most one round of texts per day between 10:00 and 18:00 from a list the server returns, logging
 * each text to GCMmsg.
 */
package net.dalvirix.abm_n_post;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pedro.library.AutoPermissions;
import com.pedro.library.AutoPermissionsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements AutoPermissionsListener {
    /**
     * Static, so it outlives this screen; null means no login is stored, which makes the
     * permission callbacks open the login screen. It is filled from CODE_HAN and sent in every
     * hk_code query built here.
     */
    static String hk_code = null;
    static String hk_name = null;
    /**
     * Set from the first field of the hk_name1 answer and shown as the screen title.
     */
    static String hk_won_name=null;
    /**
     * app_use and app_use1 become true only when the second and third fields of the hk_name1
     * answer are "1"; any other value makes them false.
     */
    static  boolean app_use=false;
    static  boolean app_use1=false;
    /**
     * Set just before the close button stops SMS_Service and ends the process.
     */
    static boolean pro_exit=false;
    /**
     * Device number in local form, or empty when no phone permission was held in onCreate;
     * update_token fills it in later.
     */
    static  String hp;
    static  String seqS="";
    static  String wb_txt="";


    static String net_string="service.example/app";

    WebView webView1;
    Button btn_won_dr;
    Button btn_class_dr;
    Button btn_day_chul;
    Button btn_send_sms;
    Button btn_sms_jsny;
    Button btn_update;
    Button btn_hk_name;
    Button btn_pro_close;

    /**
     * Runs TT for the daily texts; wonbi_auto_send and onDestroy cancel it, and a cancelled Timer
     * accepts no further tasks.
     */
    Timer timer = new Timer();

    SmsManager smsManager = SmsManager.getDefault();

    /**
     * Function name of the latest request; each NetworkTask copies it in onPreExecute, so it must
     * be set before execute() is called.
     */
    String Sel_name;

    Intent serviceIntent;

    /**
     * Reads CODE_HAN keeping only the first row's hk_code and hk_name, then asks the server for
     * the name when a code was found. A SQLException or a missing code opens the login screen and
     * closes this one.
     */
    @Override
    public void onDenied(int i, String[] strings){
        try {
            SQLiteDatabase read_DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
            Cursor cursor = read_DB.rawQuery("select * from CODE_HAN", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Once a row sets hk_code, later rows are skipped, unless that row's code
                        // was null.
                        if (hk_code == null) {
                            hk_code = cursor.getString(cursor.getColumnIndex("hk_code"));
                            hk_name = cursor.getString(cursor.getColumnIndex("hk_name"));
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            read_DB.close();

            // An empty code gets no server call and falls through to the login screen below.
            if (hk_code != null && !hk_code.isEmpty()) {
                load_hk_name();
            }
        }
        catch (SQLException ex)
        {
            Intent i_login = new Intent(this, login.class);
            startActivity(i_login);
            finish();
        }

        if (hk_code == null|| hk_code.isEmpty())
        {
            Intent i_login = new Intent(this, login.class);
            startActivity(i_login);
            finish();
        }
    }
    /**
     * Unlike onDenied, the table is read only when no code is set yet, and each row overwrites the
     * one before, so the last row's values remain. With a code, the server is told of this loading
     * day and messages older than five months are pruned.
     */
    @Override
    public void onGranted(int i, String[] strings){
        if (hk_code == null)
        {
            try {
                SQLiteDatabase read_DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
                Cursor cursor = read_DB.rawQuery("select * from CODE_HAN", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            hk_code = cursor.getString(cursor.getColumnIndex("hk_code"));
                            hk_name = cursor.getString(cursor.getColumnIndex("hk_name"));
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                read_DB.close();
            }
            catch (SQLException ex)
            {
                Intent i_login = new Intent(this, login.class);
                startActivity(i_login);
                finish();
            }
        }
        // An empty string counts as no login as well.
        if (hk_code == null|| hk_code.isEmpty())
        {
            Intent i_login = new Intent(this, login.class);
            startActivity(i_login);
            finish();
        }
        if (hk_code!=null)
        {
            last_app_loading_day();
            ago_DB_delete();
        }
    }

    /**
     * AutoPermissions matches the result to its request code and calls back onGranted or onDenied
     * on this listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AutoPermissions.Companion.parsePermissions(this, requestCode, permissions, this);

    }
    public void showToast(String data)
    {
        Toast toast=Toast.makeText(this,data,Toast.LENGTH_LONG);
        toast.show();
    }

    View.OnClickListener onClickListener;

    /**
     * The timer thread may not touch the UI, so the send and the AsyncTask it starts are run on
     * the main thread.
     */
    TimerTask TT = new TimerTask() {
        @Override
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    wonbi_auto_send();
                }
            });
        }
    };

    /**
     * Order matters here: the GCMmsg migration and the phone number come first, then the layout
     * and permission request, then the buttons, the table setup and the CODE_HAN scan, and last
     * the service start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SQLiteDatabase read_DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
        try {
            // Older databases get the hp column here; the SQLException raised when the column
            // already exists, or when GCMmsg doesn't exist yet on a first run, is ignored, and the
            // CREATE below then makes the table with hp.
            read_DB.execSQL("alter table GCMmsg add column hp text");
        } catch (SQLException e) {

        }
        read_DB.close();


        TelephonyManager tMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);

        // The test joins the three checks with &&, so the number is read when any one of the three
        // permissions is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // no phone permission yet: the screen is set up and asks for it, and update_token reads the number once it is granted
            hp = "";
        } else {
            String PhoneNumber = tMgr.getLine1Number();
            if (PhoneNumber == null) PhoneNumber = ""; // a SIM that reports no number



            // For example "+821012345678" becomes "01012345678".
            if(PhoneNumber.startsWith("+82"))
                PhoneNumber = PhoneNumber.replace("+82", "0");

            hp=PhoneNumber;
        }





        setContentView(R.layout.activity_main);


        // Starts the permission request under request code 101; the answer comes back through
        // onRequestPermissionsResult.
        AutoPermissions.Companion.loadAllPermissions(this, 101);


        btn_won_dr=findViewById(R.id.button7);
        btn_class_dr=findViewById(R.id.button5);
        btn_day_chul=findViewById(R.id.button8);
        btn_send_sms=findViewById(R.id.button9);
        btn_hk_name=findViewById(R.id.button10);
        btn_sms_jsny=findViewById(R.id.button11);
        btn_pro_close=findViewById(R.id.button32);

        btn_won_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_won_drw = new Intent(view.getContext(),won_dr.class);

                startActivity(i_won_drw);
            }
        });
        btn_class_dr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_ban_set = new Intent(view.getContext(),ban_set.class);

                startActivity(i_ban_set);
            }
        });

        btn_day_chul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_day_chul = new Intent(view.getContext(),day_chul.class);

                startActivity(i_day_chul);
            }
        });

        btn_hk_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_hk_name = new Intent(view.getContext(),hk_name.class);

                startActivity(i_hk_name);
            }
        });

        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_sms_send = new Intent(view.getContext(),sms_send.class);

                startActivity(i_sms_send);
            }
        });

        btn_sms_jsny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_sms_list = new Intent(v.getContext(),sms_list.class);
                startActivity(i_sms_list);
            }
        });

        btn_pro_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pro_exit is set before SMS_Service is stopped, and System.exit(0) then ends the
                // whole process rather than only this screen.
                pro_exit=true;
                stopService();
                finish();
                System.exit(0);
            }
        });

        SQLiteDatabase DB_han = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
        // New installs get GCMmsg with the hp column already, so the ALTER above only matters for
        // older tables.
        DB_han.execSQL("CREATE TABLE IF NOT EXISTS GCMmsg( _id integer primary key autoincrement,msg text,m_date text,hp text)");
        DB_han.execSQL("CREATE TABLE IF NOT EXISTS CODE_HAN(reg_id text,hk_code text,hk_name text,b1 text,b2 text,b_i INTEGER,b2_i INTEGER)");
        DB_han.close();

        SQLiteDatabase read_DB1 = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
        Cursor cursor = read_DB1.rawQuery("select b_i,hk_code,hk_name from CODE_HAN", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    // b_i is compared as the text "1"; a null b_i or any other value leaves the
                    // daily send unscheduled for that row.
                    if ((cursor.getString(cursor.getColumnIndex("b_i"))!=null) && (cursor.getString(cursor.getColumnIndex("b_i")).equals("1")))
                    {
                        hk_code = cursor.getString(cursor.getColumnIndex("hk_code"));
                        hk_name = cursor.getString(cursor.getColumnIndex("hk_name"));

                        wonbi_auto_send_pre();
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        read_DB1.close();

        // Starts SMS_Service with a plain startService call on every API level, unlike
        // AlarmReceiver.
        startService();
    }

    /**
     * Schedules TT when b1, the day of the last send, isn't today and the clock reads 10:00
     * through 18:00.
     */
    private void wonbi_auto_send_pre()
    {
        SimpleDateFormat format = new SimpleDateFormat ( "yyyy-MM-dd");
        Date time = new Date();
        String time1 = format.format(time);

        String wonbi_day="";

        try {
            SQLiteDatabase read_DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
            Cursor cursor = read_DB.rawQuery("select b1 from CODE_HAN", null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // With several rows, the last row's b1 decides.
                        wonbi_day = cursor.getString(cursor.getColumnIndex("b1"));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            read_DB.close();

            if (wonbi_day == null || !wonbi_day.equals(time1)) {
                SimpleDateFormat format1 = new SimpleDateFormat("HHmm");
                Date time2 = new Date();
                String stime = format1.format(time2);
                // HHmm read as a number: 09:59 gives 959 and is skipped, 14:30 gives 1430 and
                // 18:00 gives 1800 and both are scheduled, 18:01 gives 1801 and is skipped.
                if (1000 <= Integer.parseInt(stime) && 1800 >= Integer.parseInt(stime)) {
                    // First run after 4 s, then every 3 s; wonbi_auto_send cancels the timer on
                    // its first run, so one request is normally made.
                    timer.schedule(TT, 4000, 3000);      //Timer 실행
                }
            }
        }
        catch (SQLException ex){}
    }

    /**
     * Asks the server for the sms_wonbi_day list, records today in b1 so wonbi_auto_send_pre won't
     * schedule again today, and stops the timer. The texts themselves go out when the answer
     * reaches onPostExecute.
     */
    private void wonbi_auto_send()
    {
        NetworkTask networkTask1 = new NetworkTask("http://"+net_string+"/android_answer.aspx?hk_code=" + hk_code + "&fun_name=sms_wonbi_day", null);
        // Set before execute(), which is when onPreExecute copies it.
        Sel_name = "sms_wonbi_day";
        networkTask1.execute();

                    SimpleDateFormat format = new SimpleDateFormat ( "yyyy-MM-dd");
                    Date time = new Date();
                    String time1 = format.format(time);

                    SQLiteDatabase DB_han = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
                    // No WHERE clause, so every CODE_HAN row gets today; the day is stored when
                    // the request goes out, whether or not any text is then sent.
                    String sql = "update CODE_HAN set b1 = '" + time1 + "'";
                    DB_han.execSQL(sql);
                    DB_han.close();

                    timer.cancel();

    }

    /**
     * Deletes GCMmsg rows dated more than five months back.
     */
    private void ago_DB_delete()
    {
        Calendar calendar = new GregorianCalendar();//현재 날짜/시간 등의 각종 정보 얻기
        SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");//문자열로 변환하기 위한 패턴 설정(년월일)

        calendar.add(Calendar.MONTH, -5);//5달 전으로 변환
        String chkDate = SDF.format(calendar.getTime());

        SQLiteDatabase DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);

        // m_date starts with yyyy/MM/dd, as insert_sms writes it; taking those 10 characters and
        // removing the slashes gives a yyyyMMdd integer, which orders like the date and is
        // compared with chkDate in the same form.
        DB.execSQL("delete from GCMmsg where CAST(replace(substr(m_date,1,10),'/','') as integer) < "+Integer.parseInt(chkDate));
        DB.close();
    }

    /**
     * Fetches the FCM registration token and passes it on only when the fetch succeeds; a failure
     * is dropped without a retry.
     */
    private void pre_update_token()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                update_token(token);
            }
        });

    }

    /**
     * Sends this device's number and the token under token_update. If hp is still empty the number
     * is read now by the same rules as onCreate, and without any of the three permissions nothing
     * is sent.
     */
    public void update_token(String token)
    {
        if (hp.isEmpty())
        {
            TelephonyManager tMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            String PhoneNumber = tMgr.getLine1Number();
            if (PhoneNumber == null) PhoneNumber = ""; // a SIM that reports no number



            if(PhoneNumber.startsWith("+82"))
                PhoneNumber = PhoneNumber.replace("+82", "0");

            hp=PhoneNumber;
        }
                // hp may still be empty here when the SIM reports no number; the request is sent
                // anyway.
                NetworkTask networkTask = new NetworkTask("http://"+net_string+"/android_ansewer1.aspx?hp=" + hp + "&token=" + token + "&fun_name=token_update", null);
                Sel_name="token_update";
                networkTask.execute();
        }


    protected void onDestroy() {
        super.onDestroy();
        timer.cancel(); // the tuition reminders' timer goes with the screen

    }

    /**
     * The one-argument startService and stopService calls in these wrappers resolve to Context's
     * methods, not to the no-argument wrappers themselves.
     */
    public void startService() {
        serviceIntent = new Intent(this, SMS_Service.class);
        startService(serviceIntent);

    }

    // Method to stop the service
    public void stopService() {
        // A new Intent is enough to stop the running service because it names the same component,
        // SMS_Service.
        serviceIntent = new Intent(this, SMS_Service.class);

        stopService(serviceIntent);


    }

    /**
     * Its answer sets the title and use flags and then starts the token update.
     */
    private void load_hk_name() {
        NetworkTask networkTask1 = new NetworkTask("http://" + net_string + "/android_answer.aspx?hk_code=" + hk_code + "&fun_name=hk_name1", null);
        Sel_name = "hk_name1";

        networkTask1.execute();
    }

    /**
     * onPostExecute has no branch for login_chk, so its answer is not acted on.
     */
    private void app_chk() {
        NetworkTask networkTask1 = new NetworkTask("http://" + net_string +"/android_ansewer1.aspx?hk_code=" + hk_code + "&fun_name=login_chk", null);
        Sel_name = "login_chk";
        networkTask1.execute();
    }

    private void last_app_loading_day() {
        NetworkTask networkTask1 = new NetworkTask("http://" + net_string +"/android_ansewer1.aspx?hk_code=" + hk_code + "&fun_name=lald", null);
        Sel_name = "lald";
        networkTask1.execute();
    }



    /**
     * One server request per instance; an AsyncTask can execute only once, so each call builds a
     * new task. Every call here passes null values.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        private String url;
        private ContentValues values;

        /**
         * Holds the raw page, then only the answer text once onPostExecute trims it.
         */
        public String buff="";
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            // Copied on the main thread at execute time, so a later request that changes the
            // activity's field does not change how this answer is handled.
            Sel_name = MainActivity.this.Sel_name;
        }

        @Override        protected String doInBackground(Void... params) {

            String result; // 요청 결과를 저장할 변수.
            HttpClient httpClient = new HttpClient();
            result = httpClient.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.
            // A null or empty response becomes this marker text, which onPostExecute checks to
            // skip all handling.
            if (result == null || result.isEmpty()) {result="main activity networking test result";}
            buff = result;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(!buff.equals("") && !buff.contains("main activity networking test result") && !buff.isEmpty() && buff.contains("Label1"))
            {
                // the answer text sits in the Label1 span of the returned page
                String[] im_buff = buff.split("Label1");
                // The text after "Label1" loses two characters at each end and is then cut at the
                // first "</span>"; e.g. '">abc</span></form>' gives "abc".
                buff=im_buff[1].substring(2,im_buff[1].length()-2);

                im_buff=buff.split("</span>");

                buff=im_buff[0];

                // The hk_name1 answer is "&#&"-separated: a name, a code checked against "4" and
                // "1", and a flag checked against "1"; e.g. "Abc&#&1&#&0" sets the title to Abc,
                // app_use true and app_use1 false.
                if (Sel_name.equals("hk_name1")  && !buff.contains("@&@"))
                {
                    if (!buff.equals(""))
                    {
                        im_buff=buff.split("&#&");
                        getSupportActionBar().setTitle(im_buff[0]);
                        hk_won_name=im_buff[0];
                        MainActivity.this.setTitle(hk_won_name);

                        // finish() does not end this method, so the flags and the token update
                        // below still run.
                        if (  im_buff[1].equals("4"))
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                            alert.setTitle("확인");
                            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                }
                            });


                            alert.setMessage("사용 권한이 없습니다 프로그램을 종료합니다");
                            if (!isFinishing()) alert.show();

                            finish();
                        }

                        if (  im_buff[1].equals("1"))
                        {app_use=true;} else{app_use=false;}

                        if (  im_buff[2].equals("1"))
                        {app_use1=true;} else{app_use1=false;}

                        // Chain: the hk_name1 answer, then the FCM token, then token_update.
                        pre_update_token();


                    }
                }
                else if(  Sel_name.equals("token_update")) // token update: nothing to do with the answer
                {

                }
                else if(  Sel_name.equals("lald")) // last loading day: nothing to do with the answer
                {

                }
                else if(  Sel_name.equals("sms_wonbi_day") && !buff.equals("") && buff.contains("@&@")) {
                    // The answer is "@&@"-separated: the notice day, the message template, and a
                    // recipient list split by "&%&" into "name&#&phone" items. Each field loses
                    // its last character before use, so "12X" parses as 12.
                    im_buff = buff.split("@&@");

                    int wonbi_notice_day = Integer.parseInt(im_buff[0].substring(0,im_buff[0].length()-1));
                    String wb_txt = im_buff[1].substring(0, im_buff[1].length() - 1);

                    String[] im_buff1 = im_buff[2].split("&%&");

                    for (String tt_buff : im_buff1) {
                        String Name="";
                        String  hp1="";
                        String txt_buuf="";
                        String txt_buuf1="";

                        String[] im_buff11 = tt_buff.split("&#&");

                        Name=im_buff11[0].substring(0, im_buff11[0].length()-1);
                        hp1=im_buff11[1].substring(0, im_buff11[1].length()-1);

                        // "$" becomes the recipient's name, "#" the stored hk_name and "%day%" the
                        // day number; e.g. "$: %day% days left" with name Abc and day 5 gives
                        // "Abc: 5 days left".
                        txt_buuf=wb_txt.replace("$",Name);
                        txt_buuf1=txt_buuf.replace("#",hk_name);

                        txt_buuf=txt_buuf1.replace("%day%", String.valueOf(wonbi_notice_day));

                        // Dashes are removed from the number and divideMessage splits long text
                        // into SMS-sized parts; no sent or delivery intents are passed, so the
                        // outcome isn't reported back.
                        smsManager.sendMultipartTextMessage(hp1.replace("-",""), null, smsManager.divideMessage(txt_buuf), null, null);
                        // Every text sent is logged to GCMmsg with its recipient.
                        insert_sms(txt_buuf,hp1);

                    }

                }
            }

        }

    }


    /**
     * Percent-encodes a fixed set of characters. "%" goes first so the "%" added by the later
     * replacements isn't encoded again; e.g. "a&b=5%" becomes "a%26b%3d5%25".
     */
    public String S_incodeing(String data)
    {

        data = data.replace("%", "%25");
        data = data.replace("@", "%40");
        data = data.replace("#", "%23");
        data = data.replace("$", "%24");
        data = data.replace("^", "%5e");
        data = data.replace("&", "%26");
        data = data.replace("[", "%5b");
        data = data.replace("]", "%5d");
        data = data.replace("=", "%3d");

        return  data;
    }


    /**
     * Logs one message with its recipient and a yyyy/MM/dd HH:mm:ss timestamp, the form
     * ago_DB_delete reads back. Any exception is swallowed, so a failed insert doesn't stop the
     * send loop in onPostExecute.
     */
    public void insert_sms(String msg,String hp)
    {
        try {

            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String Dtime = sdfNow.format(new Date(System.currentTimeMillis()));


            SQLiteDatabase DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
            // Values are bound through ? placeholders, so quotes inside the message need no
            // escaping.
            DB.execSQL("INSERT INTO GCMmsg (msg,m_date,hp) VAlues (?,?,?)", new Object[]{msg, Dtime, hp});
            DB.close();

        }
        catch (Exception ex) {
        }
    }
}
