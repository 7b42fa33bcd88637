/*
 * Shows the signed-in user's favorite employers and internships and opens a detail screen when one
 * is tapped. onCreate attaches an adapter that holds the activity's own employers and internships
 * lists. It then refreshes the current user in the background and reads two favorite id arrays
 * from it. With those ids, an Employers query and an Internships query run at the same time; each
 * keeps only the objects whose id is a favorite, adds them to the shared lists and redraws. The
 * employer query then loads every Project, and toEmployerDetail later filters these by employer id
 * to pass to the detail screen.
 */
package com.example.josh.chuangxing.Personal.FavoriteList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InternshipDetail.InternshipDetailActivity;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class FavortieListActivity extends AppCompatActivity {

    RecyclerView favoriteRecyclerView;

    ArrayList<Employer> employers = new ArrayList<Employer>();
    ArrayList<Internship> internships = new ArrayList<Internship>();
    /**
     * Filled with every Project returned, not only those of favorited employers; toEmployerDetail
     * selects by employer id when a row is tapped.
     */
    ArrayList<Project> projects = new ArrayList<Project>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favortie_list);
        setTitle("收藏");

        favoriteRecyclerView = findViewById(R.id.favorite_list_recycler_view);

        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives these same list objects, so items added later in the query
        // callbacks appear once reloadData is called.
        favoriteRecyclerView.setAdapter(new FavoriteListAdapter(new FavoriteListAdapter.FavoriteListRecyclerViewClickListener() {
            @Override
            public void favoriteClicked(Employer employer) {
                toEmployerDetail(employer);
            }

            @Override
            public void favoriteClicked(Internship internship) {
                toInternshipDetail(internship);
            }
        }, employers, internships));

        // Refreshes the user from the server before reading favorites; if the fetch fails, nothing
        // is queried and the list stays empty.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    final ParseUser user = (ParseUser) object;
                    try {
                        // Either field may yield null; the helper then returns an empty list, so
                        // no object of that kind is kept.
                        final ArrayList<String> employerIdList = jsonArrayToArrayList(user.getJSONArray("favorites"));
                        final ArrayList<String> internshipIdList = jsonArrayToArrayList(user.getJSONArray("internshipFavorite"));

                        // Fetches all employers and filters them on the client, so results keep
                        // the query's order, not the favorites order. Example: favorites [b, a]
                        // and results a, b, c give employers a, b.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employers");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                if (e == null) {
                                    for (ParseObject object : parseObjects) {
                                        // An id listed twice in favorites still adds the employer
                                        // only once, since each returned object is tested once.
                                        if (employerIdList.contains(object.getObjectId())) {
                                            try {
                                                // A JSON error in imageURLs skips only this
                                                // employer, and the loop goes on with the rest.
                                                Employer employer = new Employer(object.getString("name"), object.getString("description"), jsonArrayToArrayList(object.getJSONArray("imageURLs")), object.getObjectId(), object.getString("country"), object.getBoolean("promoted"), object.getBoolean("full"), new ArrayList<>(), object.getString("interviewType"), object.getString("contractLength"), object.getString("ticket"), object.getString("vacation"), object.getString("startTime"), object.getString("visa"));
                                                employers.add(employer);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                    // get project data for employer details
                                    ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Projects");
                                    // The employer list is redrawn after projects arrive, or at
                                    // once if the project query fails.
                                    query2.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> parseObjects, ParseException e) {
                                            if (e == null) {
                                                for (ParseObject object : parseObjects) {
                                                    Project project;
                                                    project = new Project(object.getString("type"), object.getInt("englishLevel"), object.getString("description"), object.getInt("salary"), object.getString("specialRequirement"), object.getString("position"), object.getInt("availablePositions"), object.getInt("cost"), object.getString("otherIncome"), object.getString("expectedIncome"), object.getString("employerID"), object.getString("other"),
                                                            object.getString("requirement"), object.getObjectId());
                                                    projects.add(project);
                                                }
                                                // load data
                                                FavoriteListAdapter adapter = (FavoriteListAdapter) favoriteRecyclerView.getAdapter();
                                                adapter.employers = employers;
                                                adapter.reloadData();
                                            } else {
                                                ((FavoriteListAdapter) favoriteRecyclerView.getAdapter()).reloadData();
                                            }
                                        }
                                    });
                                    // end of get project data
                                }
                            }
                        });
                        // Runs alongside the employer query with no ordering between them, so
                        // whichever callback finishes second redraws with both kinds present.
                        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Internships");
                        query2.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> parseObjects, ParseException e) {
                                if (e == null) {
                                    for (ParseObject object : parseObjects) {
                                        if (internshipIdList.contains(object.getObjectId())) {
                                            Internship internship = null;
                                            try {
                                                internship = new Internship(object.getString("name"), object.getString("contractLength"), object.getString("country"), object.getString("interviewType"), object.getString("positions"), object.getString("salary"), object.getString("workLength"),
                                                        object.getString("startTime"), object.getString("live"), object.getString("visa"), object.getString("ticket"), object.getString("requirement"), object.getString("specialRequirement"), object.getInt("cost"), jsonArrayToArrayList(object.getJSONArray("imageURLs")),
                                                        object.getObjectId(), object.getString("other"), object.getString("description"), object.getString("lengthCategory"), jsonArrayToArrayList(object.getJSONArray("majors")), object.getString("employers"));
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            internships.add(internship);
                                        }
                                    }
                                    // load data
                                    FavoriteListAdapter adapter = (FavoriteListAdapter) favoriteRecyclerView.getAdapter();
                                    // Redraws as soon as internships are added, independent of the
                                    // employer and project queries; if the internship query fails,
                                    // no internships are added and no redraw happens here.
                                    adapter.internships = internships;
                                    adapter.reloadData();
                                }
                            }
                        });

                    } catch (JSONException e1) {
                        // Reached when reading either favorite array fails; neither query has been
                        // started yet, so the list stays empty.
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies each element as a string into a new list; a null array gives an empty list instead of
     * throwing, so callers get an empty list for a missing field.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        }
        return list;
    }

    /**
     * Passes the employer and its projects to the detail screen as JSON strings in the intent, so
     * the detail screen rebuilds its own objects.
     */
    private void toEmployerDetail(Employer employer) {
        Intent intent =  new Intent(this, EmployerDetailActivity.class);
        Gson gson = new Gson();
        intent.putExtra("EMPLOYER_KEY", gson.toJson(employer));
        ArrayList<Project> un_projects = new ArrayList<>();
        // Example: if the projects have employerIDs a, b and a, and the employer id is a, two
        // projects are sent; if projects have not loaded yet, an empty list is sent.
        for (Project project: projects) {
            // Compares against employer.getId(); a project with no employerID matches none.
            if(employer.getId().equals(project.getEmployerID()))
                un_projects.add(project);
        }
        // The TypeToken keeps the ArrayList<Project> element type for Gson, which type erasure
        // would otherwise drop.
        intent.putExtra("PROJECTS_KEY", gson.toJson(un_projects, new TypeToken<ArrayList<Project>>(){}.getType()));
        startActivity(intent);
    }

    /**
     * Internships need no extra data, so only the item itself is serialized.
     */
    private void toInternshipDetail(Internship internship) {
        Intent intent =  new Intent(this, InternshipDetailActivity.class);
        Gson gson = new Gson();
        intent.putExtra("INTERNSHIP_KEY", gson.toJson(internship));
        startActivity(intent);
    }
}
