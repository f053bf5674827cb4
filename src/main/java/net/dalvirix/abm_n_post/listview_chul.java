/*
 * Adapter that shows a list of ListData rows, each with five text fields and a check box whose
 * state is written back to that row's chk flag. The row count is taken once in the constructor, so
 * items added to or removed from the list later are not shown until a new adapter is made.
 */
package net.dalvirix.abm_n_post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class listview_chul extends BaseAdapter{

    /**
     * Refers only to the check box of the row bound most recently.
     */
    CheckBox chk;
    LayoutInflater layoutInflater = null;
    public ArrayList<ListData> listViewData = null;
    public int count = 0;

    /**
     * Leaves the list null and the count 0, so the list has no rows and getView is never called.
     */
    public listview_chul()
    {

    }
    public listview_chul(ArrayList<ListData> listData)
    {
        listViewData = listData;
        count = listData.size();
    }
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returns the position itself, not its ListData; getItemId returns 0 for every row.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no view to recycle; the inflater is fetched
        // once and kept.
        if(convertView == null)
        {
            Context context = parent.getContext();
            if (layoutInflater == null)
            {
                layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            convertView = layoutInflater.inflate(R.layout.activity_listview_chul, parent, false);

        }

        TextView tv_name =  convertView.findViewById(R.id.textView55);
        TextView tv_in_t =  convertView.findViewById(R.id.textView56);
        TextView tv_out_t =  convertView.findViewById(R.id.textView57);
        TextView tv_hp =  convertView.findViewById(R.id.textView58);
        TextView tv_kindex =  convertView.findViewById(R.id.textView59);
        chk =  convertView.findViewById(R.id.checkBox);

        tv_name.setText(listViewData.get(position).name);
        tv_in_t.setText(listViewData.get(position).in_t);
        tv_out_t.setText(listViewData.get(position).out_t);
        tv_hp.setText(listViewData.get(position).hp);
        tv_kindex.setText(listViewData.get(position).kindex);
        // Cleared before setChecked because a recycled row still carries the listener of the
        // position it showed before, which would otherwise copy this row's state onto that earlier
        // item.
        chk.setOnCheckedChangeListener(null);
        if(listViewData.get(position).chk)
            chk.setChecked(true);
        else
            chk.setChecked(false);
        // Each bind attaches a listener for this position, so ticking the box changes only this
        // row's ListData.chk.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listViewData.get(position).chk = true;
                }
                else
                    listViewData.get(position).chk = false;

            }
        });

        return convertView;
    }
}
