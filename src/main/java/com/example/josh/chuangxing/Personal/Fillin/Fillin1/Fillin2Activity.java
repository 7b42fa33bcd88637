/*
 * Collects the second page of personal details: a school name, three dates, a major, and several
 * free-text answers. It prefills them from the current Parse user's "fillinInfo12" map and saves
 * them back to it. onCreate creates three date listeners, each of which writes a formatted date
 * into its own button. The three selector methods open a DatePickerDialog bound to the matching
 * listener. nextButtonClicked validates in screen order, stores the map, and after a successful
 * save opens Fillin2EnglishActivity with five of the typed texts.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin1;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fillin2Activity extends AppCompatActivity {

    /**
     * Assigned in onCreate, which runs before any click handler. Each listener targets one button
     * by id and formats dates like "Jan 1,2014".
     */
    DatePickerDialog.OnDateSetListener school_dateListener;
    DatePickerDialog.OnDateSetListener leave_dateListener;
    DatePickerDialog.OnDateSetListener end_dateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin2);

        school_dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                Button button = findViewById(R.id.fillin2_school_start_date_selection_button);
                button.setText(getMonthFromNum(month) + " " + String.valueOf(day) + "," + String.valueOf(year));
            }
        };

        leave_dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                Button button = findViewById(R.id.fillin2_earliest_leave_selection_button);
                button.setText(getMonthFromNum(month) + " " + String.valueOf(day) + "," + String.valueOf(year));
            }
        };
        end_dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                Button button = findViewById(R.id.fillin2_school_end_date_selection_button);
                button.setText(getMonthFromNum(month) + " " + String.valueOf(day) + "," + String.valueOf(year));
            }
        };

        // Prefills only when an earlier save exists. Values are cast to CharSequence, matching the
        // strings nextButtonClicked stores under the same keys.
        ParseUser user = ParseUser.getCurrentUser();
        if(user.has("fillinInfo12")) {
            Map myInfo = user.getMap("fillinInfo12");
            TextView school = findViewById(R.id.fillin2_school_name_textview);
            school.setText((CharSequence) myInfo.get("学校名称"));
            Button start = findViewById(R.id.fillin2_school_start_date_selection_button);
            start.setText((CharSequence) myInfo.get("入学日期"));
            Button end = findViewById(R.id.fillin2_school_end_date_selection_button);
            end.setText((CharSequence) myInfo.get("毕业日期"));
            TextView major = findViewById(R.id.fillin2_major_textview);
            major.setText((CharSequence) myInfo.get("专业"));
            Button earliest = findViewById(R.id.fillin2_earliest_leave_selection_button);
            earliest.setText((CharSequence) myInfo.get("最早出境"));
            TextView criminal = findViewById(R.id.fillin2_criminal_record_textview);
            criminal.setText((CharSequence) myInfo.get("犯罪记录"));
            TextView disease = findViewById(R.id.fillin2_disease_textview);
            disease.setText((CharSequence) myInfo.get("传染病史"));
            TextView lang = findViewById(R.id.fillin2_language_textview);
            lang.setText((CharSequence) myInfo.get("擅长语言"));
        }

    }

    public void getSchoolStartDateSelection(View view) {
        // Opens on 1 January 2014 (zero-based month 0).
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, school_dateListener, 2014, 0, 1);
        datePickerDialog.show();
    }

    public void getSchoolEndDateSelection(View view) {
        // Opens on 1 January 2018.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, end_dateListener, 2018, 0, 1);
        datePickerDialog.show();
    }

    public void getEarliestLeaveDateSelection(View view) {
        // Month argument 8 is September because months are zero-based, so this opens on 1
        // September 2018.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, leave_dateListener, 2018, 8, 1);
        datePickerDialog.show();
    }

    /**
     * Maps a zero-based month to an abbreviation with the same table as the first page;
     * out-of-range values give an empty string.
     */
    private String getMonthFromNum(int month){
        if(month == 0) {
            return "Jan";
        }
        if(month == 1) {
            return "Feb";
        }
        if(month == 2) {
            return "Mar";
        }
        if(month == 3) {
            return "Apr";
        }
        if(month == 4) {
            return "May";
        }
        if(month == 5) {
            return "Jun";
        }
        if(month == 6) {
            return "Jul";
        }
        if(month == 7) {
            return "Aug";
        }
        if(month == 8) {
            return "Sep";
        }
        if(month == 9) {
            return "Oct";
        }
        if(month == 10) {
            return "Nov";
        }
        if(month == 11) {
            return "Dec";
        }
        return "";
    }

    /**
     * One-button dismissible alert, used for both validation and save failures.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton("好的",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Checks fields in screen order. Free-text views must be non-empty, and date buttons must no
     * longer show the placeholder. The first failure shows one generic alert and returns without
     * saving.
     */
    public void nextButtonClicked(View view) {
        final HashMap<String, String> hashMap = new HashMap<>();
        // The text views read later by the save callback are declared final so the anonymous class
        // can capture them.
        final TextView cName = findViewById(R.id.fillin2_school_name_textview);
        if(cName.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("学校名称", cName.getText().toString());
        }
        Button startDateButton = findViewById(R.id.fillin2_school_start_date_selection_button);
        if(startDateButton.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("入学日期", startDateButton.getText().toString());
        }
        Button endDateButton = findViewById(R.id.fillin2_school_end_date_selection_button);
        if(endDateButton.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("毕业日期", endDateButton.getText().toString());
        }
        final TextView eName = findViewById(R.id.fillin2_major_textview);
        if(eName.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("专业", eName.getText().toString());
        }
        Button leaveButton = findViewById(R.id.fillin2_earliest_leave_selection_button);
        if(leaveButton.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("最早出境", leaveButton.getText().toString());
        }
        final TextView criName = findViewById(R.id.fillin2_criminal_record_textview);
        if(criName.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("犯罪记录", criName.getText().toString());
        }
        final  TextView dName = findViewById(R.id.fillin2_disease_textview);
        if(dName.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("传染病史", dName.getText().toString());
        }

        final TextView lName = findViewById(R.id.fillin2_language_textview);
        if(lName.getText().toString().equals("")) {
            getOneButtonAlert("请填写所有信息！");
            return;
        } else {
            hashMap.put("擅长语言", lName.getText().toString());
        }
        ParseUser user = ParseUser.getCurrentUser();
        // Replaces the whole fillinInfo12 map, so all eight keys are written together.
        user.put("fillinInfo12", hashMap);
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    // On success the next screen gets five texts under INFOS_KEY in a fixed order:
                    // school name, major, then the criminal-record, disease and language views.
                    // They are read again from the views when the callback runs, not taken from
                    // hashMap.
                    Intent intent = new Intent(Fillin2Activity.this, Fillin2EnglishActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(cName.getText().toString());
                    list.add(eName.getText().toString());
                    list.add(criName.getText().toString());
                    list.add(dName.getText().toString());
                    list.add(lName.getText().toString());
                    intent.putExtra("INFOS_KEY", list);
                    startActivity(intent);
                } else {
                    // On failure the user stays on this screen with a try-again-later alert.
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });

    }
}
