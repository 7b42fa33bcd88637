/*
 * Small replacement for com.yarolegovich:lovelydialog, an outside library that no registry here
 * serves: a list dialog under a coloured header with a title and message, shown as a support
 * AlertDialog. Tapping an item closes it and hands the item and its position to the listener.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Builds a header of a white 20sp title over a white message, padded 16dp, and shows it as the
 * custom title of a support AlertDialog. Each item is listed as its String.valueOf text, and
 * show() builds a new dialog from whatever setItems last stored.
 */
public class LovelyChoiceDialog {

    private Context context;
    private LinearLayout header;
    private TextView titleView;
    private TextView messageView;
    private CharSequence[] labels;
    private DialogInterface.OnClickListener itemListener;

    public LovelyChoiceDialog(Context context) {
        this.context = context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        header.addView(messageView);
    }

    public LovelyChoiceDialog setTopColorRes(int colorRes) {
        header.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyChoiceDialog setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public LovelyChoiceDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public <T> LovelyChoiceDialog setItems(final List<T> items, final OnItemSelectedListener<T> listener) {
        labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        itemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemSelected(which, items.get(which));
            }
        };
        return this;
    }

    public LovelyChoiceDialog show() {
        new AlertDialog.Builder(context)
                .setCustomTitle(header)
                .setItems(labels, itemListener)
                .show();
        return this;
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }
}
