/*
 * Small replacement for adil.dev.lib:materialnumberpicker, an outside library that no registry here
 * serves: a dialog with a NumberPicker from min to max; 确定 reports the picked value.
 */
package adil.dev.lib.materialnumberpicker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

public class NumberPickerDialog extends AlertDialog {

    public NumberPickerDialog(Context context, int min, int max, final NumberPickerCallBack callBack) {
        super(context);
        final NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        numberPicker.setWrapSelectorWheel(false);
        setView(numberPicker);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onSelectingValue(numberPicker.getValue());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public interface NumberPickerCallBack {
        void onSelectingValue(int value);
    }
}
