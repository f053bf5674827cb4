/*
 * Screen that loads a grade list, then a ban list for the chosen grade, then the people for that
 * grade, ban and the date in tv_today, all from the server page at MainActivity.net_string. Every
 * request goes through NetworkTask, which takes the Sel_name field at execute time, extracts the
 * Label1 span text from the reply and sends it to the matching *_nt parser. The grade reply starts
 * a 500 ms timer that polls the message settings until a reply with fields arrives. Each button
 * can text the checked rows using a template, logs each text locally, posts their kindex values,
 * then reloads the list.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class day_chul extends AppCompatActivity {
    CalendarView calendarView;
    Button btn_c_show,btn_close , btn_gs , btn_ts ,btn_is ;
    TextView  tv_today,in_text,out_text,gs_text;
    ListView listView;
    ArrayList<ListData> listViewData;
    Spinner spinner,spinner2;
    CheckBox sms_chk;
    /**
     * sms_in and sms_out are set from the settings reply; hk_name replaces "#" in message
     * templates.
     */
    boolean sms_send=false;
    String Sel_name,hk_name="";
    boolean sms_in=false,sms_out=false;
    /**
     * The template of the button last pressed; "$" becomes each row's name and "#" becomes
     * hk_name.
     */
    static String content = "";

    // Polls the message settings until they have been loaded
    Timer timer = new Timer();
    /**
     * Runs on the timer thread, so the request is posted to the UI thread, where NetworkTask must
     * be started.
     */
    TimerTask TT = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sms_text_load();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_day_chul);
        calendarView = findViewById(R.id.calendarView2);
        calendarView.setVisibility(View.INVISIBLE);
        btn_c_show  = findViewById(R.id.button22);
        btn_close = findViewById(R.id.button20);

        btn_gs = findViewById(R.id.button23);
        btn_ts = findViewById(R.id.button24);
        btn_is = findViewById(R.id.button25);

        spinner =findViewById(R.id.spinner8);
        spinner2 =findViewById(R.id.spinner9);
        tv_today = findViewById(R.id.textView38);
        listView = findViewById(R.id.list1);
        sms_chk = findViewById(R.id.checkBox2);
        in_text = findViewById(R.id.textView64);
        out_text= findViewById(R.id.textView65);
        gs_text= findViewById(R.id.textView66);
        listViewData = new ArrayList<ListData>();


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                ban_load(spinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // Position 0 is the placeholder entry added by ban_nt, so it never triggers a
                // load. The grade spinner has no such check, so picking its placeholder still
                // requests bans for that text.
                if(arg2>0)
                    won_load(spinner.getSelectedItem().toString(),spinner2.getSelectedItem().toString(),tv_today.getText().toString().replace("-",""));

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        btn_c_show.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(calendarView.getVisibility()==View.INVISIBLE)
                    calendarView.setVisibility(View.VISIBLE);
                else
                    calendarView.setVisibility(View.INVISIBLE);
            }
        });

        btn_gs.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kindexs="";
                SmsManager smsManager = SmsManager.getDefault() ;
                content= gs_text.getText().toString();
                for(int i = 0 ;i<listView.getCount() ; i++)
                {
                    // Builds a "&%&"-joined list of checked kindex values, e.g. rows 7 and 9 give
                    // "7&%&9&%&". This handler also clears each row's check, unlike the other two
                    // buttons. The loop bound is the ListView count, so it relies on the adapter
                    // holding listViewData.
                    if(listViewData.get(i).chk) {
                        kindexs+=listViewData.get(i).kindex+"&%&";

                        listViewData.get(i).chk=false;
                        if(sms_chk.isChecked()) {
                            String content_buff = content.replace("$",listViewData.get(i).name).replace("#",hk_name);
                            // A text goes out only if the box is ticked, the number is over nine
                            // characters and the filled template is not empty. divideMessage
                            // splits long text into parts. A send exception is shown as a toast,
                            // and the text is still logged.
                            if(listViewData.get(i).hp.length()>9 && !content_buff.isEmpty()) {
                                try {
                                    smsManager.sendMultipartTextMessage(listViewData.get(i).hp.replace("-", ""), null, smsManager.divideMessage(content_buff), null, null);

                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                                insert_sms(content_buff);
                            }
                        }
                    }
                }
                // The date is sent as yyyyMMdd, with the dashes of tv_today removed.
                won_gs(kindexs,tv_today.getText().toString().replace("-",""));


            }
        });
        btn_ts.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kindexs="";
                SmsManager smsManager = SmsManager.getDefault() ;
                content= out_text.getText().toString();
                for(int i = 0 ;i<listView.getCount() ; i++)
                {
                    // Same flow as the btn_gs handler, using the out_text template and posting to
                    // won_ts. Checked flags are left set here; the reload after the reply rebuilds
                    // the rows.
                    if(listViewData.get(i).chk) {
                        kindexs+=listViewData.get(i).kindex+"&%&";
                        if(sms_chk.isChecked()) {
                            String content_buff = content.replace("$",listViewData.get(i).name).replace("#",hk_name);
                            if(listViewData.get(i).hp.length()>9 && !content_buff.isEmpty()) {
                                try {
                                    smsManager.sendMultipartTextMessage(listViewData.get(i).hp.replace("-", ""), null, smsManager.divideMessage(content_buff), null, null);

                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                                insert_sms(content_buff);
                            }
                        }
                    }
                }
                won_ts(kindexs,tv_today.getText().toString().replace("-",""));

            }
        });

        btn_is.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                String kindexs="";
                SmsManager smsManager = SmsManager.getDefault() ;
                content= in_text.getText().toString();
                for(int i = 0 ;i<listView.getCount() ; i++)
                {
                    // Same flow again with the in_text template, posting to won_is.
                    if(listViewData.get(i).chk) {
                        kindexs+=listViewData.get(i).kindex+"&%&";
                        if(sms_chk.isChecked()) {
                            String content_buff = content.replace("$",listViewData.get(i).name).replace("#",hk_name);
                            if (listViewData.get(i).hp.length()>9 && !content_buff.isEmpty()) {
                                try {
                                    smsManager.sendMultipartTextMessage(listViewData.get(i).hp.replace("-", ""), null, smsManager.divideMessage(content_buff), null, null);

                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                                insert_sms(content_buff);
                            }
                        }
                    }
                }

                won_is(kindexs,tv_today.getText().toString().replace("-",""));
            }
        });



        setTitle(MainActivity.hk_won_name);

        long now = System.currentTimeMillis() ;
        Date nowDate = new Date(now);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String today = sdf.format(nowDate);


        calendarView.setDate(now);
        tv_today.setText(today);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView arg0, int arg1, int arg2, int arg3) {
                calendarView.setVisibility(View.INVISIBLE);

                // Month is zero-based in this callback, so 2 becomes "03". Unlike spinner2's own
                // listener, this reload runs even when spinner2 shows its placeholder.
                tv_today.setText(String.valueOf(arg1)+"-"+
                        formatnumber2(arg2+1)+ "-"+
                        formatnumber2(arg3));
                if(spinner2.getSelectedItem()!=null) {
                    won_load(spinner.getSelectedItem().toString(), spinner2.getSelectedItem().toString(), tv_today.getText().toString().replace("-", ""));
                }
            }
        });
        // Starts the chain: the grade reply fills the first spinner and starts the settings poll.
        grade_load();
        getSupportActionBar().setTitle(MainActivity.hk_won_name);
        sms_chk.setChecked(true);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel(); // the settings poll goes with the screen
    }

    private String formatnumber2(int num) {
        // Zero-pads to two digits, e.g. 3 becomes "03"; longer numbers are kept whole.
        return String.format("%02d", num);
    }

    public String S_incodeing(String data )
    {
        // "%" is escaped first so the "%" produced by the later replacements is not escaped again.
        // Example: "12&%&" becomes "12&%25&", then "12%26%25%26".
        data = data.replace("%","%25");
        data = data.replace("@","%40");
        data = data.replace("#","%23");
        data = data.replace("$","%24");
        data = data.replace("^","%5e");
        data = data.replace("&","%26");
        data = data.replace("[","%5b");
        data = data.replace("]","%5d");
        data = data.replace("=","%3d");
        return data;
    }

    private void sms_text_load()
    {
        // Fired every 500 ms by TT until setting_load_nt cancels the timer.
        String urlStr = "http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+
                "&fun_name=setting_load";
        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "setting_load";
        networkTask.execute();
    }

    private void won_gs(String kindexs,String day_t)
    {
        // kindexs is the "&%&"-joined list from a button, escaped by S_incodeing.
        String urlStr = "http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+
                "&keyindexs="+S_incodeing(kindexs)+
                "&day_t="+day_t+
                "&fun_name=won_gs";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "won_gs";
        networkTask.execute();


    }



    private void won_ts(String kindexs,String day_t)
    {
        // won_ts and won_is post to android_ansewer1.aspx, not the page used by the other calls.
        String urlStr = "http://"+MainActivity.net_string+"/android_ansewer1.aspx?hk_code="+MainActivity.hk_code+
                "&keyindexs="+S_incodeing(kindexs)+
                "&day_t="+day_t+
                "&fun_name=won_ts";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "won_ts";
        networkTask.execute();


    }

    private void won_is(String kindexs,String day_t)
    {
        String urlStr = "http://"+MainActivity.net_string+"/android_ansewer1.aspx?hk_code="+MainActivity.hk_code+
                "&keyindexs="+S_incodeing(kindexs)+
                "&day_t="+day_t+
                "&fun_name=won_is";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "won_is";
        networkTask.execute();


    }



    private void ban_load(String grade_name)
    {
        // Clears the list at once so rows of the previous selection are not shown while loading.
        listView.setAdapter(null);
        String urlStr = "http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+
                "&grade_name="+Uri.encode(grade_name)+
                "&fun_name=ban";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "ban";
        networkTask.execute();
    }

    private void grade_load() {
        String urlStr = "http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+
                "&fun_name=grade";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "grade";
        networkTask.execute();
    }


    private void won_load(String grade,String ban,String chul_day) {
        listView.setAdapter(null);
        String urlStr = "http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+
                "&grade_name="+Uri.encode(grade)+
                "&ban_name="+Uri.encode(ban)+
                "&chul_day="+chul_day+
                "&fun_name=chul_won_load";

        NetworkTask networkTask = new NetworkTask(urlStr, null);
        this.Sel_name = "chul_won_load";
        networkTask.execute();
    }


    /**
     * Each caller sets the outer Sel_name just before execute. onPreExecute runs on the UI thread
     * inside execute, so every task keeps the name of its own call even if the field changes
     * before the reply.
     */
    public class NetworkTask extends AsyncTask {
        private ContentValues values;
        private String url;
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            Sel_name = day_chul.this.Sel_name;
        }

        public String buff = "";

        @Override
        protected Object doInBackground(Object[] params) {

            String result;
            // Runs off the UI thread; values is always null here, so only the URL carries
            // parameters.
            HttpClient httpClient = new HttpClient();
            result = httpClient.request(url, values);
            // The fallback text has no "Label1", so onPostExecute drops it without calling a
            // parser.
            if(result == null || result.isEmpty())
            {
                result = "main activity networking test result";
            }
            buff = result;


            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The payload is the text of the "Label1" span in the returned page
            if (!buff.contains("Label1")) return;
            // Takes the text after "Label1", drops two characters at each end and cuts at
            // "</span>". Example: id="Label1">a&%&b</span>… gives "a&%&b".
            String[] im_buff = buff.split("Label1");
            buff = im_buff[1].substring(2,im_buff[1].length()-2).split("</span>")[0];
            if(!buff.isEmpty()) {

                // Compared by reference; this matches because every Sel_name value comes from the
                // same string literals, which Java interns.
                if (Sel_name == "grade") {
                    grade_nt(buff);
                } else if(Sel_name == "ban") {
                    ban_nt(buff);
                }
                else if(Sel_name == "chul_won_load") {
                    chul_won_load_nt(buff);
                }
                else if(Sel_name == "won_gs" || Sel_name == "won_is" || Sel_name == "won_ts") {
                    // After any of the three button posts, the list is reloaded with the current
                    // spinners and date so the server's new state shows.
                    won_load(spinner.getSelectedItem().toString(),spinner2.getSelectedItem().toString(),tv_today.getText().toString().replace("-",""));

                } else if (Sel_name == "setting_load") {
                    setting_load_nt(buff);
                }



            }

        }


    }

    public void insert_sms(String msg) {
        try {
            // Each sent text is stored with a local timestamp in the GCMmsg table of care_DB.
            // Errors are swallowed, so a failed insert never stops the button loop.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String Dtime = sdfNow.format(new Date(System.currentTimeMillis()));

            SQLiteDatabase DB = openOrCreateDatabase("care_DB", MODE_PRIVATE, null);
            DB.execSQL("INSERT INTO GCMmsg (msg,m_date) VAlues (?,?)", new Object[]{msg, Dtime});
            DB.close();
        }
        catch (Exception e) {


        }

    }


    private void grade_nt(String buff)
    {
        // Index 0 is the placeholder, so server items start at position 1.
        String[] im_buff = buff.split("&%&");
        ArrayList<String> list_con = new ArrayList<String>();
        list_con.add("선  택");
        for(String name : im_buff)
            list_con.add(name);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, list_con);
        spinner.setAdapter(adapter);
        // The first poll runs after 1 ms, then every 500 ms.
        timer.schedule(TT,1,500);

    }

    private void ban_nt(String buff)
    {
        String[] im_buff = buff.split("&%&");
        ArrayList<String> list_con = new ArrayList<String>();
        list_con.add("선  택");
        for(String name : im_buff)
            list_con.add(name);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, list_con);
        spinner2.setAdapter(adapter);

    }
    private void chul_won_load_nt(String buff)
    {
        // Rows are separated by "&%&" and fields by "&#&": name, kindex, phone, in time, out time,
        // status. Parts without "&#&" are skipped. A status containing "3" replaces the out time
        // with the fixed label in the code.
        String[] im_buff = buff.split("&%&");
        listViewData.clear();
        for(String pr: im_buff)
        {
            if(pr.contains("&#&"))
            {
                String[] im_buff1 = pr.split("&#&");
                ListData listData = new ListData();
                listData.name= im_buff1[0];
                listData.hp = im_buff1[2];
                listData.in_t = im_buff1[3];
                listData.out_t = im_buff1[4];
                listData.kindex = im_buff1[1];
                if(im_buff1[5].contains("3"))
                    listData.out_t = "결석";

                listViewData.add(listData);
            }
        }
        // A new adapter over the refilled listViewData; the button loops index this list by
        // ListView position.
        listview_chul adapter = new listview_chul(listViewData);
        listView.setAdapter(adapter);

    }

    private void setting_load_nt(String buff)
    {

        // Fields are "&%&"-separated, each with one trailing character cut off. Field 0 gives
        // hk_name; fields 1 and 2 set sms_in and sms_out, false when they contain "0"; fields 4 to
        // 6 fill the three templates.
        if(buff.contains("&%&"))
        {
            String[] im_buff = buff.split("&%&");
            hk_name = im_buff[0].substring(0,im_buff[0].length()-1);

            if(im_buff[1].substring(0,im_buff[1].length()-1).contains("0"))
                sms_in = false;
            else
                sms_in = true;

            if(im_buff[2].substring(0,im_buff[2].length()-1).contains("0"))
                sms_out = false;
            else
                sms_out = true;

            in_text.setText(im_buff[4].substring(0,im_buff[4].length()-1));
            out_text.setText(im_buff[5].substring(0,im_buff[5].length()-1));
            gs_text.setText(im_buff[6].substring(0,im_buff[6].length()-1));

            // The poll stops only after a reply with fields; replies without "&%&" leave the timer
            // running.
            timer.cancel();

        }
    }



}
