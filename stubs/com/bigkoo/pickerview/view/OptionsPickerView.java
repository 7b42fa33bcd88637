/*
 * Small replacement for com.contrarywind:Android-PickerView (com.bigkoo.pickerview), an outside
 * library that no registry here serves: a dialog with three linked columns (e.g. province, city,
 * area). Choosing in a column refills the columns right of it from the chosen entry's lists; 确定
 * reports the chosen index of each column. The chosen entries are drawn in the centre text colour.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which shows the picker as its own pop-up of wheel views, this stub shows
 * three ListViews side by side in a support AlertDialog.
 */
public class OptionsPickerView<T> extends AlertDialog {

    private int dividerColor;
    private int textColorCenter;
    private int contentTextSize;
    private Column column1;
    private Column column2;
    private Column column3;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, String titleText,
                             int dividerColor, int textColorCenter, int contentTextSize) {
        super(context);
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.contentTextSize = contentTextSize;
        setTitle(titleText);

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        int height = (int) (240 * context.getResources().getDisplayMetrics().density);
        column1 = new Column(context);
        column2 = new Column(context);
        column3 = new Column(context);
        columns.addView(column1.listView, new LinearLayout.LayoutParams(0, height, 1));
        columns.addView(column2.listView, new LinearLayout.LayoutParams(0, height, 1));
        columns.addView(column3.listView, new LinearLayout.LayoutParams(0, height, 1));
        setView(columns);

        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOptionsSelect(column1.checked, column2.checked, column3.checked,
                        getButton(BUTTON_POSITIVE));
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    /**
     * A null options2Items or options3Items throws here, unlike the library, which accepts null
     * lists when fewer columns are used; this stub also always shows all three columns.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        column1.setItems(options1Items);
        showOptions2(0);
    }

    private void showOptions2(int option1) {
        if (option1 < options2Items.size()) {
            column2.setItems(options2Items.get(option1));
            showOptions3(option1, 0);
        }
    }

    private void showOptions3(int option1, int option2) {
        if (option2 < options3Items.get(option1).size()) {
            column3.setItems(options3Items.get(option1).get(option2));
        }
    }

    /**
     * The text an entry shows: its getPickerViewText() when it has one, else its string form.
     */
    private static String labelOf(Object item) {
        // Any public getPickerViewText() is called through reflection, whether or not the item's
        // class implements the library's IPickerViewData interface.
        try {
            Method method = item.getClass().getMethod("getPickerViewText");
            return String.valueOf(method.invoke(item));
        } catch (NoSuchMethodException e) {
            return String.valueOf(item);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private class Column extends BaseAdapter implements AdapterView.OnItemClickListener {

        final ListView listView;
        List<?> items = new ArrayList<>();
        int checked;

        Column(Context context) {
            listView = new ListView(context);
            listView.setDivider(new ColorDrawable(dividerColor));
            listView.setDividerHeight(1);
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
        }

        void setItems(List<?> items) {
            this.items = items;
            checked = 0;
            notifyDataSetChanged();
            listView.setSelection(0);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            checked = position;
            notifyDataSetChanged();
            if (this == column1) {
                showOptions2(position);
            } else if (this == column2) {
                showOptions3(column1.checked, position);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            }
            textView.setText(labelOf(items.get(position)));
            textView.setTextColor(position == checked ? textColorCenter : Color.GRAY);
            return textView;
        }
    }
}
