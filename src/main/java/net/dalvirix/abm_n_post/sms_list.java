/*
 * Lists the messages stored in GCMmsg, first as one line per day (the first ten characters of
 * m_date) with its message count, and after a tap on a day as that day's messages, newest first.
 * v_detail records which view is showing; in the detail view the close button and back return to
 * the day list, otherwise they leave the screen.
 */
package net.dalvirix.abm_n_post;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class sms_list extends AppCompatActivity{
    Button btn_close;
    private ArrayAdapter<String> m_adapter;
    private TextView mInformationTextView;
    boolean v_detail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_list);

        btn_close =  findViewById(R.id.button31);
        mInformationTextView = findViewById(R.id.textView63);
        mInformationTextView.setVisibility(View.GONE);
        m_adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1 );
        ListView listView = findViewById( R.id.list1 );
        listView.setAdapter( m_adapter );
        displayview();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Taps are handled only in the day list, where every item begins with its day key.
                if(v_detail == false)
                    displayview_detail(m_adapter.getItem(position));


            }
        });
        // 버튼 이벤트.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v_detail)
                    displayview();
                else
                    finish();
            }
        });

        setTitle(MainActivity.hk_won_name);
    }

    @Override
    public void onBackPressed() {
        if(v_detail)
            displayview();
        else
            super.onBackPressed();
    }
    public void  displayview_detail(String data_send)
    {
        m_adapter.clear();
        SQLiteDatabase DB ;
        DB = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        // The day key is the text before " : ", so an item "X : 3건" gives X, which is matched
        // against the first ten characters of m_date.
        String[] data = data_send.split(" : " );
        Cursor cursor = DB.rawQuery("select msg,m_date from GCMmsg where substr(m_date,1,10) = ? order by m_date DESC", new String[]{data[0]});
        while (cursor.moveToNext()) {
            // Each line reads m_date, then " : ", then the message.
            m_adapter.add( cursor.getString(1) + " : " + cursor.getString(0) );
        }
        v_detail = true;
        cursor.close();
        DB.close();
        ListView listView = findViewById( R.id.list1 );
        listView.setAdapter( m_adapter );

    }
    public void  displayview()
    {
        SQLiteDatabase DB = openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);

        m_adapter.clear();

        // Within a group m_date comes from one of its rows, but every row in the group shares the
        // first ten characters, and only those are shown.
        Cursor cursor = DB.rawQuery("select m_date,count(msg) from GCMmsg group by substr(m_date,1,10) order by m_date desc", null);
        while (cursor.moveToNext()) {
            String data = cursor.getString(0);
            // m_date needs at least ten characters, or substring throws.
            data = data.substring(0,10);
            m_adapter.add( data + " : " + cursor.getString(1)+"건" );
        }
        cursor.close();
        DB.close();
        ListView listView = findViewById( R.id.list1 );
        listView.setAdapter( m_adapter );
        // Resetting the flag here re-enables taps and makes close and back leave the screen again.
        v_detail = false;
    }
}
