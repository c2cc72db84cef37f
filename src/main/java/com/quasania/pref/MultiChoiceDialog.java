/*
 * A dialog that lists entries with toggle switches. The constructor copies the items and summaries
 * and builds one check state per item from the given indices. onCreate connects them to a
 * MultiChoiceAdapter, and each row tap flips that row's state. Nothing here dismisses the dialog;
 * the owner reads getCheckedIndices once it is dismissed.
 */
package com.quasania.pref;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.util.ListStyler;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog extends Dialog {
    private List summaries;
    MultiChoiceAdapter adapter;
    private String title;
    private List items;
    private List checkStates;
    private ListStyler styler;

    public MultiChoiceDialog(Context context, CharSequence[] items, CharSequence[] summaries, List<Integer> checkedIndices, String title) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.context = context;
        this.items = new ArrayList();
        // items must not be null. summaries may be null, which leaves every row without a second
        // line.
        for (CharSequence item : items) {
            this.items.add(item);
        }
        this.summaries = new ArrayList();
        if (summaries != null) {
            for (CharSequence summary : summaries) {
                this.summaries.add(summary);
            }
        }
        this.checkStates = new ArrayList<Boolean>();

        // For example, three items with checkedIndices [2,-1] give states [false,false,true];
        // indices outside 0 to size-1 have no effect.
        for (int i = 0; i < this.items.size(); i++) {
            if (checkedIndices.contains(i))
                this.checkStates.add(true);
            else
                this.checkStates.add(false);
        }
        this.title = title;
    }

    private Context context;

    /**
     * Scans the states in order, so the indices come back ascending.
     */
    public List getCheckedIndices() {
        List<Integer> checkedIndices = new ArrayList<Integer>();
        for (int i = 0; i < checkStates.size(); i++) {
            if ((Boolean) checkStates.get(i)) {
                checkedIndices.add(i);
            }
        }
        return checkedIndices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        styler = new ListStyler();

        setContentView(R.layout.dialog_layout);
        ListView dlist = (ListView) findViewById(R.id.dialog_list);
        adapter = new MultiChoiceAdapter(context, items, summaries, checkStates);

        dlist.setAdapter(adapter);
        TextView tv_title = (TextView) findViewById(R.id.dialog_title);
        tv_title.setText(title);
        dlist.setOnItemClickListener(itemClickListener);
        styler.apply(dlist, 8);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (adapter.isChecked(position))
                adapter.setUnchecked(position);
            else
                adapter.setChecked(position);

            // Redraws the list so the toggled row's switch image changes.
            adapter.notifyDataSetChanged();
        }

    };
}
