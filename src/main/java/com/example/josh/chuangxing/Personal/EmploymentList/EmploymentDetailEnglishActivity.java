/*
 * Shows English versions of the three fields sent by the detail screen (company, position,
 * description), filled in first by background translation requests, and returns the text the user
 * accepts. onCreate starts one request per field, and each callback writes into the matching text
 * view using the index it captured. Confirm requires all three fields to be non-empty and returns
 * them in the same order under ENGLISH_INFOS_KEY. Delete finishes without calling setResult, so
 * the caller receives a canceled result.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.Translate.TransApi;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmploymentDetailEnglishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employment_detail_english);

        final TextView companyNameTextView = findViewById(R.id.employment_detail_english_company_name_textview);
        final TextView positionTextView = findViewById(R.id.employment_detail_english_position_textview);
        final TextView descriptionTextView = findViewById(R.id.employment_detail_english_description_textview);
        Intent intent = getIntent();
        ArrayList<String> infos = intent.getStringArrayListExtra("INFOS_KEY");
        // translations, each shown when the service answers
        for (int i = 0; i < 3; i++) {
            // Copied into a final local so each anonymous callback keeps its own index; the
            // callbacks may finish in any order.
            final int index = i;
            String originalInfo = infos.get(i);
            TransApi api = new TransApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
            // The source language is "auto" and the target is "en".
            api.getTransResultInBackground(originalInfo, "auto", "en", new TransApi.TransCallback() {
                @Override
                public void done(String result) {
                    try {
                        // The reply is expected to be an object with a "trans_result" array whose
                        // first element holds the translation under "dst". On a JSON error only
                        // the stack trace is printed and the field keeps its current text, so the
                        // user has to fill it in before confirming.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray arrayHere = jsonObject.getJSONArray("trans_result");
                        JSONObject test = arrayHere.getJSONObject(0);
                        if (index == 0) {
                            String hello = test.getString("dst");
                            companyNameTextView.setText(hello);
                        } else if (index == 1) {
                            positionTextView.setText(test.getString("dst"));
                        } else if (index == 2) {
                            descriptionTextView.setText(test.getString("dst"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Translations may still be pending when this is clicked; any field that is still empty brings
     * up the alert.
     */
    public void confirmButtonClicked(View view) {
        TextView companyNameTextView = findViewById(R.id.employment_detail_english_company_name_textview);
        if (companyNameTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String companyName = companyNameTextView.getText().toString();

        TextView positionTextView = findViewById(R.id.employment_detail_english_position_textview);
        if (positionTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String position = positionTextView.getText().toString();

        TextView descriptionTextView = findViewById(R.id.employment_detail_english_description_textview);
        if (descriptionTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String description = descriptionTextView.getText().toString();

        Log.d("BackCheck1" , companyName);
        Intent intent = new Intent();
        // The order must match the indices 0, 1 and 2 that EmploymentDetailActivity reads.
        intent.putExtra("ENGLISH_INFOS_KEY", new ArrayList<String>(Arrays.asList(companyName, position, description)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void getOneButtonAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setCancelable(true);
        builder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * No setResult call, so the detail screen gets a non-OK result and keeps its form open.
     */
    public void deleteButtonClicked(View view) {
        finish();
    }

}
