/*
 * Login screen that makes sure the local care_DB tables exist, sends the typed ID and password to
 * find_hk_code.aspx, and reads a code and a name from the Label1 and Label2 spans of the reply
 * into MainActivity's static fields. A code longer than five characters counts as success: a timer
 * then posts DB_input to the UI thread, which stores the pair in CODE_HAN, stops the timer, closes
 * this task's activities and opens MainActivity. A shorter code shows an error dialog instead.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class login extends AppCompatActivity{
    SQLiteDatabase DB_han = null;
    Timer timer = new Timer();
    /**
     * Runs on the timer's thread and hands DB_input to the UI thread, since DB_input finishes
     * activities and starts one.
     */
    TimerTask TT = new TimerTask()
    {
        @Override
        public void run() {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DB_input();
                }
            });
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // GCMmsg holds the stored messages listed by sms_list, and CODE_HAN holds the code, name
        // and b_i flag read by the settings screen; IF NOT EXISTS keeps existing rows on every
        // launch.
        DB_han = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        String sql="CREATE TABLE IF NOT EXISTS GCMmsg( _id integer primary key autoincrement,msg text,m_date text,hp text)" ;
        DB_han.execSQL(sql);
        sql="CREATE TABLE IF NOT EXISTS CODE_HAN(reg_id text,hk_code text,hk_name text,b1 text,b2 text,b_i INTEGER,b2_i INTEGER)" ;
        DB_han.execSQL(sql);
        DB_han.close();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timer from running DB_input after the screen is gone.
        timer.cancel();
    }
    /**
     * Inserts a new row with only hk_code and hk_name, so b_i and the other columns stay null;
     * earlier rows are kept.
     */
    private void DB_input() {
        DB_han = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        String sql = "INSERT INTO CODE_HAN(hk_code,hk_name) Values (?,?)";

        // 실행! (결과를 돌려받을 필요 없을 때 execSQL() 사용)
        DB_han.execSQL(sql, new Object[]{MainActivity.hk_code, MainActivity.hk_name});
        DB_han.close();
        // The task repeats every 500 ms, so the timer is cancelled here to stop further inserts
        // after this run.
        timer.cancel();

        // finishAffinity closes this activity and those below it in the task before MainActivity
        // starts, so back does not return to login.
        ActivityCompat.finishAffinity(this);
        Intent intUI2 = new Intent(login.this, MainActivity.class);
        startActivity(intUI2);
    }
    public void login_click(View v){

        TextView id =  findViewById(R.id.textView15);
        TextView pass =  findViewById(R.id.textView17);
        // The ID and password go as URL-encoded query parameters; values is null, so nothing else
        // is sent with them.
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/find_hk_code.aspx?id=" + Uri.encode(id.getText().toString()) + "&pass=" + Uri.encode(pass.getText().toString()), null);
        networkTask.execute();
    }
    public class NetworkTask extends AsyncTask {

        public String buff = "";
        private ContentValues values;
        private String url;

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String result; // 요청 결과를 저장할 변수.
            HttpClient httpClient = new HttpClient();
            result = httpClient.request(url, values); // 해당 URL로 부터 결과물을 얻어온다.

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
            String data;

            // Both spans must be present; each is cut the same way: the text after its label,
            // minus two characters at each end, up to the next </span>.
            if (isFinishing() || !buff.contains("Label1") || !buff.contains("Label2")) return;
            im_buff = buff.split("Label1");
            data = im_buff[1].substring(2, im_buff[1].length() - 2);
            im_buff = data.split("</span>");
            MainActivity.hk_code = im_buff[0];

            im_buff = buff.split("Label2");
            data = im_buff[1].substring(2, im_buff[1].length() - 2);
            im_buff = data.split("</span>");
            MainActivity.hk_name = im_buff[0];

            // A code of six characters or more means success; the first run comes after 100 ms and
            // repeats every 500 ms until DB_input cancels the timer.
            if(MainActivity.hk_code.length() > 5){
                try {
                    timer.schedule(TT, 100, 500);
                } catch (IllegalStateException e) {
                    // tapped twice: the first answer's task stores the code and opens the main screen
                }
            }
            else
            {
                AlertDialog.Builder alert_ex = new AlertDialog.Builder(net.dalvirix.abm_n_post.login.this);
                alert_ex.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();     //닫기
                    }
                });
                alert_ex.setMessage("미등록 아이디거나 패스워드가 틀립니다.");
                alert_ex.show();
            }
        }
    }
}
