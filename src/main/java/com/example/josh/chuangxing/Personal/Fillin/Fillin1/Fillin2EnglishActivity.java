/*
 * Takes five entries handed over by the previous screen, translates each one to English through
 * TransApi and shows the results in five text views. When the user moves on, it saves them to the
 * current Parse user. onCreate starts one background translation per entry. Each callback parses
 * the JSON reply and writes the first result's "dst" text into the view picked by the entry's
 * position. nextButtonClicked reads those views back, so it sees whatever translations have
 * arrived by the time it is pressed, and it opens the employment list only after the save
 * succeeds.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin1;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.Personal.EmploymentList.EmploymentListActivity;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.Translate.TransApi;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fillin2EnglishActivity extends AppCompatActivity {
    /**
     * The views follow entry order: position 0 is school, 1 major, 2 criminal record, 3 disease
     * and 4 language. The callbacks and nextButtonClicked both depend on this mapping.
     */
    TextView schoolNameTextView, majorTextView, criminalTextView, diseaseTextView, languageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin2_english);

        // The translations run off the main thread; each field fills in when its answer arrives.
        StrictMode.enableDefaults();

        schoolNameTextView = findViewById(R.id.fillin2_english_school_name_textview);
        majorTextView = findViewById(R.id.fillin2_english_major_textview);
        criminalTextView = findViewById(R.id.fillin2_english_criminal_record_textview);
        diseaseTextView = findViewById(R.id.fillin2_english_disease_textview);
        languageTextView = findViewById(R.id.fillin2_english_language_textview);

        // The list must hold at least five strings in this order. A shorter list makes get throw
        // IndexOutOfBoundsException, and a missing extra returns null, so the first get fails.
        ArrayList<String> infoArray = getIntent().getStringArrayListExtra("INFOS_KEY");
        String KSchoolName = infoArray.get(0);
        String KMajor = infoArray.get(1);
        String KCriminal = infoArray.get(2);
        String KDisease = infoArray.get(3);
        String KLanguage = infoArray.get(4);
        // Translate each of the five entries to English and show the result
        for (int i = 0; i < 5; i ++){
            // The loop variable is copied into a final local because the anonymous callback can
            // only capture effectively final variables. The copy also ties each reply to its own
            // view, so replies that arrive out of order still fill the right fields.
            final int index = i;
            String info = infoArray.get(i);
            // Each entry gets its own TransApi instance, with "auto" passed as the source language
            // and "en" as the target.
            TransApi api = new TransApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
            api.getTransResultInBackground(info, "auto", "en", new TransApi.TransCallback() {
                @Override
                public void done(String translate) {
                    try {
                        // The reply must be an object whose "trans_result" array has at least one
                        // element. A missing key, an empty array or invalid JSON throws
                        // JSONException, which skips the setText. Only element 0's "dst" is used:
                        // for index 1, a reply of {"trans_result":[{"dst":"Computer Science"}]}
                        // puts "Computer Science" into the major view.
                        JSONObject translateJson = new JSONObject(translate);
                        JSONArray translateJsonArray = translateJson.getJSONArray("trans_result");
                        JSONObject translateJsonObject = translateJsonArray.getJSONObject(0);
                        if (index == 0) {
                            schoolNameTextView.setText(translateJsonObject.getString("dst"));
                        } else if (index == 1) {
                            majorTextView.setText(translateJsonObject.getString("dst"));
                        } else if (index == 2) {
                            criminalTextView.setText(translateJsonObject.getString("dst"));
                        } else if (index == 3) {
                            diseaseTextView.setText(translateJsonObject.getString("dst"));
                        } else if (index == 4) {
                            languageTextView.setText(translateJsonObject.getString("dst"));
                        }

                    } catch (JSONException e) {
                        // A failed translation leaves its field unchanged; the other entries are
                        // translated on their own.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void nextButtonClicked(View view) {
        // Fields are checked in the order school, major, criminal record, disease, languages. The
        // first empty one shows the fill-in-all alert and returns, so the partly built map is
        // dropped and nothing is written to the user. For example, if school is filled and major
        // is empty, School goes into the map, then the method alerts and returns before any save.
        Map<String, Object> FillinMap = new HashMap<>();
        if (schoolNameTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            FillinMap.put("School", schoolNameTextView.getText().toString());
        }
        if (majorTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            FillinMap.put("Major", majorTextView.getText().toString());
        }
        if (criminalTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            FillinMap.put("Criminal Record", criminalTextView.getText().toString());
        }
        if (diseaseTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            FillinMap.put("History of infectious diseases", diseaseTextView.getText().toString());
        }
        if (languageTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            FillinMap.put("Languages", languageTextView.getText().toString());
        }

        // The whole map is stored as a single field of the current user, so it replaces any
        // earlier value under that key.
        ParseUser.getCurrentUser().put("fillinInfo12eng", FillinMap);
        // The next screen is started only from this callback, so the employment list opens only
        // once the map has been saved.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A failed save doesn't move on; it alerts and the screen stays as it is.
                if (e == null) {
                    Intent nextIntent = new Intent(Fillin2EnglishActivity.this, EmploymentListActivity.class);
                    startActivity(nextIntent);
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Shows a cancelable dialog with the given message and one neutral button that just closes it.
     * Both the validation alert and the save-failure alert use it.
     */
    private void getOneButtonAlert(String alertString){
        final AlertDialog.Builder oneButtonBuilder = new AlertDialog.Builder(this);
        oneButtonBuilder.setMessage(alertString);
        oneButtonBuilder.setCancelable(true);
        oneButtonBuilder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = oneButtonBuilder.create();
        alert.show();
    }
}
