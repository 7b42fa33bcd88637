/*
 * Small replacement for adil.dev.lib:materialnumberpicker, an outside library that no registry here
 * serves: a dialog listing 男 and 女; tapping one reports it and closes the dialog.
 */
package adil.dev.lib.materialnumberpicker.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class GenderPickerDialog extends AlertDialog {

    private static final String[] GENDERS = {"男", "女"};

    private OnGenderSelectListener listener;

    public GenderPickerDialog(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, GENDERS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelectingGender(GENDERS[position]);
                }
                dismiss();
            }
        });
        setView(listView);
    }

    public void setOnSelectingGender(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    public interface OnGenderSelectListener {
        void onSelectingGender(String sex);
    }
}
