/*
 * An Android screen that picks recipients and sends them a templated SMS. Picking a grade in the
 * first spinner loads its bans into the second spinner, and picking a ban fills a checkbox list of
 * members. Each step is a NetworkTask request to the server, and the request's tag decides how the
 * reply is parsed. The grade reply also triggers a settings request that fills hk_name. Sending
 * replaces "$" with each checked member's name and "#" with hk_name, texts the member, and logs
 * each sent message in a local SQLite table.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each list row is a ListData whose chk flag drives selection; listViewData backs the adapter that
 * every refresh rebuilds.
 */
public class sms_send extends AppCompatActivity {

    Button btn_close,choice_all,choice_rev,bt_sms_send;
    Spinner spinner,spinner2;
    ListView listView;

    ArrayList<ListData> listViewData;

    /**
     * Sel_name tags the most recent request and is set just before each execute(). hk_name stays
     * empty until the settings reply arrives, so "#" is replaced with nothing before then.
     */
    String Sel_name,hk_name="";

    TextView tv_sms_text;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_send);

        btn_close = findViewById(R.id.button28);
        spinner = findViewById(R.id.spinner10);
        spinner2 = findViewById(R.id.spinner11);
        choice_all = findViewById(R.id.button13);
        choice_rev = findViewById(R.id.button29);
        listView = findViewById(R.id.list1);
        listViewData = new ArrayList<>();
        tv_sms_text = findViewById(R.id.textView53);
        bt_sms_send = findViewById(R.id.button6);


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A new grade empties the list at once, then requests that grade's bans.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listViewData.clear();

                ListAdapter adapter = new listview_chul(listViewData);

                listView.setAdapter(adapter);

                ban_load(spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "선  택" placeholder added in onPostExecute, so it starts no
                // member request.
                if(position > 0){
                    won_load(spinner.getSelectedItem().toString(),spinner2.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        choice_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk_all();
            }
        });

        choice_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk_rev();
            }
        });

        bt_sms_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms_send();
            }
        });

        // Only the grade list is requested here; the settings request waits for the grade reply.
        grade_load();

        getSupportActionBar().setTitle(MainActivity.hk_won_name);
    }

    /**
     * Bounded by listView.getCount(), which matches listViewData because the adapter is built from
     * that list. A fresh adapter is set so the rows redraw their checkboxes.
     */
    private void chk_all(){
        for(int i=0; i < listView.getCount();i++){
            listViewData.get(i).chk = true;
        }

        ListAdapter adapter = new listview_chul(listViewData);
        listView.setAdapter(adapter);
    }

    /**
     * With an empty template nothing is sent and the dialog reports 0. The count includes only
     * members whose number passed the length check.
     */
    private void sms_send(){
        int cnt=0;
        SmsManager smsManager = SmsManager.getDefault();
        for(int i=0; i < listView.getCount();i++){
            if(listViewData.get(i).chk){
                String content = tv_sms_text.getText().toString();

                if(!content.isEmpty()){
                    // For example, the template "$ / #" becomes "<name> / <hk_name>" for each
                    // recipient.
                    content = content.replace("$",listViewData.get(i).name);
                    content = content.replace("#",hk_name);

                    // The length is checked before dashes are removed, so "010-1234-5678" (13
                    // chars) passes and is sent as "01012345678".
                    if(listViewData.get(i).hp.length() > 9){
                        // divideMessage splits long text into SMS-sized parts, and the platform
                        // sends them as one multipart message.
                        smsManager.sendMultipartTextMessage(listViewData.get(i).hp.replace("-",""),
                                null, smsManager.divideMessage(content), null, null);
                        insert_sms(content);
                        cnt++;
                    }
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(sms_send.this);
        alert.setTitle("확인");
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setMessage(cnt + "명 에게 문자를 전송하였습니다");
        alert.show();
    }

    /**
     * Each call opens and closes care_DB and stamps the row with local time, such as "2024/01/05
     * 09:07:03". Any failure is swallowed, so a missing GCMmsg table does not stop the send loop.
     */
    public void insert_sms(String msg){

        try {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String Dtime = sdfNow.format(new Date(System.currentTimeMillis()));
            SQLiteDatabase DB = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE,null);
            DB.execSQL("INSERT INTO GCMmsg (msg,m_date) VAlues (?,?)", new Object[]{msg, Dtime});
            DB.close();
        }catch (Exception e){

        }
    }

    /**
     * Flips every row's flag, so with three rows checked, unchecked and checked the result is
     * unchecked, checked and unchecked.
     */
    private void chk_rev(){
        for(int i=0; i < listView.getCount();i++){
            if(listViewData.get(i).chk){
                listViewData.get(i).chk = false;
            }else{
                listViewData.get(i).chk = true;
            }
        }

        ListAdapter adapter = new listview_chul(listViewData);
        listView.setAdapter(adapter);
    }

    private void ban_load(String grade_name){
        // Clearing the adapter first means old rows are not shown while the request is in flight.
        listView.setAdapter(null);

        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade_name)+"&fun_name=ban",null);
        Sel_name ="ban";
        networkTask.execute();
    }

    private void grade_load(){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&fun_name=grade",null);
        Sel_name ="grade";
        networkTask.execute();
    }

    private void won_load(String grade_name,String ban_name){
        listView.setAdapter(null);

        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade_name)+"&ban_name="+Uri.encode(ban_name)+"&fun_name=chul_won_load",null);
        Sel_name ="chul_won_load";
        networkTask.execute();
    }

    /**
     * Zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private String formatnumber2(int num) {
        return String.format("%02d", num);
    }

    /**
     * Percent-escapes a fixed set of characters. "%" is replaced first so the "%" added by later
     * replacements is not escaped again. For example, "a&b=c" becomes "a%26b%3dc".
     */
    public String S_incodeing(String data)
    {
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

    private void sms_text_load(){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&fun_name=setting_load",null);
        Sel_name ="setting_load";
        networkTask.execute();
    }

    /**
     * Runs one GET/POST through HttpClient off the UI thread, then parses the reply on the UI
     * thread according to the tag copied at start.
     */
    public class NetworkTask extends AsyncTask {
        private String url;
        private ContentValues values;
        public String buff="";
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask(String url, ContentValues values) {

            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            // execute() runs onPreExecute synchronously on the calling thread, so this copies the
            // tag the caller set just before. A later request changing the outer field does not
            // affect this task.
            Sel_name = sms_send.this.Sel_name;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String result; // 요청 결과를 저장할 변수.
            HttpClient httpClient = new HttpClient();
            result = httpClient.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.
            // The fallback text holds no "Label1", so onPostExecute ignores a failed or empty
            // request.
            if(result == null || result.isEmpty()){
                result = "main activity networking test result";
            }
            buff = result;
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String buffc[] = null,im_buff[] = null,im_buff1[] = null,im_buff3[] = null;

            if (!buff.contains("Label1")) return;
            im_buff = buff.split("Label1");
            // The payload sits after "Label1" inside a span. Two characters are dropped at each
            // end, and the text before the first "</span>" is kept.
            im_buff1 = im_buff[1].substring(2,im_buff[1].length()-2).split("</span>");
            buff = im_buff1[0];
            if(!buff.isEmpty()) {
                if (Sel_name == "grade"){
                    // Records are separated by "&%&". The placeholder is put at index 0 so the
                    // listeners can skip it.
                    buffc = buff.split("&%&");

                    ArrayList<String> array=new ArrayList<String>();
                    array.add("선  택"); // add
                    // 배열에 데이터 저장(데이터를 가져오는 부분)
                    for(String str : buffc)
                    {
                        array.add(str);
                    }

                    ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, array);

                    spinner.setAdapter(arrayAdapter);

                    // The settings request starts only after the grade list has arrived.
                    sms_text_load();
                }else if(Sel_name == "ban"){
                    buffc = buff.split("&%&");

                    ArrayList<String> array=new ArrayList<String>();
                    array.add("선  택"); // add
                    // 배열에 데이터 저장(데이터를 가져오는 부분)
                    for(String str : buffc)
                    {
                        array.add(str);
                    }

                    ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, array);

                    spinner2.setAdapter(arrayAdapter);
                }else if(Sel_name == "chul_won_load"){
                    buffc = buff.split("&%&");

                    listViewData.clear();

                    for(String str : buffc)
                    {
                        // Fields are separated by "&#&" in the order name, kindex, hp, in time,
                        // out time and status. A record must have at least six fields, and a
                        // record without the separator is skipped.
                        if(str.contains("&#&")){
                            im_buff3 = str.split("&#&");

                            ListData oItem = new ListData();

                            oItem.name = im_buff3[0];
                            oItem.hp = im_buff3[2];
                            oItem.in_t = im_buff3[3]; //입장
                            oItem.out_t = im_buff3[4]; //퇴장
                            oItem.kindex = im_buff3[1];

                            // Any status containing "3" shows "결석" in place of the out time.
                            if(im_buff3[5].contains("3")){
                                oItem.out_t= "결석";
                            }

                            listViewData.add(oItem);
                        }
                    }

                    ListAdapter adapter = new listview_chul(listViewData);

                    listView.setAdapter(adapter);
                }else if(Sel_name == "setting_load"){
                    if(buff.contains("&%&")){
                        im_buff = buff.split("&%&");
                        // hk_name is the first field with its last character removed, so "ABC;"
                        // gives "ABC". A reply with no "&%&" leaves hk_name unchanged.
                        hk_name = im_buff[0].substring(0,im_buff[0].length()-1);
                    }
                }
            }
        }
    }
}
