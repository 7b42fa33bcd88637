package com.example.josh.chuangxing.Personal.Fillin.Fillin3.Fillin34;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class Fillin34Activity extends AppCompatActivity {

    Fillin34Activity thisActivity = this;
    RecyclerView recyclerView;
    List<ParseObject> employmentObjs = new ArrayList<>();
    Fillin34Adapter adapter;
    LinearLayoutManager linearManager = new LinearLayoutManager(thisActivity);
    String[] fillinInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin34);
        recyclerView = findViewById(R.id.fillin34_recycler_view);
        setTitle("填写工作单位联系信息");

        // Get data
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employments");
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> employments, ParseException e) {
                // The query runs only for the current user's employments, so a null current user
                // would throw at getObjectId above. An empty result leaves the list empty and sets
                // no adapter, so nothing is shown.
                if (e==null && employments.size()!=0) {
                    employmentObjs = employments;
                    adapter = new Fillin34Adapter(new Fillin34Adapter.OnEditTextChanged() {
                        @Override
                        public void onTextChanged(int position, String text) {
                            // Fill inputs into accordingly places
                            fillinInfos[position] = text;
                        }
                    });
                    for (int i = 0; i < employmentObjs.size(); i++) {
                        adapter.addSection(new Fillin34Section(employmentObjs.get(i).getString("companyName")));
                    }
                    // Four slots per employment, matching one header plus three inputs per
                    // section. With 2 employments the array holds 8 entries, indexes 0 to 7, and
                    // slots 0 and 4 belong to the headers and stay null.
                    fillinInfos = new String[employmentObjs.size() * 4];
                    recyclerView.setLayoutManager(linearManager);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Slot 4*i+1 is the address, 4*i+2 the contact name and 4*i+3 the contact number for
     * employment i. Fields never typed into stay null and are put as null.
     */
    public void nextButtonClicked(View view) {
        // Nothing is saved, nor the stage moved, until the employments are shown
        if (fillinInfos == null) {
            getOneButtonAlert("出现错误，请稍后再试");
            return;
        }
        for (int i = 0; i < employmentObjs.size(); i++) {
            employmentObjs.get(i).put("companyAddress", fillinInfos[4*i+1]);
            employmentObjs.get(i).put("companyContactName", fillinInfos[4*i+2]);
            employmentObjs.get(i).put("companyContactNumber", fillinInfos[4*i+3]);
        }
        // Save data
        ParseObject.saveAllInBackground(employmentObjs, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The application stage is only advanced after all employment saves succeed, so a
                // failed save never moves the stage.
                if (e==null) {
                    final ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
                    query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("isValid", true);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            // Only the first valid application is updated. If there are none, or
                            // the query fails, nothing is shown to the user.
                            if (e==null && objects!=null && objects.size()!=0) {
                                ParseObject obj = objects.get(0);
                                obj.put("applicationStage", "6");
                                obj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e==null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                            builder.setMessage("提交成功！现在可以到我的申请页面了提交押金继续申请了！");
                                            builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                    // CLEAR_TOP returns to an existing MainActivity and
                                                    // drops the fill-in screens stacked above it.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });

    }

    /**
     * Shows a cancelable dialog with a single button that only dismisses it.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
