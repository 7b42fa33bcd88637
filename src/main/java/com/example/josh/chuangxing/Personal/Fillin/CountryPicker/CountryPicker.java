/*
 * Builds a fixed-list AlertDialog inside a DialogFragment. The pick callback is kept in a field
 * that newInstance sets, separate from the arguments Bundle.
 */
package com.example.josh.chuangxing.Personal.Fillin.CountryPicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A dialog listing the countries; the tapped one is handed to the OnPick given to newInstance and
 * the dialog closes.
 */
public class CountryPicker extends DialogFragment {

    /**
     * The array order gives each country the index that the click handler uses to pick its name.
     */
    private static final String[] COUNTRY_NAMES = {
            "中国", "美国", "英国", "加拿大", "澳大利亚", "新西兰", "日本", "韩国", "新加坡",
            "马来西亚", "泰国", "德国", "法国", "意大利", "西班牙", "荷兰", "俄罗斯", "阿联酋"
    };

    private OnPick onPick;

    public static CountryPicker newInstance(Bundle args, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        // Callers must create the picker through newInstance so this field is set before the
        // dialog is shown.
        picker.onPick = onPick;
        return picker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择国籍")
                .setItems(COUNTRY_NAMES, new DialogInterface.OnClickListener() {
                    // which is the tapped row's index in COUNTRY_NAMES; for example, 1 is wrapped
                    // as a new Country named 美国.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 回调所选国家
                        onPick.onPick(new Country(COUNTRY_NAMES[which]));
                    }
                })
                .create();
    }
}
