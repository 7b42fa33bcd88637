/*
 * Edits one employment entry, either an existing one chosen by index or a new one, inside a list
 * that arrives as JSON. onCreate deserializes the list, fills the fields when a position is given,
 * and sets up the date listeners. Confirm checks the fields and opens the English screen with
 * request code 1. onActivityResult checks the fields again, builds the Employment with the
 * returned translations, inserts or replaces it, and returns the whole list as JSON. Delete
 * removes the edited entry and returns the list the same way. positionNum and employment are set
 * in onCreate and read by the result and delete handlers.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class EmploymentDetailActivity extends AppCompatActivity {

    /**
     * Built in onCreate and passed to the dialogs by the two picker methods, so a picker must not
     * open before onCreate has run.
     */
    DatePickerDialog.OnDateSetListener end_dateListener;
    DatePickerDialog.OnDateSetListener start_dateListener;
    /**
     * The caller's full list; this screen changes it and sends it back serialized as its result.
     */
    ArrayList<Employment> employments;
    /**
     * The entry being edited, taken from employments.get(positionNum); it stays null when adding a
     * new entry.
     */
    Employment employment;
    /**
     * Index of the edited entry; it stays -1 when no POSITION_KEY was passed, which makes the
     * result path append instead of replace.
     */
    int positionNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employment_detail);

        // keyboard hide
        TextView descriptionTextView = findViewById(R.id.employment_detail_description_textview);
        // Hides the soft keyboard once the description field loses focus (b is false).
        descriptionTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View viewn, boolean b) {
                if (!b) {
                    hideKeyboard(viewn);
                }
            }
        });

        Intent intent = getIntent();
        String employmentsString = intent.getStringExtra("EMPLOYMENTS_KEY");
        Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
        Gson gson = new Gson();
        // The TypeToken makes Gson rebuild the elements as Employment objects rather than generic
        // maps; the list screen puts this extra on both of its launch paths.
        employments = gson.fromJson(employmentsString, type);
        Log.d("employmentsNull" , String.valueOf(employments.size()));

        // The index arrives as a String built with String.valueOf, and only when an existing row
        // was tapped.
        String position = intent.getStringExtra("POSITION_KEY");
        if (position != null ) {
            positionNum = Integer.parseInt(position);
            employment = employments.get(positionNum);

            TextView companyNameTextView = findViewById(R.id.employment_detail_company_name_textview);
            companyNameTextView.setText(employment.getCompanyName());

            TextView positionTextView = findViewById(R.id.employment_detail_position_textview);
            positionTextView.setText(employment.getPosition());

            descriptionTextView.setText(employment.getDescription());

            Button startTimeButton = findViewById(R.id.employment_detail_start_time_button);
            // Dates are stored as the button label text, so the saved string is shown back
            // unchanged.
            startTimeButton.setText(employment.getStartTime());

            Button endTimeButton = findViewById(R.id.employment_detail_end_time_button);
            endTimeButton.setText(employment.getEndTime());
        }

        // date picker
        start_dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Button startTimeButton = findViewById(R.id.employment_detail_start_time_button);
                // monthOfYear is 0-based, so picking March 5, 2018 gives "Mar 5,2018", with no
                // space after the comma; this label is what confirm checks and what is stored.
                startTimeButton.setText(getMonthFromNum(monthOfYear) + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
            }
        };

        end_dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Button endTimeButton = findViewById(R.id.employment_detail_end_time_button);
                endTimeButton.setText(getMonthFromNum(monthOfYear) + " " + String.valueOf(dayOfMonth) + "," + String.valueOf(year));
            }
        };




    }

    public void getEndDateSelection(View view) {
        // Every time it opens, the dialog starts at January 1, 2018 (month 0 is January), not at
        // the date already shown.
        DatePickerDialog endDatePicker = new DatePickerDialog(EmploymentDetailActivity.this, end_dateListener, 2018, 0, 1);
        endDatePicker.show();
    }

    public void getStartDateSelection(View view) {
        DatePickerDialog startDatePicker = new DatePickerDialog(EmploymentDetailActivity.this, start_dateListener, 2018,0,1);
        startDatePicker.show();
    }

    // call this method when you need to hide the software keyboard
    public void hideKeyboard(View view)
    {
        // Hides the keyboard for the window of the given view, with no extra flags (0).
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * First half of saving: it only checks the fields and sends the Chinese text off for
     * translation. The Employment is built later in onActivityResult, so startTime and endTime are
     * read here only to check them. A date button that still shows "点击选择" has had no date picked.
     */
    public void confirmButtonClicked(View view) {

        // Check if all fields are filled
        TextView companyNameTextView = findViewById(R.id.employment_detail_company_name_textview);
        if (companyNameTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String companyName = companyNameTextView.getText().toString();

        TextView positionTextView = findViewById(R.id.employment_detail_position_textview);
        if (positionTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String position = positionTextView.getText().toString();

        TextView descriptionTextView = findViewById(R.id.employment_detail_description_textview);
        if (descriptionTextView.getText().toString().equals("")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String description = descriptionTextView.getText().toString();

        Button startTimeButton = findViewById(R.id.employment_detail_start_time_button);
        if (startTimeButton.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String startTime = startTimeButton.getText().toString();

        Button endTimeButton = findViewById(R.id.employment_detail_end_time_button);
        if (endTimeButton.getText().toString().equals("点击选择")) {
            getOneButtonAlert("请填写全部信息");
            return;
        }
        String endTime = endTimeButton.getText().toString();

        Intent intent = new Intent(this, EmploymentDetailEnglishActivity.class);
        // The order company, position, description matters, because the English screen translates
        // and returns the entries by index 0 to 2.
        intent.putExtra("INFOS_KEY", new ArrayList<String>(Arrays.asList(companyName, position, description)));
        // Request code 1 is the value onActivityResult tests for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a back press or the English screen's delete button,
        // leaves this screen open with its fields as they were.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Check if all fields are filled
                TextView companyNameTextView = findViewById(R.id.employment_detail_company_name_textview);
                // The fields are read again because the user may have changed them before the
                // result came back; the same empty and unpicked-date checks apply.
                if (companyNameTextView.getText().toString().equals("")) {
                    getOneButtonAlert("请填写全部信息");
                    return;
                }
                String companyName = companyNameTextView.getText().toString();

                TextView positionTextView = findViewById(R.id.employment_detail_position_textview);
                if (positionTextView.getText().toString().equals("")) {
                    getOneButtonAlert("请填写全部信息");
                    return;
                }
                String position = positionTextView.getText().toString();

                TextView descriptionTextView = findViewById(R.id.employment_detail_description_textview);
                if (descriptionTextView.getText().toString().equals("")) {
                    getOneButtonAlert("请填写全部信息");
                    return;
                }
                String description = descriptionTextView.getText().toString();

                Button startTimeButton = findViewById(R.id.employment_detail_start_time_button);
                if (startTimeButton.getText().toString().equals("点击选择")) {
                    getOneButtonAlert("请填写全部信息");
                    return;
                }
                String startTime = startTimeButton.getText().toString();

                Button endTimeButton = findViewById(R.id.employment_detail_end_time_button);
                if (endTimeButton.getText().toString().equals("点击选择")) {
                    getOneButtonAlert("请填写全部信息");
                    return;
                }
                String endTime = endTimeButton.getText().toString();

                // The indices follow the order the English screen returns: 0 company, 1 position,
                // 2 description.
                ArrayList<String> englishInfos = data.getStringArrayListExtra("ENGLISH_INFOS_KEY");
                String englishCompanyName = englishInfos.get(0);
                String englishPosition = englishInfos.get(1);
                String englishDescription = englishInfos.get(2);


                // Argument order is (start, end, company, description, position, ...).
                Employment employment = new Employment(startTime, endTime, companyName, description, position, englishCompanyName, englishPosition, englishDescription);
                // An existing entry is replaced at its own index, which keeps the list order; for
                // example, positionNum 2 overwrites the third entry. A new entry (positionNum -1)
                // is appended, and so is any entry added to an empty list.
                if (employments.size() == 0) {
                    employments.add(employment);
                } else if (positionNum != -1) {
                    employments.set(positionNum, employment);
                } else {
                    // Append the data to employments
                    employments.add(employment);
                }
                Intent intent = new Intent();
                Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
                Gson gson = new Gson();
                // The whole list is sent back, and the list screen replaces its own list with it.
                intent.putExtra("RESULT_EMPLOYMENTS_KEY", gson.toJson(employments, type));
                setResult(Activity.RESULT_OK, intent);
                Log.d("BackCheck" , String.valueOf(employments.size()));
                finish();
            }
        }
    }


    /**
     * Shows a message the user can cancel, with one dismiss button; used for the field checks.
     */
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
     * When editing, removes the edited entry, which is the same object taken from this list. When
     * adding, it returns the list unchanged. The result is RESULT_OK in both cases, so the list
     * screen reloads.
     */
    public void deleteButtonClicked(View view) {
        Intent intent = new Intent();
        if (employment != null) {
            employments.remove(employment);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
        intent.putExtra("RESULT_EMPLOYMENTS_KEY", gson.toJson(employments, type));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Turns the DatePicker's 0-based month into an English abbreviation, for example 0 to "Jan"
     * and 11 to "Dec"; any other value gives an empty string.
     */
    private String getMonthFromNum(int num) {
        if (num == 0) {
            return "Jan";
        } else if (num == 1) {
            return "Feb";
        } else if (num == 2){
            return "Mar";
        } else if (num == 3) {
            return "Apr";
        } else if (num == 4) {
            return "May";
        } else if (num == 5) {
            return "Jun";
        } else if (num == 6) {
            return "Jul";
        } else if (num == 7) {
            return "Aug";
        } else if (num == 8) {
            return "Sep";
        } else if (num == 9) {
            return "Oct";
        } else if (num == 10) {
            return "Nov";
        } else if (num == 11) {
            return "Dec";
        } else {
            return "";
        }
    }



}
