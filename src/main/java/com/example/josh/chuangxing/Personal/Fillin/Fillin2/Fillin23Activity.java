/*
 * Checks three text fields, saves them as a three-element list on the current Parse user, and only
 * after the save succeeds opens Fillin24EngActivity with the same list under INFOS_KEY. An empty
 * field or a failed save shows a one-button alert and keeps the user on this screen, so nothing
 * moves on with partial or unsaved data.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

/**
 * Asks for professional training, hobbies and specialty in Chinese, stores them as "fillinInfo23"
 * on the current Parse user and hands them to Fillin24EngActivity for translation.
 */
public class Fillin23Activity extends AppCompatActivity {

    EditText professionalTrainingTextField;
    EditText hobbyTextField;
    EditText specialtyTextField;

    /**
     * Lets the save callback name the activity when it builds the Intent, because inside the
     * callback this refers to the callback.
     */
    Fillin23Activity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin23);

        professionalTrainingTextField = findViewById(R.id.fillin23_professional_training_text_field);
        hobbyTextField = findViewById(R.id.fillin23_hobby_text_field);
        specialtyTextField = findViewById(R.id.fillin23_specialty_text_field);
    }

    public void nextButtonClicked(View view) {
        // Only an exact empty string is rejected; a field holding only spaces passes. All three
        // fields are checked in turn, and the first empty one stops the method.
        if (professionalTrainingTextField.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息");
            return;
        }
        if (hobbyTextField.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息");
            return;
        }
        if (specialtyTextField.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息");
            return;
        }

        // Same order Fillin24EngActivity reads: training, hobby, specialty
        final ArrayList<String> info = new ArrayList<>();
        info.add(professionalTrainingTextField.getText().toString());
        info.add(hobbyTextField.getText().toString());
        info.add(specialtyTextField.getText().toString());

        // Replaces any earlier fillinInfo23 value with this list. The change stays local until
        // saveInBackground completes.
        ParseUser.getCurrentUser().put("fillinInfo23", info);
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The next screen starts only inside the success branch, so a failed save
                    // never moves the user on.
                    Intent i = new Intent(thisActivity, Fillin24EngActivity.class);
                    // An ArrayList of strings is Serializable, so it goes into the Intent as it
                    // is.
                    i.putExtra("INFOS_KEY", info);
                    startActivity(i);
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * One-button alert shared by the empty-field checks and the failed save. Cancelling just
     * closes it and keeps the entered text.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
}
