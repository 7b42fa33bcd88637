/*
 * Hosts the app's four bottom tabs and keeps their badges current. onCreate configures the update
 * check, stores the JPush registration id on the Parse user, builds the navigation from the menu
 * and loads MainFragment. Tab taps swap fragments into fragment_container, except that the
 * personal tab sends anonymous users to LoginActivity. reloadNotification runs from both onCreate
 * and onResume. It reads locally stored checked ids and runs Parse queries in the background, then
 * badges tab 1 for employers and tab 3 for messages and application stage; the two tab-3 callbacks
 * share the flag fields, so either may finish last.
 */
package com.example.josh.chuangxing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.example.josh.chuangxing.EmployerList.JobsFragment;
import com.example.josh.chuangxing.Fragments.MainFragment;
import com.example.josh.chuangxing.InternshipList.InternshipFragment;
import com.example.josh.chuangxing.Login.LoginActivity;
import com.example.josh.chuangxing.Personal.PersonalFragment;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;

public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener, JobsFragment.OnFragmentInteractionListener, InternshipFragment.OnFragmentInteractionListener, PersonalFragment.OnFragmentInteractionListener {
    /**
     * Lets the anonymous listener classes below use the activity as a Context without writing
     * MainActivity.this.
     */
    MainActivity thisActivity = this;
    /**
     * Position of the tab whose fragment the tab listener last loaded. It starts at -1, so the
     * first tap on any tab, tab 0 included, loads a fresh fragment.
     */
    int oldIndex = -1;
    AHBottomNavigation navigation;
    // The Personal tab's notification shows while either holds; each query sets its own.
    boolean hasUnreadMessages = false;
    boolean hasNewApplicationStage = false;
    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }
    @Override
    public void onResume() {
        // Runs before super.onResume so the badges are recomputed each time the activity comes
        // back to the foreground; navigation is already set by onCreate at this point.
        reloadNotification();
        super.onResume();
    }
    private SharedPreferences sp;
    /**
     * Each query reports back later in its callback, so this method returns before any badge
     * changes.
     */
    public void reloadNotification() {
        // 进入app,将选项的状态复原
        TinyDB db = new TinyDB(thisActivity);
        // Ids already seen, read once here; the callbacks below compare query results against
        // these local lists.
        ArrayList<String> checkedEmployers = db.getListString("checkedEmployers");
        ArrayList<String> checkedMessages = db.getListString("checkedMessages");
        String lastApplicationStage = db.getString("lastApplicationStage");

        // Missing keys get an empty list, or "-1" for the stage, stored for later reads; the
        // locals keep what was read above.
        if (checkedEmployers == null) {
            db.putListString("checkedEmployers",new ArrayList<String>());
        }
        if (checkedMessages == null) {
            db.putListString("checkedMessages",new ArrayList<String>());
        }
        if (lastApplicationStage == null) {
            db.putString("lastApplicationStage","-1");
        }


        // 执行查询，并判断该显示什么
        //判断是否显示jobs notification
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employers");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On a query error the badge is left as it was.
                if (e == null && objects != null) {
                    Boolean allDone = true;
                    for (ParseObject object: objects) {
                        if (!checkedEmployers.contains(object.getObjectId()) && object.getBoolean("full") == false) {
                            allDone = false;
                        }
                    }
                    if (allDone == false) {
                        // A single space shows a badge with no visible text; the empty string in
                        // the else branch clears it.
                        navigation.setNotification(" ", 1);
                    } else {
                        navigation.setNotification("", 1);
                    }
                }
            }
        });

        //判断是否显示个人中心 notification
        if (ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            ParseQuery<ParseObject> messageQuery = ParseQuery.getQuery("Messages");
            messageQuery.whereEqualTo("toUserId", "all");
            ParseQuery<ParseObject> messageQuery2 = ParseQuery.getQuery("Messages");
            messageQuery2.whereEqualTo("toUserId", ParseUser.getCurrentUser().getObjectId());
            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
            queries.add(messageQuery);
            queries.add(messageQuery2);

            // Matches messages addressed either to everyone ("all") or to this user's object id.
            ParseQuery mainQuery = ParseQuery.or(queries);

            mainQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null && objects != null) {
                        Boolean allDone = true;
                        for (ParseObject object : objects) {
                            if (!checkedMessages.contains(object.getObjectId())) {
                                allDone = false;
                            }
                        }
                        // Any returned message whose id is not in checkedMessages counts as
                        // unread.
                        hasUnreadMessages = allDone == false;
                        // Both flags are combined here and in the applications callback, so the
                        // two can finish in either order and whichever runs last sets the final
                        // badge.
                        navigation.setNotification(hasUnreadMessages || hasNewApplicationStage ? " " : "", 3);
                    }
                }
            });
        }

        if (ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            ParseQuery<ParseObject> appQuery = ParseQuery.getQuery("Applications");
            // Limits the query to the current user's valid applications; only the first returned
            // row decides the stage.
            appQuery.whereEqualTo("isValid", true);
            appQuery.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
            appQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // With no valid application, hasNewApplicationStage keeps its earlier value
                    // and the badge is not touched.
                    if (e == null && objects != null && objects.size() != 0) {
                        String stage = objects.get(0).getString("applicationStage");
                        // Any stage different from the stored value, including the "-1" default,
                        // counts as new.
                        hasNewApplicationStage = !stage.equals(lastApplicationStage);
                        navigation.setNotification(hasUnreadMessages || hasNewApplicationStage ? " " : "", 3);

                    }

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("gagagaga", "aaa");

        // 如果发现新版本可以更新
        UpdateConfig.getConfig().setUrl(getString(R.string.update_url))
                .setUpdateParser(new UpdateParser() {
                    @Override
                    public Update parse(String response) throws Exception {
                        Log.d("bababa", response);
                        JSONObject ob = new JSONObject(response.toString());
                        Update update = new Update();
                        update.setUpdateUrl(ob.optString("apk"));
                        update.setVersionCode(ob.optInt("version"));
                        update.setVersionName(ob.optString("name"));
                        update.setUpdateContent(ob.optString("info"));
                        update.setForced(true);
                        update.setIgnore(ob.optBoolean("ignore_able", false));
                        return update;
                    }
                });
        // Starts the check using the URL and parser configured above.
        UpdateBuilder.create().check();



        JPushInterface.getRegistrationID(this);
        // Writes the device's JPush registration id onto the current Parse user. The save runs in
        // the background and its result is not checked.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().put("JPUSHRegistrationId", JPushInterface.getRegistrationID(this));
            ParseUser.getCurrentUser().saveInBackground();
        }

        mTextMessage = findViewById(R.id.message);
        navigation = findViewById(R.id.bottom_navigation_view);

        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.navigation);
        // One color entry per menu item; the four entries match the four tab positions handled in
        // the listener below.
        navigationAdapter.setupWithBottomNavigation(navigation, new int[] {0, 0, 0, 0});

        navigation.setAccentColor(Color.parseColor("#35B2FB"));
        navigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tapping the tab that is already loaded skips the switch, returns false and
                // creates no new fragment.
                if (position != oldIndex) {
                    switch (position) {
                        case 0:
                            MainFragment mainFragment = new MainFragment();
                            oldIndex = 0;
                            return loadFragment(mainFragment);
                        case 1:
                            JobsFragment jobFragment = new JobsFragment();
                            oldIndex = 1;
                            return loadFragment(jobFragment);
                        case 2:
                            InternshipFragment internFragment = new InternshipFragment();
                            oldIndex = 2;
                            return loadFragment(internFragment);
                        // Anonymous users are sent to LoginActivity. oldIndex stays unchanged, so
                        // a later tap on this tab runs the check again.
                        case 3:
                            ParseUser user = ParseUser.getCurrentUser();
                            if (ParseAnonymousUtils.isLinked(user)) {
                                Intent loginIntent = new Intent(thisActivity, LoginActivity.class);
                                startActivity(loginIntent);
                                return false;
                            } else {
                                PersonalFragment personalFragment = new PersonalFragment();
                                oldIndex = 3;
                                return loadFragment(personalFragment);
                            }
                    }
                }
                return false;
            }
        });
        loadFragment(new MainFragment());
        reloadNotification();
    }

    /**
     * Replaces whatever is in fragment_container with the given fragment; commit schedules the
     * transaction rather than running it at once. It returns false only for null.
     */
    private boolean loadFragment(Fragment fragment) {

        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }
    private TextView mTextMessage;

    /**
     * Maps menu item ids to fragments with the same login gate as tab 3 above, but without the
     * oldIndex check, so every selection creates a new fragment.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        Fragment fragment = null;

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragment = new MainFragment();
                    return loadFragment(fragment);

                case R.id.navigation_internships:
                    fragment = new InternshipFragment();
                    return loadFragment(fragment);
                case R.id.navigation_jobs:
                    fragment = new JobsFragment();
                    return loadFragment(fragment);
                case R.id.navigation_personal:
                    ParseUser user = ParseUser.getCurrentUser();
                    if (ParseAnonymousUtils.isLinked(user)) {
                        Intent loginIntent = new Intent(thisActivity, LoginActivity.class);
                        startActivity(loginIntent);
                        return false;
                    } else {
                        fragment = new PersonalFragment();
                        return loadFragment(fragment);
                    }


            }
            return false;
        }
    };

}
