package com.example.josh.chuangxing.Personal.Messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.josh.chuangxing.InternshipDetail.InternshipDetailActivity;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<Message> messages = new ArrayList<>();
    MessagesActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        recyclerView = findViewById(R.id.messages_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessagesRecyclerViewAdapter(messages,
                new MessagesRecyclerViewAdapter.MessagesRecyclerViewClickListener() {
                    @Override
                    public void messageClicked(final Message message) {
                        // Store checked messages
                        TinyDB tinyDB = new TinyDB(thisActivity);
                        // The same id can be added again on each click, so the stored list may
                        // hold duplicates. contains checks still work.
                        ArrayList<String> checkedMessages = tinyDB.getListString("checkedMessages");
                        checkedMessages.add(message.getId());
                        tinyDB.putListString("checkedMessages", checkedMessages);
                        // Reload data
                        ((MessagesRecyclerViewAdapter)recyclerView.getAdapter()).reloadData();
                        // Alert showing the message
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                        builder.setMessage(message.getMessage());
                        builder.setCancelable(true);
                        // Messages whose type contains "#int#" link to an internship. The id is
                        // taken as everything after the first five characters, which assumes the
                        // type starts with that five-character tag.
                        if (message.getTypes().contains("#int#")) {
                            final String id = message.getTypes().substring(5);
                            builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Internships");
                                    query.getInBackground(id, new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object, ParseException e) {
                                            // Nothing happens when the lookup fails or the object
                                            // is null.
                                            if (e==null && object!=null) {
                                                Internship clicked = null;
                                                try {
                                                    // If a JSONException is thrown, clicked stays null
                                                    // and the detail screen still opens with the JSON of
                                                    // null.
                                                    clicked = new Internship(
                                                            object.getString("name"),
                                                            object.getString("contractLength"),
                                                            object.getString("country"),
                                                            object.getString("interviewType"),
                                                            object.getString("positions"),
                                                            object.getString("salary"),
                                                            object.getString("workLength"),
                                                            object.getString("startTime"),
                                                            object.getString("live"),
                                                            object.getString("visa"),
                                                            object.getString("ticket"),
                                                            object.getString("requirement"),
                                                            object.getString("specialRequirement"),
                                                            object.getInt("cost"),
                                                            jsonArrayToArrayList(object.getJSONArray("imageURLs")),
                                                            object.getObjectId(),
                                                            object.getString("other"),
                                                            object.getString("description"),
                                                            object.getString("lengthCategory"),
                                                            jsonArrayToArrayList(object.getJSONArray("majors")),
                                                            object.getString("employers")
                                                    );
                                                } catch (JSONException err) {
                                                    err.printStackTrace();
                                                }
                                                // This runs even when clicked is null, after a
                                                // failed parse.
                                                Intent intent = new Intent(thisActivity, InternshipDetailActivity.class);
                                                intent.putExtra("INTERNSHIP_KEY", new Gson().toJson(clicked));
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            });
                            builder.setNeutralButton("以后再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        }
                        builder.create().show();
                    }
                }));
        setTitle("私信");

        // Messages sent to everyone, or sent to this user, are combined with or. A null current
        // user would throw at getObjectId.
        ParseQuery<ParseObject> allQuery = ParseQuery.getQuery("Messages").whereEqualTo("toUserId", "all");
        ParseQuery<ParseObject> singleQuery = ParseQuery.getQuery("Messages").whereEqualTo("toUserId", ParseUser.getCurrentUser().getObjectId());
        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(allQuery);
        queries.add(singleQuery);
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Results are appended to the existing list. The adapter already holds the same
                // list, so the assignment below only makes this explicit.
                if (e==null && objects!=null) {
                    for (ParseObject obj : objects) {
                        Message message = new Message(obj.getString("content"), obj.getObjectId(),
                                obj.getString("type"));
                        messages.add(message);
                    }
                    MessagesRecyclerViewAdapter adapter = (MessagesRecyclerViewAdapter) recyclerView.getAdapter();
                    adapter.messages = messages;
                    adapter.reloadData();
                }
            }
        });
    }

    /**
     * Returns true only if both content and type are present.
     */
    private Boolean checkMessageObject(ParseObject object) {
        Boolean result = true;
        result = object.has("content") ? result : false;
        result = object.has("type") ? result : false;
        return result;
    }

    /**
     * A null array gives an empty list rather than an error.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray array) throws JSONException {
        ArrayList<String> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        }
        return result;
    }
}
