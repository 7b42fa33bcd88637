/*
 * Lists the current user's employments, loaded from the "Employments" Parse class, and lets the
 * user add, edit or delete entries through EmploymentDetailActivity before submitting. The list
 * goes to the detail screen and comes back as Gson JSON, and each OK result replaces the whole
 * list before the adapter reloads. Submit deletes every stored row for the user, saves the current
 * list as new rows, and sets fillin1Finished on the user. Changes reach the server only through
 * submit.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmploymentListActivity extends AppCompatActivity {

    RecyclerView listRecyclerView;
    /**
     * Starts as the same instance the adapter holds; onActivityResult replaces it with a newly
     * deserialized list and reassigns the adapter's field so the two stay the same list.
     */
    ArrayList<Employment> employments = new ArrayList<Employment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employment_list);

        listRecyclerView = findViewById(R.id.employment_list_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listRecyclerView.setLayoutManager(layoutManager);

        // A row click delivers the Employment object, which showEmploymentDetail turns back into
        // an index.
        listRecyclerView.setAdapter(new EmploymentListAdapter(new EmploymentListAdapter.EmploymentListRecyclerViewClickListener() {
            @Override
            public void employmentClicked(Employment employment) {
                showEmploymentDetail(employment);
            }
        },employments));

        // load the current user's saved employments
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employments");
        // Needs a signed-in current user; rows are matched on that user's object id.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> EmploymentList, ParseException e) {
                if (e == null) {
                    // Loaded entries are appended to the existing list in the order the query
                    // returns them.
                    for (ParseObject employmentObject : EmploymentList) {
                        // English fields are not stored on the server, so they load as empty
                        // strings.
                        Employment employment = new Employment(employmentObject.getString("startTime"), employmentObject.getString("endTime"), employmentObject.getString("companyName"), employmentObject.getString("description"), employmentObject.getString("position"), "", "", "");
                        employments.add(employment);
                    }

                    // The query finishes after the adapter is set up, so the adapter has to be
                    // told to redraw; on a query error the list stays empty.
                    EmploymentListAdapter adapter = (EmploymentListAdapter) listRecyclerView.getAdapter();
                    adapter.employments = employments;
                    adapter.reloadData();
                }
            }
        });
    }

    private void showEmploymentDetail(Employment employment) {
        // The clicked object comes from this same list, so indexOf gives the index the detail
        // screen uses to replace or remove it.
        int pos = employments.indexOf(employment);
        Intent intent = new Intent(this, EmploymentDetailActivity.class);
        intent.putExtra("POSITION_KEY", String.valueOf(pos));
        Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
        Gson gson = new Gson();
        intent.putExtra("EMPLOYMENTS_KEY", gson.toJson(employments, type));
        startActivityForResult(intent, 1);
    }

    /**
     * No POSITION_KEY is sent, so the detail screen treats this as a new entry and appends it.
     */
    public void addNewEmployment(View view) {
        Intent intent = new Intent(this, EmploymentDetailActivity.class);
        Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
        Gson gson = new Gson();
        intent.putExtra("EMPLOYMENTS_KEY", gson.toJson(employments, type));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String employmentsString = data.getStringExtra("RESULT_EMPLOYMENTS_KEY");
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Employment>> () {}.getType();
                // The whole list is replaced, which takes in any edit, addition or deletion made
                // on the detail screen.
                employments = gson.fromJson(employmentsString, type);
                Log.d("BackCheck2" , String.valueOf(employments.size()));

                EmploymentListAdapter adapter = (EmploymentListAdapter) listRecyclerView.getAdapter();
                adapter.employments = employments;
                Log.d("supdud", employments.size() + "");
                adapter.reloadData();
            }
        }
    }

    /**
     * Works in order: find the user's rows, delete them, then save the current list as new rows.
     * If the find or the delete fails, nothing is saved; a failed delete shows no message.
     */
    public void submitClicked(View view) {
        // replace the user's stored employments with the current list
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employments");
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    ParseObject.deleteAllInBackground(scoreList, new DeleteCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                // Built inside the delete callback so the old rows are gone before
                                // the new ones are written.
                                final ArrayList<ParseObject> itemToAdd = new ArrayList<>();
                                for (Employment employment : employments) {
                                    ParseObject cheerObject = new ParseObject("Employments");
                                    cheerObject.put("startTime", employment.getStartTime());
                                    cheerObject.put("endTime", employment.getEndTime());
                                    cheerObject.put("companyName", employment.getCompanyName());
                                    cheerObject.put("description", employment.getDescription());
                                    cheerObject.put("position", employment.getPosition());
                                    cheerObject.put("userId", ParseUser.getCurrentUser().getObjectId());
                                    itemToAdd.add(cheerObject);
                                }
                                Log.d("ITEMTOADD" , itemToAdd.size() + "");
                                // The user flag is saved on its own, apart from the rows, and
                                // without a callback.
                                ParseUser.getCurrentUser().put("fillin1Finished", true);
                                ParseUser.getCurrentUser().saveInBackground();
                                ParseObject.saveAllInBackground(itemToAdd, new SaveCallback() {

                                    @Override
                                    public void done(ParseException e) {
                                        // The list is still here, so a failed save can be submitted again
                                        if (e != null) {
                                            getOneButtonAlert("出现错误，请稍后再试");
                                            return;
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EmploymentListActivity.this);
                                        builder.setCancelable(true);
                                        builder.setMessage("提交成功！");
                                        builder.setNeutralButton(
                                                "好的",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                                                        // CLEAR_TOP brings back an existing MainActivity in
                                                        // the task and closes the activities above it,
                                                        // including this one.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                    }
                                                });
                                        builder.create().show();
                                    }
                                });

                            }
                        }
                    });
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows a message the user can cancel, with one dismiss button; used for the save error.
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


}
