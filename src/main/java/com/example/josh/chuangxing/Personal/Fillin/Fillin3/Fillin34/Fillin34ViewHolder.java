package com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.josh.chuangxing.R;

public class Fillin34ViewHolder extends RecyclerView.ViewHolder {

    EditText contentTextField;
    /**
     * The text field is found once here and reused each time this holder is bound.
     */
    public Fillin34ViewHolder(View view) {
        super(view);

        contentTextField = view.findViewById(R.id.fillin34_input_textfield);

    }
}
