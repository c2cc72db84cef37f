/*
 * Backs the single-choice dialog's list. Each row shows a title, an optional summary and a tick
 * image; the filled tick goes on the row that matches checkedPosition.
 */
package com.quasania.pref;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasania.locker.R;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private List summaries;
    /**
     * getView compares rows against this value minus one, so 0 ticks no row and 3 ticks the row at
     * position 2.
     */
    private int checkedPosition = 0;

    public SingleChoiceAdapter(Context context, List items, List summaries, int checkedPosition) {
        this.context = context;
        this.items = items;
        this.summaries = summaries;
        this.checkedPosition = checkedPosition;
    }

    /**
     * The change shows only after notifyDataSetChanged redraws the rows.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        CharSequence item = null;
        // Each list is bounds-checked on its own, so missing summaries hide the second line
        // instead of throwing.
        if (items != null && items.size() > position) {
            item = (CharSequence) items.get(position);
        }

        CharSequence summary = null;
        if (summaries != null && summaries.size() > position) {
            summary = (CharSequence) summaries.get(position);
        }

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.single_choice_layout, null);
        }

        TextView tv_summary1 = (TextView) convertView.findViewById(R.id.summary1);
        // Visibility is set in both branches because a reused row may have been hidden for an
        // earlier position.
        if (item == null) {
            tv_summary1.setVisibility(View.GONE);
        } else {
            tv_summary1.setVisibility(View.VISIBLE);
            tv_summary1.setText(item);
        }

        TextView tv_summary2 = (TextView) convertView.findViewById(R.id.summary2);
        if (summary == null) {
            tv_summary2.setVisibility(View.GONE);
        } else {
            tv_summary2.setVisibility(View.VISIBLE);
            tv_summary2.setText(summary);
        }

        ImageView imageFlag = (ImageView) convertView.findViewById(R.id.image_flag);
        // For example, with checkedPosition 3 only the row at position 2 gets the filled tick, and
        // every other row gets the empty one.
        if (position == checkedPosition - 1) {
            imageFlag.setImageResource(R.drawable.setting_tick);
        } else {
            imageFlag.setImageResource(R.drawable.setting_tick_uncheck);
        }

        return convertView;
    }
}
