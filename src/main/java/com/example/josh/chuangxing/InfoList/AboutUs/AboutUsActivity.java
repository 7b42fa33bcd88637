/*
 * Loads the Parse "Infos" rows of type guanyuwomen in the background and turns each complete row
 * into a group holding that one Info. The adapter is attached at once with the empty groups list
 * and told to reload after the query callback fills it, so the screen starts empty. Rows missing a
 * field, or whose content cannot be read, are skipped one by one without failing the others.
 */
package com.example.josh.chuangxing.InfoList.AboutUs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.example.josh.chuangxing.InfoList.Info;
import com.example.josh.chuangxing.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the "guanyuwomen" Infos, one expandable group per Info titled by it; a group expands to
 * the Info's text and image entries.
 */
public class AboutUsActivity extends AppCompatActivity {

    RecyclerView aboutUsRecyclerView;
    /**
     * Filled only by the query callback; the adapter is handed this list before it has any
     * entries.
     */
    ArrayList<AboutUsObj> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("关于我们");

        aboutUsRecyclerView = findViewById(R.id.about_us_recyclerview);
        aboutUsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        aboutUsRecyclerView.setAdapter(new AboutUsAdapter(groups));

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Infos");
        query.whereEqualTo("type", "guanyuwomen");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (ParseObject o : objects) {
                        // Only rows holding all four fields are used. For example, a row without
                        // coverURL is dropped with no message.
                        if (checkInfoObject(o)) {
                            try {
                                Info info = new Info(o.getString("coverURL"), jsonArrayToArrayList(o.getJSONArray("content")), o.getString("title"));
                                List<Info> items = new ArrayList<>();
                                items.add(info);
                                groups.add(new AboutUsObj(info.getTitle(), items));
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    ((AboutUsAdapter) aboutUsRecyclerView.getAdapter()).reloadData();
                } else {
                    // A query error leaves groups empty and is only logged, so the screen stays
                    // blank.
                    Log.d("aboutUs", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * type is also required, even though the query already filters on it.
     */
    private Boolean checkInfoObject(ParseObject obj) {
        Boolean answer = true;
        if (!obj.has("coverURL")) {answer = false;}
        if (!obj.has("content")) {answer = false;}
        if (!obj.has("title")) {answer = false;}
        if (!obj.has("type")) {answer = false;}
        return answer;
    }

    private ArrayList<String> jsonArrayToArrayList(JSONArray content) throws JSONException {
        ArrayList<String> toReturn = new ArrayList<String>();
        // A null array gives an empty content list.
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                // getString throws JSONException for an element it cannot return, and the caller
                // then drops that whole row.
                toReturn.add(content.getString(i));
            }
        }
        return toReturn;
    }
}
