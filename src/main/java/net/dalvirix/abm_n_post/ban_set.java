/*
 * Lets the user add and delete courses and classes on the server for MainActivity.hk_code.
 * onCreate requests the course list, which fills spinner and spinner2. Picking an entry in
 * spinner2 loads that course's classes into spinner3. Each save or delete sends a request, shows
 * the server's text in a dialog, then reloads the list through a Timer that the load method
 * cancels. Every request method sets Sel_name before execute; NetworkTask copies it in
 * onPreExecute and branches on the copy in onPostExecute.
 */
package net.dalvirix.abm_n_post;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ban_set extends AppCompatActivity {
    Button btn_close;

    TextView ban_name;
    TextView grade_name;

    Button btn_grade_save;
    Button btn_grade_delete;

    Button btn_ban_save;
    Button btn_ban_delete;

    Spinner spinner;
    Spinner spinner2;
    Spinner spinner3;

    /**
     * Holds the pending reload from tempTask or tempTask1. Starting a new reload replaces it, and
     * grade_load and ban_load cancel it.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ban_set);

        btn_close = findViewById(R.id.button19);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner = findViewById(R.id.spinner5);
        spinner2 = findViewById(R.id.spinner6);
        spinner3 = findViewById(R.id.spinner7);

        btn_grade_save = findViewById(R.id.button15);
        btn_grade_delete = findViewById(R.id.button14);

        btn_ban_save = findViewById(R.id.button16);
        btn_ban_delete = findViewById(R.id.button17);

        grade_name = findViewById(R.id.textView28);
        ban_name = findViewById(R.id.textView33);

        // The first load in onCreate finds timer null, so there is nothing to cancel.
        grade_load();

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for every selection, including the fixed first entry that each list starts
                // with, and when an adapter is set. That entry's text is then sent as the course
                // name.
                ban_load(spinner2.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_grade_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name only shows a dialog; no request is sent.
                if (grade_name.getText().toString().isEmpty()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ban_set.this);
                    alert.setTitle("\ud655\uc778");
                    alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage("\ub4f1\ub85d\ud560 \uacfc\uc815\uc744 \uc785\ub825\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc694");
                    alert.show();
                } else {
                    // The field is cleared as soon as the request is started, before the server
                    // answers.
                    grade_save(grade_name.getText().toString());
                    grade_name.setText("");
                }
            }
        });

        btn_grade_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (grade_name.getText().toString().isEmpty()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ban_set.this);
                    alert.setTitle("\ud655\uc778");
                    alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage("\uc0ad\uc81c\ud560 \uacfc\uc815\uc744 \uc120\ud0dd\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc694");
                    alert.show();
                } else {
                    // Deletion uses the typed name, not a spinner selection. The field is kept,
                    // unlike after a save.
                    grade_delete(grade_name.getText().toString());
                }

            }
        });

        btn_ban_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ban_name.getText().toString().isEmpty()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ban_set.this);
                    alert.setTitle("\ud655\uc778");
                    alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage("\ub4f1\ub85d\ud560 \ubc18\uc744 \uc785\ub825\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc694");
                    alert.show();
                } else if (spinner2.getSelectedItem() != null) { // the courses have come
                    ban_save(spinner2.getSelectedItem().toString(), ban_name.getText().toString());
                    ban_name.setText("");
                }
            }
        });

        btn_ban_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinner2.getSelectedItem() != null && spinner3.getSelectedItem() != null) // the classes have come
                    ban_delete(spinner2.getSelectedItem().toString(), spinner3.getSelectedItem().toString());

            }
        });



        // The action bar shows MainActivity.hk_won_name.
        getSupportActionBar().setTitle(MainActivity.hk_won_name);
    }

    private void ban_delete(String Grade_name, String ban_name) {
        // Course and class names go through Uri.encode so spaces and reserved characters stay
        // inside their query parameters.
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&grade_name=" + Uri.encode(Grade_name) + "&ban_name=" + Uri.encode(ban_name) + "&fun_name=ban_delete", null);
        Sel_name = "ban_delete";
        networkTask.execute();
    }

    private void ban_save(String Grade_name, String ban_name) {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&grade_name=" + Uri.encode(Grade_name) + "&ban_name=" + Uri.encode(ban_name) + "&fun_name=ban_save", null);
        Sel_name = "ban_save";
        networkTask.execute();
    }

    private void grade_save(String name) {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&grade_name_save=" + Uri.encode(name) + "&fun_name=grade_save", null);
        Sel_name = "grade_save";
        networkTask.execute();
    }

    private void grade_delete(String name) {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&grade_name_delete=" + Uri.encode(name) + "&fun_name=grade_delete", null);
        Sel_name = "grade_delete";
        networkTask.execute();
    }

    /**
     * Also serves as the reload run by tempTask's timer.
     */
    private void grade_load() {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&fun_name=grade", null);
        Sel_name = "grade";
        networkTask.execute();
        // Cancelling here is what stops tempTask's one-second repeat after its first run.
        // Timer.cancel from inside its own task lets that run finish but schedules no more.
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Also serves as the reload run by tempTask1's timer.
     */
    private void ban_load(String name) {
        NetworkTask networkTask = new NetworkTask("http://" + MainActivity.net_string + "/android_answer.aspx?hk_code=" + MainActivity.hk_code + "&grade_name=" + Uri.encode(name) + "&fun_name=ban", null);
        Sel_name = "ban";
        networkTask.execute();  
        // Cancelling here stops tempTask1's repeat after its first run.
        if(timer != null) {
            timer.cancel();
        }
    }



    /**
     * Names the request being started. It must be set between creating a NetworkTask and calling
     * execute, because the task copies it in onPreExecute.
     */
    String Sel_name;

    /**
     * Reads the server reply off the main thread, then updates the spinners or shows a dialog on
     * the main thread, depending on which request it answers.
     */
    public class NetworkTask extends AsyncTask<Object, Object, Object> {
        private String url;
        private ContentValues values;
        public String buff = "";
        private String Sel_name; // the call this task answers, set when it is executed

        public NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            Sel_name = ban_set.this.Sel_name;
        }

        @Override
        protected Object doInBackground(Object... params) {
            HttpClient httpClient = new HttpClient();

            String result;
            result = httpClient.request(url, values);
            // The placeholder holds no "Label1", so onPostExecute returns early and the screen is
            // unchanged.
            if (result == null || result.isEmpty()) {
                result = "main activity networking test result";
            }
            buff = result;

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Extract the text of the "Label1" span from the response page (none on a closed screen)
            if (isFinishing() || !buff.contains("Label1")) return;
            // For Label1">A&%&B</span>xy, the piece after the marker is ">A&%&B</span>xy. Trimming
            // two characters from each end and splitting at "</span>" leaves A&%&B.
            String[] im_buff = buff.split("Label1");
            buff = im_buff[1];
            im_buff = buff.substring(2, buff.length()-2).split("</span>");
            buff = im_buff[0];

            if(!buff.isEmpty()) {

                // A reply of "A&%&B" gives the list placeholder, A, B. An empty extracted text
                // skips every branch.
                if (Sel_name == "grade") {

                    im_buff = buff.split("&%&");

                    List<String> list_con = new ArrayList<String>();

                    // The fixed first entry sits at position 0 ahead of the server's items.
                    list_con.add("\uc120  \ud0dd");

                    for(int i = 0; i < im_buff.length; i++) {
                        String name = im_buff[i];
                        list_con.add(name);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, list_con);

                    spinner.setAdapter(adapter);
                    // Both spinners share one adapter, so they show the same course list.
                    spinner2.setAdapter(adapter);

                }
                else if (Sel_name == "ban") {

                    // Classes only go to spinner3; the course spinners are untouched.
                    im_buff = buff.split("&%&");

                    List<String> list_con = new ArrayList<String>();

                    list_con.add("\uc120  \ud0dd");

                    for(int i = 0; i < im_buff.length; i++) {
                        String name = im_buff[i];
                        list_con.add(name);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, list_con);

                    spinner3.setAdapter(adapter);

                }
                else if (Sel_name == "grade_save" || Sel_name == "grade_delete" ) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ban_set.this);
                    alert.setTitle("\ud655\uc778");
                    alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The extracted server text is shown as it came.
                    alert.setMessage(buff);
                    alert.show();

                    // Reloads the course lists so the added or removed course appears.
                    tempTask();
                }
                else if (Sel_name == "ban_save" || Sel_name == "ban_delete") {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ban_set.this);
                    alert.setTitle("\ud655\uc778");
                    alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setMessage(buff);
                    alert.show();
                    // Reloads the class list for the course selected in spinner2.
                    tempTask1();
                }
            }
        }

        // Reloads the grade list shortly after a change; grade_load cancels the timer
        public void  tempTask() {

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    grade_load();
                }
            };
            if (timer != null) timer.cancel(); // a reload still waiting gives way to this one
            timer = new Timer();
            // The first and only reload runs 100 ms on. The 1000 ms period would repeat it, but
            // the cancel in grade_load ends the timer during that first run.
            timer.schedule(task, 100, 1000);

        }

        // Reloads the class list shortly after a change; ban_load cancels the timer
        public void  tempTask1() {

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // spinner2 is read when the timer fires, so the class list follows whatever
                    // course is selected then.
                    ban_load(spinner2.getSelectedItem().toString());
                }
            };
            if (timer != null) timer.cancel(); // a reload still waiting gives way to this one
            timer = new Timer();
            // As in tempTask, ban_load's cancel ends the timer after this first run, 100 ms on.
            timer.schedule(task, 100, 1000);

        }
    }
}
