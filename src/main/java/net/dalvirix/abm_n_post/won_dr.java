/*
 * Screen for looking up, creating, updating and deleting student records held on a remote server.
 * Each operation builds a GET URL to android_answer.aspx with MainActivity's shared code and a
 * fun_name, stores a label in Sel_name and runs a NetworkTask. The task copies that label, pulls
 * the text out of the server's Label1 span, and by label fills spinners, the two parallel lists or
 * the form, or shows the server's message. Picking a grade loads its classes, picking a class
 * loads the student list, and tapping a student fills the form; Timer tasks then chain the
 * follow-up class or list loads.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its state lives in view fields plus a few strings that link a selection in one callback to a
 * later server reply.
 */
public class won_dr extends AppCompatActivity {

    Button btn_close,btn_ser,btn_pre_new,btn_new_save,btn_update,btn_delete;
    /**
     * spinner and spinner2 pick the grade and class to browse; spinner3 and spinner4 hold the
     * form's grade and class; spinner_w holds the number sent as wonbi_day.
     */
    Spinner spinner,spinner2,spinner3,spinner4,spinner_w;
    /**
     * listView shows the names and listView1 holds the key indexes in the same order, so one
     * position in both always means the same student.
     */
    ListView listView,listView1;
    TextView tv_cardnum,tv_name,tv_tel,tv_hphone,tv_hp2,tv_bigo;
    CheckBox sms_chk;
    /**
     * now_won_keyindex is the key of the student shown in the form, with null or "" meaning none.
     * load_grade_name and load_ban_name are set from a won_view1 reply and used by the follow-up
     * class load. Sel_name labels the request about to run.
     */
    String now_won_keyindex,load_grade_name,load_ban_name,Sel_name;
    /**
     * This instance is replaced by each tempTask or tempTask1 call and is cancelled by ban_load1
     * or by tempTask1's own task.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_won_dr);

        btn_close = findViewById(R.id.button18);
        spinner = findViewById(R.id.spinner2);
        spinner2 = findViewById(R.id.spinner3);
        spinner3 = findViewById(R.id.spinner4);
        spinner4 = findViewById(R.id.spinner);
        spinner_w = findViewById(R.id.spinner12);

        listView = findViewById(R.id.list);
        listView1 = findViewById(R.id.list1);

        tv_cardnum = findViewById(R.id.textView24);
        tv_name = findViewById(R.id.textView3);
        tv_tel = findViewById(R.id.textView6);
        tv_hphone = findViewById(R.id.textView2);
        tv_hp2 = findViewById(R.id.textView25);
        tv_bigo = findViewById(R.id.textView26);
        sms_chk = findViewById(R.id.checkBox4);

        btn_ser = findViewById(R.id.button30);
        btn_pre_new = findViewById(R.id.button2);
        btn_new_save = findViewById(R.id.button);
        btn_update = findViewById(R.id.button4);
        btn_delete = findViewById(R.id.button12);

        //전화번호 형식으로 설정
        tv_tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        tv_hphone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        tv_hp2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        //spinner set
        ArrayList arrayList = new ArrayList();
        // Fills spinner_w with 0 to 31, so the selected position equals the number shown; for
        // example position 15 shows 15, and that position is what gets sent as wonbi_day.
        for (int i=0;i<32;i++)
            arrayList.add(i);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
        spinner_w.setAdapter(adapter);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no student picked there is nothing to delete, so only a notice is shown and
                // no request is sent.
                if (now_won_keyindex == null || now_won_keyindex.isEmpty()){
                    AlertDialog.Builder alert = new AlertDialog.Builder(won_dr.this);
                    alert.setTitle("확인");
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage("삭제할 원생을 선택하여 주십시요");
                    alert.show();
                }else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(won_dr.this);
                    alert.setTitle("확인");
                    alert.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion is asked for only after the user confirms; the server's
                            // reply later reloads the list through onPostExecute.
                            won_delete(now_won_keyindex);

                            //삭제 되었으므로 내용지우고 리스트 키인덱스값 ""으로 변경
                            tv_cardnum.setText("");
                            tv_name.setText("");
                            tv_hphone.setText("");
                            tv_bigo.setText("");
                            tv_tel.setText("");
                            tv_hp2.setText("");
                            // The SMS box goes back to checked, the same default the new-entry
                            // button uses.
                            sms_chk.setChecked(true);
                            now_won_keyindex = "";
                        }
                    });
                    alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.setMessage("선택된 원생을 삭제 하시겠습니끼?");
                    alert.show();
                }
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS flag travels as "1" when checked and "0" otherwise.
                String chk = "0";
                if (sms_chk.isChecked())
                    chk = "1";
                // Sends the whole form together with the key of the student last loaded from the
                // list; the server's message comes back in a dialog.
                won_update1(tv_name.getText().toString(),
                        tv_cardnum.getText().toString(),
                        tv_hphone.getText().toString(),
                        tv_tel.getText().toString(),
                        tv_hp2.getText().toString(),
                        spinner3.getSelectedItem().toString(),
                        spinner4.getSelectedItem().toString(),
                        tv_bigo.getText().toString(),
                        chk,spinner_w.getSelectedItemPosition(),
                        now_won_keyindex);
            }
        });
        btn_new_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent, and no message shown, unless a name is typed and both grade and
                // class are past the placeholder.
                if (!tv_name.getText().toString().isEmpty()&&
                        spinner3.getSelectedItemPosition() > 0 && // not "선  택", the first item
                        spinner4.getSelectedItemPosition() > 0) {
                    String chk = "0";
                    if (sms_chk.isChecked())
                        chk = "1";
                    won_new_save1(tv_name.getText().toString(),
                            tv_cardnum.getText().toString(),
                            tv_hphone.getText().toString(),
                            tv_tel.getText().toString(),
                            tv_hp2.getText().toString(),
                            spinner3.getSelectedItem().toString(),
                            spinner4.getSelectedItem().toString(),
                            tv_bigo.getText().toString(),
                            chk,spinner_w.getSelectedItemPosition());
                }
            }
        });
        // Clears the form for a new entry; setting the key to "" stops update and delete from
        // acting on the student shown before.
        btn_pre_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_cardnum.setText("");
                tv_name.setText("");
                tv_hphone.setText("");
                tv_bigo.setText("");
                tv_tel.setText("");
                tv_hp2.setText("");
                sms_chk.setChecked(true);
                now_won_keyindex = "";
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//close
                finish();
            }
        });
        btn_ser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs a name; the reply is labelled won_load so the matches fill the
                // same two lists as a class load.
                if (!tv_name.getText().toString().isEmpty()){
                    won_ser(tv_name.getText().toString());
                }
            }
        });
        // 기본 그룹 불러오기
        grade_load();

        //spinner  클릭 sel 항목이 들어가야 함
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new grade makes the listed students and the selected key stale, so both lists
                // are cleared and the key reset before the classes load.
                listView.setAdapter(null);
                listView1.setAdapter(null);
                ban_load(spinner.getSelectedItem().toString());
                now_won_keyindex = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the student list is fetched only when a real
                // class is chosen.
                if (position > 0){
                    listView.setAdapter(null);
                    listView1.setAdapter(null);
                    won_load(spinner.getSelectedItem().toString(),spinner2.getSelectedItem().toString());
                    now_won_keyindex = "";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Whenever the form's grade changes, the class spinner beside it is reloaded for
                // that grade, under the ban1 label.
                ban_load1(spinner3.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name list gives only the position; the key is read from listView1 at that
                // same position, which relies on both lists being filled from the same reply.
                won_view(listView1.getItemAtPosition(position).toString());
                now_won_keyindex = listView1.getItemAtPosition(position).toString();
            }
        });
        // The action bar title is taken from a static value held in MainActivity.
        getSupportActionBar().setTitle(MainActivity.hk_won_name);

    }
    /**
     * Sends the update without Uri.encode and without wonbi_day; the update button calls
     * won_update1 instead.
     */
    private void won_update(String name, String card_num, String hphone, String tel, String hp1, String grade, String ban, String bigo, String sms_chk, String key_index){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+grade+
                "&ban_name="+ban+"&card_num="+card_num+"&name="+name+"&hphone="+hphone+"&tel="+tel+"&bigo="+bigo+"&hp1="+hp1+"&sms_chk="+sms_chk+"&key_index="+key_index+"&fun_name=won_update",null);
        Sel_name = "won_update";
        networkTask.execute();
    }
    /**
     * Text values are passed through Uri.encode so spaces, Korean text or & in a value cannot
     * break the query; key_index, sms_chk and the day number go as they are. The label is
     * won_update so the reply shows as a dialog.
     */
    private void won_update1(String name, String card_num, String hphone, String tel, String hp1, String grade, String ban, String bigo, String sms_chk,int wonbi_day, String key_index){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade)+
                "&ban_name="+Uri.encode(ban)+"&card_num="+Uri.encode(card_num)+"&name="+Uri.encode(name)+"&hphone="+Uri.encode(hphone)+"&tel="+Uri.encode(tel)+"&bigo="+Uri.encode(bigo)+"&hp1="+Uri.encode(hp1)+"&sms_chk="+sms_chk+"&wonbi_day="+wonbi_day+"&key_index="+key_index+"&fun_name=won_update1",null);
        Sel_name = "won_update";
        networkTask.execute();
    }
    /**
     * The same as won_new_save1 without encoding or wonbi_day; the save button calls
     * won_new_save1.
     */
    private void won_new_save(String name, String card_num, String hphone, String tel, String hp1, String grade, String ban, String bigo, String sms_chk){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+grade+
                "&ban_name="+ban+"&card_num="+card_num+"&name="+name+"&hphone="+hphone+"&tel="+tel+"&bigo="+bigo+"&hp1="+hp1+"&sms_chk="+sms_chk+"&fun_name=won_new_save",null);
        Sel_name = "won_new_save";
        networkTask.execute();
    }
    /**
     * Creates a student from the form; the reply is labelled won_new_save so the server's message
     * is shown to the user.
     */
    private void won_new_save1(String name, String card_num, String hphone, String tel, String hp1, String grade, String ban, String bigo, String sms_chk,int wonbi_day){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade)+
                "&ban_name="+Uri.encode(ban)+"&card_num="+Uri.encode(card_num)+"&name="+Uri.encode(name)+"&hphone="+Uri.encode(hphone)+"&tel="+Uri.encode(tel)+"&bigo="+Uri.encode(bigo)+"&hp1="+Uri.encode(hp1)+"&sms_chk="+sms_chk+"&wonbi_day="+wonbi_day+"&fun_name=won_new_save1",null);
        Sel_name = "won_new_save";
        networkTask.execute();
    }
    /**
     * Requests the students of one grade and class; the reply fills listView with names and
     * listView1 with keys.
     */
    private void won_load(String grade_name, String ban_name){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade_name)+"&ban_name="+Uri.encode(ban_name)+"&fun_name=won_load",null);
        Sel_name = "won_load";
        networkTask.execute();
    }
    private void won_delete(String key_index){
        // Only the key is sent; onPostExecute turns the server's confirmation into a dialog and a
        // list reload.
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&key_index="+key_index+"&fun_name=won_delete",null);
        Sel_name = "won_delete";
        networkTask.execute();
    }
    private void won_ser(String ser_name){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&ser_name="+Uri.encode(ser_name)+"&fun_name=won_ser",null);
        Sel_name = "won_load";
        networkTask.execute();
    }
    /**
     * Classes for the browsing grade; the ban label routes the reply to spinner2.
     */
    private void ban_load(String grade_name){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade_name)+"&fun_name=ban",null);
        Sel_name = "ban";
        networkTask.execute();
    }
    /**
     * The same request as ban_load, but labelled ban1 so the reply fills spinner4 and selects
     * load_ban_name.
     */
    private void ban_load1(String grade_name){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&grade_name="+Uri.encode(grade_name)+"&fun_name=ban",null);
        Sel_name = "ban1";
        networkTask.execute();
        // Cancelling the timer here is what stops tempTask's repeating schedule once its task has
        // run this method.
        timer.cancel();
    }
    private void grade_load(){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&fun_name=grade",null);
        Sel_name = "grade";
        networkTask.execute();
    }
    /**
     * The request uses fun_name won_view1, and the label matches so the reply fills the form,
     * including the wonbi_day spinner.
     */
    private void won_view(String keyindex){
        NetworkTask networkTask = new NetworkTask("http://"+MainActivity.net_string+"/android_answer.aspx?hk_code="+MainActivity.hk_code+"&keyindex="+keyindex+"&fun_name=won_view1",null);
        Sel_name = "won_view1";
        networkTask.execute();
    }
    /**
     * Scheduled after a student is shown: the first run, after 100 ms, calls ban_load1 with the
     * loaded grade, and ban_load1 cancels this timer, so the one second repeat does not continue.
     */
    public void tempTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ban_load1(load_grade_name);
            }
        };
        // A fresh Timer is needed because a cancelled Timer cannot take new tasks.
        timer = new Timer();
        // run() is called on the Timer's own thread, not on the UI thread.
        timer.schedule(task, 100, 1000);
    }
    /**
     * Scheduled when the server confirms a save or delete, so the student list is fetched again
     * after 100 ms.
     */
    public void tempTask1() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancels before the reload, so the one second schedule runs the task only once.
                timer.cancel();
                // With only the placeholder class selected there is no list to refresh, so nothing
                // is requested.
                if (spinner2.getSelectedItemPosition() > 0) won_load(spinner.getSelectedItem().toString(),spinner2.getSelectedItem().toString());
            }
        };
        timer = new Timer();
        timer.schedule(task, 100, 1000);
    }
    /**
     * One instance per request: it fetches the URL off the UI thread and applies the reply on the
     * UI thread according to the label copied when it started.
     */
    public class NetworkTask extends AsyncTask {
        private String url;
        private ContentValues values;
        public String buff="";
        /**
         * Keeping a private copy lets each task answer its own request even if the activity field
         * is changed by a newer request before this reply arrives.
         */
        private String Sel_name; // the call this task answers, set when it is executed
        public NetworkTask(String url, ContentValues values) {
            this.url=url;
            this.values=values;
        }
        @Override
        protected void onPreExecute() {
            // onPreExecute runs at execute(), right after the calling method set the activity's
            // Sel_name, so the label copied here is that request's label.
            Sel_name = won_dr.this.Sel_name;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            HttpClient httpClient = new HttpClient();
            String result = httpClient.request(url, values);
            // A null or empty reply is replaced by a fixed text that has no Label1, so
            // onPostExecute treats it as no data and does nothing.
            if (result == null || result.isEmpty()) {
                result = "main activity networking test result";
            }
            buff = result;
            return buff;
        }
        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);

            // Stops here if the activity is finishing, so no view or dialog is touched on a screen
            // that is closing.
            if (isFinishing()) return; // no dialog on a closed screen
            // 서버 응답 메시지는 Label1 span 안에 들어 있음
            if (buff.contains("Label1")) {
                // Everything after the first Label1 sits in im_buff[1]; the check below needs a
                // closing span in that part before it parses.
                String[] im_buff = buff.split("Label1");
                if (im_buff[1].contains("</span>")){
                    // The substring drops the two characters after the marker and the last two of
                    // the page, then the text up to the first closing span is kept; for example,
                    // from Label1">A&%&B</span></div> the data kept is A&%&B.
                    im_buff = im_buff[1].substring(2,im_buff[1].length()-2).split("</span>");
                    buff = im_buff[0];
                    // Only these two exact confirmation texts count as a completed save or delete.
                    if (im_buff[0].equals("삭제 되었습니다") ||im_buff[0].equals("저장 되었습니다")){
                        // Relabelling as won_delete makes the branch below show the message as a
                        // dialog, and tempTask1 reloads the list with the current filter.
                        Sel_name = "won_delete";
                        tempTask1();
                    }
                }
            } else buff = ""; // a failed call or a page without Label1 is no data
            if (!buff.isEmpty()) {
                // The dispatch compares labels with ==; it matches because every label is set from
                // the same string literals that appear here.
                if (Sel_name == "grade"){
                    // Items are separated by &%&; a placeholder goes first so position 0 never
                    // means a real grade.
                    String[] im_buff = buff.split("&%&");
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("선  택");
                    for (String gname : im_buff){
                        arrayList.add(gname);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
                    // Both grade spinners share one adapter, so the browsing grade and the form
                    // grade always list the same grades in the same order.
                    spinner.setAdapter(adapter);
                    spinner3.setAdapter(adapter);

                }else if (Sel_name == "ban"){
                    // Same format as the grade reply, shown in spinner2 with the placeholder at 0
                    // that its listener skips.
                    String[] im_buff = buff.split("&%&");
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("선  택");
                    for (String bname : im_buff){
                        arrayList.add(bname);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
                    spinner2.setAdapter(adapter);
                }else if (Sel_name == "ban1"){
                    String[] im_buff = buff.split("&%&");
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("선  택");
                    for (String bname : im_buff){
                        arrayList.add(bname);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item,arrayList);
                    spinner4.setAdapter(adapter);
                    // Selects the class saved from the loaded student; with no match the
                    // placeholder stays selected, and with duplicates the last match wins.
                    for (int i=0;i<spinner4.getCount();i++){
                        if (spinner4.getItemAtPosition(i).toString().equals(load_ban_name)){
                            spinner4.setSelection(i);
                        }
                    }

                }else if (Sel_name == "won_load"){
                    // A reply made only of spaces means no students, and the lists cleared earlier
                    // stay empty.
                    if (!buff.replace(" ","").isEmpty()) {
                        String[] im_buff = buff.split("&%&");
                        ArrayList arrayList = new ArrayList();
                        ArrayList arrayList1 = new ArrayList();
                        for (String bname : im_buff) {
                            if (im_buff.length > 0) {
                                // Each record is name &#& key; the name goes to the visible list
                                // and the key to listView1 at the same index.
                                String[] sub_buff = bname.split("&#&");
                                arrayList.add(sub_buff[0]);
                                arrayList1.add(sub_buff[1]);
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, arrayList);
                        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, arrayList1);
                        listView.setAdapter(adapter);
                        listView1.setAdapter(adapter1);
                    }
                }else if (Sel_name == "won_view"){
                    // Handles the won_view label, which no method in this class sets; won_view
                    // sends won_view1.
                    String[] im_buff = buff.split("&%&");
                    String[] sub_buff = im_buff[0].split("&#&");
                    tv_cardnum.setText(sub_buff[1].substring(0,sub_buff[1].length()-1));
                    tv_name.setText(sub_buff[0].substring(0,sub_buff[0].length()-1));
                    for (int i=0; i< spinner3.getCount();i++){
                        if (spinner3.getItemAtPosition(i).toString().equals(sub_buff[2].substring(0,sub_buff[2].length()-1))){
                            spinner3.setSelection(i);
                        }
                    }
                    load_grade_name = sub_buff[2].substring(0,sub_buff[2].length()-1);
                    load_ban_name = sub_buff[3].substring(0,sub_buff[3].length()-1);
                    tv_tel.setText(sub_buff[4].substring(0,sub_buff[4].length()-1));
                    tv_hphone.setText(sub_buff[5].substring(0,sub_buff[5].length()-1));
                    tv_hp2.setText(sub_buff[6].substring(0,sub_buff[6].length()-1));
                    tv_bigo.setText(sub_buff[7].substring(0,sub_buff[7].length()-1));
                    if (sub_buff[8].substring(0,sub_buff[8].length()-1).equals("1")){
                        sms_chk.setChecked(true);
                    }else {
                        sms_chk.setChecked(false);
                    }

                    tempTask();
                }
                else if (Sel_name == "won_view1"){
                    String[] im_buff = buff.split("&%&");
                    // Without a field separator the reply has no record, so the form is left as it
                    // was.
                    if (im_buff[0].contains("&#&")) {
                        String[] sub_buff = im_buff[0].split("&#&");
                        // Every field carries one trailing character that substring(0, length-1)
                        // removes; fields are name, card number, grade, class, phone, mobile,
                        // second mobile, note, SMS flag and day.
                        tv_cardnum.setText(sub_buff[1].substring(0, sub_buff[1].length() - 1));
                        tv_name.setText(sub_buff[0].substring(0, sub_buff[0].length() - 1));
                        // Selecting the form grade also triggers spinner3's listener, which
                        // reloads the class spinner.
                        for (int i = 0; i < spinner3.getCount(); i++) {
                            if (spinner3.getItemAtPosition(i).toString().equals(sub_buff[2].substring(0, sub_buff[2].length() - 1))) {
                                spinner3.setSelection(i);
                            }
                        }
                        // The grade and class are kept for tempTask's class load, which then
                        // selects load_ban_name in spinner4.
                        load_grade_name = sub_buff[2].substring(0, sub_buff[2].length() - 1);
                        load_ban_name = sub_buff[3].substring(0, sub_buff[3].length() - 1);
                        tv_tel.setText(sub_buff[4].substring(0, sub_buff[4].length() - 1));
                        tv_hphone.setText(sub_buff[5].substring(0, sub_buff[5].length() - 1));
                        tv_hp2.setText(sub_buff[6].substring(0, sub_buff[6].length() - 1));
                        tv_bigo.setText(sub_buff[7].substring(0, sub_buff[7].length() - 1));
                        if (sub_buff[8].substring(0, sub_buff[8].length() - 1).equals("1")) {
                            sms_chk.setChecked(true);
                        } else {
                            sms_chk.setChecked(false);
                        }
                        int sp_sel =0;
                        // A single space means no day, so position 0 is selected; otherwise, for
                        // example, "15 " loses its last character, parses to 15 and selects the
                        // item showing 15.
                        if (!sub_buff[9].equals(" ")){
                        sp_sel = Integer.parseInt(sub_buff[9].substring(0,sub_buff[9].length()-1));
                        spinner_w.setSelection(sp_sel);
                        }else {
                            spinner_w.setSelection(sp_sel);
                        }
                        // The class spinner is refilled from a timer rather than directly in this
                        // callback.
                        tempTask();
                    }
                }

                else if (Sel_name == "won_new_save" || Sel_name == "won_update"|| Sel_name == "won_delete") {
                    // Save, update and delete replies all end here, showing the server's own
                    // message text to the user.
                    AlertDialog.Builder alert = new AlertDialog.Builder(won_dr.this);
                    alert.setTitle("확인");
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage(buff);
                    alert.show();
                }
            }
        }
    }
}
