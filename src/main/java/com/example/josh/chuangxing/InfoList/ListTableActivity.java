/*
 * Lists the Info records of one type, chosen by the TYPE_KEY intent extra, and opens a tapped
 * record's link in the web view screen. It queries the Infos class on Parse in the background and
 * turns each complete record into an Info added to the infos list. It then tells the adapter to
 * redraw. Because the adapter holds that same list, the new records show up without handing it a
 * new list.
 */
package com.example.josh.chuangxing.InfoList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.example.josh.chuangxing.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListTableActivity extends AppCompatActivity{

    RecyclerView listRecyclerView;
    String infoType = "";
    ArrayList<Info> infos = new ArrayList<Info>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_table);
        infoType = getIntent().getStringExtra("TYPE_KEY");
        // The extra must be present, since equals is called on it. Each of the four known keys
        // sets a fixed screen title, and any other key keeps the default title.
        if (infoType.equals("guobiegaikuang")){
            setTitle("出境攻略");
        }else if (infoType.equals("jingwaihuaxu")){
            setTitle("海外记事");
        }else if (infoType.equals("waiyujiqiao")){
            setTitle("外语技巧");
        }else if (infoType.equals("guanyuwomen")){
            setTitle("常见问题");
        }


        ParseQuery<ParseObject> query = ParseQuery.getQuery("Infos");
        query.whereEqualTo("type", infoType);
        // The callback reads the adapter from listRecyclerView, which is set up after the query
        // starts. That setup must stay in onCreate so the adapter exists when the results arrive.
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    for (ParseObject o: scoreList) {
                        // Records missing a field are skipped. A record whose content cannot be
                        // read as strings is logged and skipped, so it does not stop the rest.
                        if (checkInfoObject(o)) {
                            try {
                                Info newInfo = new Info(o.getString("coverURL"), jsonArrayToArrayList(o.getJSONArray("content")), o.getString("title"));
                                infos.add(newInfo);
                            }catch (JSONException e2){e2.printStackTrace();}
                        }
                    }
                    ListRecyclerViewAdapter a = (ListRecyclerViewAdapter) listRecyclerView.getAdapter();
                    Log.d("RELOAD", "we are reloading this shit");
                    a.reloadData();
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });

        listRecyclerView = findViewById(R.id.list_recyclerview);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        listRecyclerView.setAdapter(new ListRecyclerViewAdapter(infoType, infos, new ListRecyclerViewAdapter.ListRecyclerViewClickListener() {
            @Override
            public void infoClicked(Info info) {
                showInfoDetail(info);
            }
        }));

    }

    /**
     * All four fields must be present; type is checked even though the query already filtered on
     * it.
     */
    private Boolean checkInfoObject(ParseObject obj) {
        Boolean answer = true;
        if (!obj.has("coverURL")) {answer = false;}
        if (!obj.has("content")) {answer = false;}
        if (!obj.has("title")) {answer = false;}
        if (!obj.has("type")) {answer = false;}
        return answer;
    }

    private void showInfoDetail(Info info) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Content entry 1 is used as the page address, so each listed Info needs at least two
        // content entries.
        intent.putExtra("URL_KEY", info.getContent().get(1));
        startActivity(intent);
    }

    /**
     * A missing array gives an empty list; otherwise each element is read with getString, in
     * order.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray content) throws JSONException{
        ArrayList<String> toReturn = new ArrayList<String>();
        if (content != null) {
            for (int i=0;i<content.length();i++){
                toReturn.add(content.getString(i));
            }
        }
        return toReturn;
    }

}
