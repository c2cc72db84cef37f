/*
 * Backs the multi-choice dialog's list. Each row shows an item title, an optional summary and an
 * on/off switch image. MultiChoiceDialog passes in its own check-state list, so setChecked and
 * setUnchecked change the dialog's state directly, and getCheckedIndices sees every toggle.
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

public class MultiChoiceAdapter extends BaseAdapter {

    private List items;
    private List summaries;
    private Context context;
    /**
     * Holds one Boolean per item. isChecked unboxes the entry, so no entry may be null.
     */
    private List checkStates;

    public MultiChoiceAdapter(Context context, List items, List summaries, List checkStates) {
        this.context = context;
        this.items = items;
        this.summaries = summaries;
        this.checkStates = checkStates;
    }

    /**
     * The position must be inside the list, or List.set throws.
     */
    public void setChecked(int position) {
        checkStates.set(position, true);
    }

    public void setUnchecked(int position) {
        checkStates.set(position, false);
    }

    public boolean isChecked(int position) {
        return (Boolean) checkStates.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item objects or ids are exposed; callers work with positions only.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        CharSequence item = null;
        // Each list is bounds-checked on its own. A summaries list shorter than items simply hides
        // the second line on the remaining rows.
        if (items != null && items.size() > position) {
            item = (CharSequence) items.get(position);
        }

        CharSequence summary = null;
        if (summaries != null && summaries.size() > position) {
            summary = (CharSequence) summaries.get(position);
        }

        boolean isChecked = false;
        if (checkStates != null && checkStates.size() > position)
            isChecked = (Boolean) checkStates.get(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.multiple_choicce_layout, null);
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

        if (isChecked) {
            imageFlag.setImageResource(R.drawable.ic_switch_on);
        } else {
            imageFlag.setImageResource(R.drawable.ic_switch_off);
        }

        return convertView;
    }
}
