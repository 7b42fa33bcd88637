/*
 * Shows three English text fields pre-filled with machine translations of the three answers passed
 * in the launching intent, lets the user correct them, and saves them to the current Parse user
 * before moving on to the work-photo step. onCreate starts one background translation per answer,
 * and each callback writes the first result's "dst" text into the field matching its index, so
 * fields can fill in any order. nextButtonClicked needs all three fields non-empty, stores them as
 * a list under "fillinInfo24Eng", and opens Fillin25Activity only after the save succeeds.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.Translate.TransApi;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fillin24EngActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by both the translation callbacks and nextButtonClicked.
     */
    EditText professionalTrainingTextField;
    EditText hobbyTextField;
    EditText specialtyTextField;

    /**
     * Lets anonymous callbacks pass the activity as an Intent context, where a bare this would
     * mean the callback object.
     */
    Fillin24EngActivity thisActivity = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin24_eng);

        // Turns on the platform's default StrictMode thread and VM checks for this process.
        StrictMode.enableDefaults();

        professionalTrainingTextField = findViewById(R.id.fillin24_english_professional_training_text_field);
        hobbyTextField = findViewById(R.id.fillin24_english_hobby_text_field);
        specialtyTextField = findViewById(R.id.fillin24_english_specialty_text_field);

        // Transfer origin info into english version to help user to better translate
        ArrayList<String> infos = getIntent().getStringArrayListExtra("INFOS_KEY");

        String unTranslatedString;
        // Each field fills in when the service's answer arrives
        for (int i = 0; i < 3; i++) {
            // Copied into a final local because the anonymous callback can only capture
            // effectively final values; it decides which field receives the answer.
            final int index = i;
            // infos must hold at least three entries, in the order training, hobby, specialty; a
            // null list or fewer entries makes onCreate throw here.
            unTranslatedString = infos.get(i);
            TransApi api = new TransApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
            // "auto" lets the service detect the source language, and "en" is the target.
            api.getTransResultInBackground(unTranslatedString, "auto", "en", new TransApi.TransCallback() {
                @Override
                public void done(String translatedString) {
                    JSONObject jsonObject;
                    JSONArray jsonarray;
                    try {
                        jsonObject = new JSONObject(translatedString);
                        // Expects a response shaped like {"trans_result":[{"dst":"..."}]}; only
                        // the first element of the array is used.
                        jsonarray = jsonObject.getJSONArray("trans_result");
                        jsonObject = jsonarray.getJSONObject(0);
                        if (index == 0) {
                            professionalTrainingTextField.setText(jsonObject.getString("dst"));
                        } else if (index == 1) {
                            hobbyTextField.setText(jsonObject.getString("dst"));
                        } else if (index == 2) {
                            specialtyTextField.setText(jsonObject.getString("dst"));
                        }

                    } catch (JSONException e) {
                        // A malformed or error response leaves the field unchanged, so the user
                        // types it in, and nextButtonClicked blocks until it is filled.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Checks the fields in order and stops at the first empty one with an alert; text made only of
     * spaces passes, since only equality with "" is tested.
     */
    public void nextButtonClicked(View view) {

        // First, check if all text fields are filled
        // If not, throw an alert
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

        // Then save info into an array list, and push it to Parse Server
        ArrayList<String> info = new ArrayList<>();
        // The list order is training, hobby, specialty, the same order read from INFOS_KEY.
        info.add(professionalTrainingTextField.getText().toString());
        info.add(hobbyTextField.getText().toString());
        info.add(specialtyTextField.getText().toString());

        ParseUser.getCurrentUser().put("fillinInfo24Eng", info);
        // Navigation waits for the save callback, so a failed save keeps the user on this page
        // with an alert and the data can be submitted again.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Go to next page
                    Intent i = new Intent(thisActivity, Fillin25Activity.class);
                    startActivity(i);
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });

    }

    // Helper function
    private void getOneButtonAlert(String message) {
        // Builds a cancelable alert whose only button dismisses it; used for every validation and
        // save error on this screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

}
