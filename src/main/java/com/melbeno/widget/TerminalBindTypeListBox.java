/*
 * Shows a current choice in a text field beside an image; tapping the image opens a single-choice
 * dialog over four fixed code/label pairs. The chosen label is written into the field, then the
 * pair is passed to an optional outside listener.
 */
package com.melbeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melbeno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定列表单选框
 */
public class TerminalBindTypeListBox extends LinearLayout {

    /**
     * Optional, and read only when a choice is made, so it may be set at any time after
     * construction.
     */
    private SingleListBoxDialog.OnDataSelectListener listener;

    private EditText showList;
    private ImageView pickList;

    public TerminalBindTypeListBox(Context context) {
        this(context, null);
    }

    public TerminalBindTypeListBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.terminalbindtypelistbox, this, true);
        showList = (EditText)findViewById(R.id.showlist);
        pickList = (ImageView)findViewById(R.id.picklist);

        // Each entry is {code, label}; the dialog callback shows index 1 and passes the whole
        // array on.
        final List<String[]> selectList = new ArrayList<String[]>();
        selectList.add(new String[]{"1", "I9（P）"});
        selectList.add(new String[]{"2", "I9（G）"});
        selectList.add(new String[]{"3", "I9（B）"});
        selectList.add(new String[]{"4", "M1"});
        // The field starts on the first entry's label, but no listener is told of this default.
        showList.setText("I9（P）");

        pickList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleListBoxDialog dialog = new SingleListBoxDialog(context, new SingleListBoxDialog.OnDataSelectListener() {
                    @Override
                    public void onDataSelect(String[] selectedData) {
                        showList.setText(selectedData[1]);
                        if (listener != null) {
                            listener.onDataSelect(selectedData);
                        }
                    }
                }, selectList);
                dialog.show();
            }
        });
    }

    public void setOnDataSelectListener(SingleListBoxDialog.OnDataSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Touches go to the image, not to this layout.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        pickList.setOnTouchListener(listener);
    }

    public void setText(CharSequence text) {
        showList.setText(text);
    }
}
