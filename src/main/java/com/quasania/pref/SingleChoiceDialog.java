/*
 * A dialog that lists entries with a tick image per row. onCreate builds a SingleChoiceAdapter
 * from copies of the items and summaries. Tapping a row records its index, redraws the ticks and
 * dismisses the dialog at once, so the owner's dismiss listener can read getSelectedIndex. If the
 * dialog is dismissed without a tap, getSelectedIndex returns the index given to the constructor.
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

public class SingleChoiceDialog extends Dialog {

    public static boolean wasShown = false;

    /**
     * Second-line texts shown under the items.
     */
    private List summaries;
    SingleChoiceAdapter adapter;
    private String title;
    Context context;
    List items;
    /**
     * The selected position.
     */
    int selectedIndex;
    /**
     * The clicked position plus one.
     */
    int result;
    private ListStyler styler;

    public SingleChoiceDialog(Context context, CharSequence[] items, CharSequence[] summaries, int selectedIndex,
                              String title) {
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

        this.title = title;
        // This can be -1 when the stored value matches no entry; LionShoutDialogPreference then
        // falls back to the first entry.
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getResult() {
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        styler = new ListStyler();
        setContentView(R.layout.dialog_layout);
        ListView dlist = (ListView) findViewById(R.id.dialog_list);
        adapter = new SingleChoiceAdapter(context, items, summaries, selectedIndex);
        dlist.setAdapter(adapter);
        TextView tv_title = (TextView) findViewById(R.id.dialog_title);
        tv_title.setText(title);

        dlist.setOnItemClickListener(itemClickListener);
        styler.apply(dlist, 8);

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

            // Must be set before dismiss(), so the dismiss listener reads the tapped index.
            selectedIndex = index;

            adapter.setCheckedPosition(selectedIndex);
            adapter.notifyDataSetChanged();

            // For example, tapping the third row gives index 2 and result 3.
            result = index + 1;

            dismiss();
        }

    };
}
