/*
 * Shows and edits an account's settings: a name, in and out check flags with their texts, a
 * same-card time, two more texts, a wb check box and a notice day from 0 to 6. Each request goes
 * to android_answer.aspx with hk_code and a fun_name, through the inner NetworkTask. The caller
 * stores that fun_name in Sel_name before executing, the task copies it in onPreExecute, and
 * onPostExecute uses it to decide how the text inside the reply's Label1 span is shown. The wb
 * flag is also kept in the local care_DB table CODE_HAN, column b_i, which is read when the screen
 * opens and written on save.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class hk_name extends AppCompatActivity {
    Button btn_close, btn_hk_name_save,btn_setting_save ;
    TextView tv_hk_name, tv_same_card_time, tv_in_txt, tv_out_txt, tv_gs_txt ,tv_wb_txt;
    CheckBox chk_in, chk_out, chk_wb;
    Spinner spinner_w;
    /**
     * Name of the request started most recently; each task copies it as it starts, so it must be
     * set before execute().
     */
    String Sel_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_name);

        btn_close = findViewById(R.id.button21);

        btn_hk_name_save = findViewById(R.id.button26);
        btn_setting_save = findViewById(R.id.button27);

        tv_hk_name = findViewById(R.id.textView41);

        chk_in = findViewById(R.id.chkbox1);
        chk_out = findViewById(R.id.chkbox2);
        chk_wb = findViewById(R.id.chkbox);

        tv_same_card_time = findViewById(R.id.textView44);
        tv_in_txt = findViewById(R.id.textView47);
        tv_out_txt = findViewById(R.id.textView48);
        tv_gs_txt= findViewById(R.id.textView61);
        tv_wb_txt= findViewById(R.id.textView70);

        spinner_w =  findViewById(R.id.spinner13);
        // Item i sits at position i, so the spinner position sent as wb_notice_day equals the
        // number shown.
        ArrayList<Integer> items_data = new ArrayList();
        for (int i = 0; i < 7; i++) {
            items_data.add(i);
        }
        ArrayAdapter adSpinner_w = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,items_data);
        spinner_w.setAdapter(adSpinner_w);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_hk_name_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_hk_name(tv_hk_name.getText().toString());
            }
        });

        btn_setting_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_setting(tv_in_txt.getText().toString(),tv_out_txt.getText().toString(),tv_same_card_time.getText().toString(),tv_gs_txt.getText().toString(),tv_wb_txt.getText().toString());
            }
        });

        // Loading runs after every view and the spinner adapter are set, since the server reply
        // writes into them.
        setting_load();
        getSupportActionBar().setTitle(MainActivity.hk_won_name);

    }

    /**
     * Turns the check boxes into flags ("1"/"0" for in and out, 0/1 for wb), writes the wb flag
     * locally, then sends everything to the server; the reply's Label1 text is shown in a dialog.
     */
    private void save_setting(String in_txt,String out_txt,String same_card_time,String gs_txt,String wb_txt)
    {
        String in_c = "1";
        if(!chk_in.isChecked())
        {
            in_c = "0";
        }
        String out_c = "1";
        if(!chk_out.isChecked())
        {
            out_c = "0";
        }
        int wb_c = 0;
        if(chk_wb.isChecked())
        {
            wb_c = 1;
        }

        SQLiteDatabase DB = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        // With no WHERE clause every CODE_HAN row gets the new b_i, which setting_load reads back
        // from those rows.
        String sql = "update CODE_HAN set b_i =" + wb_c ;
        // 실행! (결과를 돌려받을 필요 없을 때 execSQL() 사용)
        DB.execSQL(sql);
        DB.close();

        // Free texts go through S_incodeing so characters such as & and = do not split the query;
        // same_card_time is appended as typed, and wb_notice_day is the spinner position.
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code="+ MainActivity.hk_code + "&fun_name=setting_save" + "&in_c=" + in_c+ "&out_c=" + out_c +"&in_txt=" + S_incodeing(in_txt) + "&out_txt=" + S_incodeing(out_txt)+ "&gs_txt=" + S_incodeing(gs_txt) +"&wb_txt=" + S_incodeing(wb_txt) + "&wb_notice_day=" + spinner_w.getSelectedItemPosition() + "&same_card_time=" + same_card_time, null);
        // execute() runs onPreExecute on this thread before returning, and that is where the task
        // copies Sel_name, so this assignment has to come first.
        Sel_name = "setting_save";
        networkTask.execute();
    }
    /**
     * Percent-escapes ten characters that have meaning in a query string and leaves all others
     * unchanged; for example "50% & up=1" becomes "50%25 %26 up%3d1".
     */
    public String S_incodeing(String data)
    {
        // "%" first, so the escapes added below are not encoded twice
        data = data.replace("%","%25");
        data = data.replace("@","%40");
        data = data.replace("#","%23");
        data = data.replace("$","%24");
        data = data.replace("^","%5e");
        data = data.replace("&","%26");
        data = data.replace("[","%5b");
        data = data.replace("]","%5d");
        data = data.replace("=","%3d");
        data = data.replace("+","%2b");

        return data;
    }
    /**
     * Sets the wb box from b_i of each CODE_HAN row in turn, so with several rows the last one
     * wins and with none the box keeps its layout state; then asks the server for the other
     * settings.
     */
    private void setting_load()
    {
        //setting code_han page set
        SQLiteDatabase read_DB = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        Cursor cursor ;
        String sql ="select b_i from CODE_HAN";
        cursor = read_DB.rawQuery(sql, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex("b_i")) != null) {
                    // Only the text "1" checks the box; a null b_i, as left by the login screen's
                    // insert of just a code and name, unchecks it.
                    if (cursor.getString(cursor.getColumnIndex("b_i")).equals("1"))
                        chk_wb.setChecked(true);
                    else
                        chk_wb.setChecked(false);
                } else
                    chk_wb.setChecked(false);

            } while (cursor.moveToNext());
        }
        cursor.close();
        read_DB.close();

        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code="+ MainActivity.hk_code + "&fun_name=setting_load", null);
        Sel_name = "setting_load";
        networkTask.execute();

    }

    /**
     * An empty name shows a notice and sends nothing; otherwise the name is URL-encoded and sent,
     * and the title and MainActivity.hk_won_name change at once, without waiting for the reply.
     */
    private void save_hk_name(String name)
    {
        if(name.isEmpty())
        {

            AlertDialog.Builder alert_ex = new AlertDialog.Builder(hk_name.this);
            alert_ex.setTitle("확인");
            alert_ex.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();     //닫기
                }
            });
            alert_ex.setMessage("학원명을 입력하여 주십시요");
            alert_ex.show();
            return;
        }

        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code="+ MainActivity.hk_code + "&hk_name=" + Uri.encode(name) + "&fun_name=hk_name_save", null);
        Sel_name = "hk_name_save";
        networkTask.execute();

        getSupportActionBar().setTitle(name);
        MainActivity.hk_won_name = name;

    }

    /**
     * Asks the server for the stored name only; a non-empty reply text replaces tv_hk_name.
     */
    private void load_hk_name()
    {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code="+ MainActivity.hk_code + "&fun_name=hk_name", null);
        Sel_name = "hk_name";
        networkTask.execute();

    }

    /**
     * Runs one request to a full URL off the main thread; an AsyncTask runs only once, so each
     * caller builds a new task, and every caller here passes null for values.
     */
    public class NetworkTask extends AsyncTask {

        public String buff = "";
        private ContentValues values;
        private String url;
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            // Copied at start so a reply still matches its own request even if another request
            // begins before it finishes.
            Sel_name = hk_name.this.Sel_name;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String result; // 요청 결과를 저장할 변수.
            HttpClient httpClient = new HttpClient();
            result = httpClient.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

            // A null or empty result becomes a fixed text that contains no Label1, so
            // onPostExecute ignores it.
            if (result == null || result.isEmpty()) {
                result = "main activity networking test result";
            }
            buff = result;
            return result;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            String[] im_buff;
            // Nothing is shown once the activity is finishing or when the reply lacks Label1.
            if (isFinishing() || !buff.contains("Label1")) return;
            // Takes the text between the first and any second Label1, drops two characters at each
            // end and cuts at the next </span>: if Label1 is followed by ">OK</span> and further
            // markup, buff becomes OK.
            im_buff = buff.split("Label1");
            buff = im_buff[1].substring(2, im_buff[1].length() - 2);
            im_buff = buff.split("</span>");
            buff = im_buff[0];
            // An empty span updates nothing. The name checks below use ==, which matches because
            // Sel_name only ever holds these same string literals.
            if (buff.isEmpty())
                return;
            else if(Sel_name == "hk_name")
            {
                tv_hk_name.setText(buff);

            }
            else if(Sel_name == "hk_name_save" || Sel_name == "setting_save")
            {
                AlertDialog.Builder alert_ex = new AlertDialog.Builder(hk_name.this);
                alert_ex.setTitle("확인");
                alert_ex.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();     //닫기
                    }
                });
                alert_ex.setMessage(buff);
                alert_ex.show();
            }
            else if(Sel_name == "setting_load"  )
            {
                // The reply is read as pieces split on &%&, each with its last character dropped,
                // in the order name, in flag, out flag, same-card time, in text, out text, gs
                // text, wb text, notice day; it needs at least nine pieces.
                if(buff.contains("&%&"))
                {
                    im_buff = buff.split("&%&");
                    tv_hk_name.setText(im_buff[0].substring(0,im_buff[0].length()-1));

                    // A flag piece containing 0 anywhere unchecks its box; any other text checks
                    // it.
                    if(im_buff[1].substring(0,im_buff[1].length()-1).contains("0"))
                        chk_in.setChecked(false);
                    else
                        chk_in.setChecked(true);

                    if(im_buff[2].substring(0,im_buff[2].length()-1).contains("0"))
                        chk_out.setChecked(false);
                    else
                        chk_out.setChecked(true);

                    tv_same_card_time.setText(im_buff[3].substring(0,im_buff[3].length()-1));
                    tv_in_txt.setText(im_buff[4].substring(0,im_buff[4].length()-1));
                    tv_out_txt.setText(im_buff[5].substring(0,im_buff[5].length()-1));
                    tv_gs_txt.setText(im_buff[6].substring(0,im_buff[6].length()-1));
                    tv_wb_txt.setText(im_buff[7].substring(0,im_buff[7].length()-1));
                    // An empty notice day leaves the spinner as it is; otherwise the piece is
                    // parsed as the position, so "3" plus one trailing character selects 3.
                    if (!im_buff[8].substring(0,im_buff[8].length()-1).equals(""))
                        spinner_w.setSelection(Integer.parseInt(im_buff[8].substring(0,im_buff[8].length()-1)));

                }
            }

        }
    }
}
