/*
 * Loads employers and their projects from Parse, shows the employers in a RecyclerView and narrows
 * the list with three rows of filter buttons for country, position type and full status.
 * onCreateView starts an employer query whose callback keeps only complete records, builds the
 * filter buttons and then starts a second query for projects. The project results fill each
 * employer's position types and are used later when one employer is opened. A filter button click
 * stores the value from its tag and calls refreshTableAfterFilter, which recolours every button
 * and rebuilds the shown list from totalEmployers. Opening an employer sends it and its projects
 * as JSON to EmployerDetailActivity and records its id in TinyDB.
 */
package com.example.josh.chuangxing.EmployerList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link JobsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link JobsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JobsFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two must stay the same.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The employers currently shown. The adapter gets this list when it is built, and
     * refreshTableAfterFilter later replaces it with a new filtered list and hands that to the
     * adapter.
     */
    ArrayList<Employer> employers = new ArrayList<>();

    /**
     * Every valid employer from the last query. Each filter pass starts again from this list, so
     * an earlier narrowing never hides employers from a later one.
     */
    ArrayList<Employer> totalEmployers = new ArrayList<>();

    /**
     * Every valid project from the second query. It is used to work out each employer's position
     * types and to choose the projects sent to the detail screen.
     */
    ArrayList<Project> projects = new ArrayList<>();

    /**
     * Each filter holds the chosen value without its tag prefix, and 全部 means that filter does not
     * narrow the list. These fields belong to the fragment, so a view built again keeps the last
     * choices.
     */
    String countryFilter = "全部";
    String typeFilter = "全部";
    String statusFilter = "全部";

    /**
     * Filled inside the query callback, and each child is a Button with a String tag.
     * refreshTableAfterFilter casts every child on that basis.
     */
    LinearLayout countryScrollView;
    LinearLayout typeScrollView;
    LinearLayout statusScrollView;

    RecyclerView jobs_list_recyclerview;

    private OnFragmentInteractionListener mListener;

    public JobsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JobsFragment.
     */
    public static JobsFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle, so onCreate can read them again after the
        // system rebuilds the fragment.
        JobsFragment fragment = new JobsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * onCreateView must already have set the RecyclerView and its adapter, and the host must be a
     * MainActivity, or these casts fail. Reloading here updates the list each time the fragment
     * comes back, for example after the detail screen closes.
     */
    @Override
    public void onResume() {
        ((EmployersListViewAdapter)this.jobs_list_recyclerview.getAdapter()).reloadData();
        ((MainActivity)getActivity()).reloadNotification();
        Log.d("resumecheck","i'mfuckingback");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View thisView = inflater.inflate(R.layout.fragment_jobs, container, false);

        // Stored in a field because the query callbacks, onResume and refreshTableAfterFilter all
        // reach the adapter through it.
        jobs_list_recyclerview = thisView.findViewById(R.id.jobs_list_recyclerview);

        jobs_list_recyclerview.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // The adapter starts with the employers list, which is empty until the query returns. A
        // tapped row calls back into showEmployerDetail.
        EmployersListViewAdapter adapter = new EmployersListViewAdapter(employers, new EmployersListViewAdapter.EmployerRecyclerViewClickListner() {
            @Override
            public void employerClicked(Employer employer) {
                showEmployerDetail(employer);
            }
        });

        jobs_list_recyclerview.setAdapter(adapter);

        countryScrollView = thisView.findViewById(R.id.employers_list_country_scroll_layout);

        typeScrollView = thisView.findViewById(R.id.employers_list_type_scroll_layout);

        statusScrollView = thisView.findViewById(R.id.employers_list_status_scroll_layout);

        // A view made again by the same fragment loads the lists afresh.
        employers.clear();
        projects.clear();
        // Asks Parse for every Employers row, highest priority first. findInBackground returns at
        // once, and the rest of the setup happens in the callback.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Employers");
        query.addDescendingOrder("priority");
        // Kept so the anonymous callbacks can register the fragment itself as the click listener
        // for the filter buttons.
        final JobsFragment thisFragment = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> employerList, ParseException e) {
                // A null exception means success. On failure the message is only logged, so the
                // lists stay empty and no filter buttons are built.
                if (e == null) {

                    for (ParseObject employerObject : employerList)
                    {
                        // Rows missing any required field are skipped, so the getters below always
                        // find their keys.
                        Boolean isValid = checkEmployerObject(employerObject);
                        if (isValid)
                        {
                            Employer employer = null;
                            try {
                                // jsonArrayToArrayList can throw JSONException on a bad imageURLs
                                // entry. The catch below then skips only this employer and the
                                // loop goes on.
                                employer = new Employer(employerObject.getString("name"),
                                        employerObject.getString("description"),
                                        jsonArrayToArrayList(employerObject.getJSONArray("imageURLs")),
                                        employerObject.getObjectId(),
                                        employerObject.getString("country"),
                                        employerObject.getBoolean("promoted"),
                                        employerObject.getBoolean("full"),
                                        new ArrayList<String>(),
                                        employerObject.getString("interviewType"),
                                        employerObject.getString("contractLength"),
                                        employerObject.getString("ticket"),
                                        employerObject.getString("vacation"),
                                        employerObject.getString("startTime"),
                                        employerObject.getString("visa"));

                                Log.d("nullTest",String.valueOf(employer));
                                employers.add(employer);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }

                    // Both fields now point to the same list. The first refreshTableAfterFilter
                    // call gives employers a fresh list, and from then on totalEmployers alone
                    // keeps the full set.
                    totalEmployers = employers;
                    // Collects each country once, in the order it first appears, which follows the
                    // priority order. For example, countries A, B, A give the buttons A then B.
                    ArrayList<String> countries = new ArrayList<>();

                    for (Employer employer: employers)
                    {
                        if (!countries.contains(employer.getCountry()))
                        {
                            countries.add(employer.getCountry());
                        }
                    }




                    // getContext() is null once the fragment is detached. Then no buttons are made
                    // and the project query never starts, though the employer list is still
                    // filled.
                    if (getContext() != null)
                    {
                        // The leading country button has the tag "cou全部", so it matches the
                        // default countryFilter and clears the country filter when tapped.
                        Button countryButton = new Button(getContext());
                        countryButton.setText("    全部    ");
                        countryButton.setTag("cou" + "全部");
                        countryButton.setOnClickListener(thisFragment);
                        // One params object, wrap width by full height and centred, is given to
                        // every filter button in all three rows.
                        LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        lparm.gravity = Gravity.CENTER;
                        countryButton.setLayoutParams(lparm);
                        countryButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        countryButton.setGravity(Gravity.CENTER);
                        countryButton.setTextSize(12);
                        countryButton.setPadding(0,0,0,0);

                        countryScrollView.addView(countryButton);

                        for (String c : countries)
                        {
                            Button button = new Button(getContext());
                            button.setText(c);
                            button.setTag("cou" + c);
                            button.setOnClickListener(thisFragment);
                            button.setGravity(Gravity.CENTER);
                            button.setTextSize(12);
                            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            button.setPadding(0,0,0,0);

                            button.setLayoutParams(lparm);

                            countryScrollView.addView(button);
                        }


                        // The type choices are fixed, not read from the data. Their names must
                        // equal the type strings of projects for the type filter to match
                        // anything.
                        ArrayList<String> allTypes = new ArrayList<String>(Arrays.asList(
                                "全部",
                                "酒店",
                                "销售",
                                "机场",
                                "旅行社",
                                "厨师",
                                "乐园",
                                "医疗",
                                "其他"
                        ));

                        for (String t : allTypes)
                        {
                            Button button = new Button(getContext());
                            button.setText(t);
                            button.setTag("typ" + t);
                            button.setGravity(Gravity.CENTER);
                            button.setTextSize(12);
                            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            button.setPadding(0,0,0,0);

                            button.setLayoutParams(lparm);
                            button.setOnClickListener(thisFragment);

                            typeScrollView.addView(button);
                        }

                        // 全部 shows every employer, while the other two choose by each employer's
                        // full flag in refreshTableAfterFilter.
                        ArrayList<String> allStatuses = new ArrayList<String>(Arrays.asList(
                                "全部",
                                "未报满",
                                "已报满"
                        ));

                        for (String s: allStatuses)
                        {
                            Button button = new Button(getContext());
                            button.setText(s);
                            button.setTag("sta" + s);
                            button.setGravity(Gravity.CENTER);
                            button.setTextSize(12);
                            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            button.setPadding(0,0,0,0);

                            button.setLayoutParams(lparm);
                            button.setOnClickListener(thisFragment);

                            statusScrollView.addView(button);
                        }

                        // Applies the current filter values to the freshly loaded list and
                        // highlights the matching buttons. A rebuilt view therefore opens with the
                        // earlier choices still in force.
                        refreshTableAfterFilter();

                        ((EmployersListViewAdapter)jobs_list_recyclerview.getAdapter()).reloadData();

                        // The project query starts only after the employers are in totalEmployers,
                        // because its callback fills in their position types.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Projects");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> projectList, ParseException e) {
                                if (e == null) {
                                    for (ParseObject projectObject : projectList)
                                    {
                                        // Incomplete project rows are dropped just as employer
                                        // rows are.
                                        Boolean isValid = checkProjectObject(projectObject);
                                        if (isValid)
                                        {
                                            // Its employerID string is later compared with
                                            // Employer.getId() to link projects to their employer.
                                            Project project = new Project(
                                                    projectObject.getString("type"),
                                                    projectObject.getInt("englishLevel"),
                                                    projectObject.getString("description"),
                                                    projectObject.getInt("salary"),
                                                    projectObject.getString("specialRequirement"),
                                                    projectObject.getString("position"),
                                                    projectObject.getInt("availablePositions"),
                                                    projectObject.getInt("cost"),
                                                    projectObject.getString("otherIncome"),
                                                    projectObject.getString("expectedIncome"),
                                                    projectObject.getString("employerID"),
                                                    projectObject.getString("other"),
                                                    projectObject.getString("requirement"),
                                                    projectObject.getObjectId()
                                            );
                                            projects.add(project);



                                        }
                                    }

                                    // Each employer gets the set of project types whose employerID
                                    // equals its object id, with duplicates dropped. For example,
                                    // projects of types 酒店, 酒店 and 厨师 give [酒店, 厨师]. All
                                    // employers get theirs, not only those a filter shows now.
                                    // Nothing refreshes the list after this loop, so the new types
                                    // take effect at the next filter click.
                                    for (Employer employer: totalEmployers)
                                    {
                                        ArrayList<String> positionTypes = new ArrayList<>();
                                        for (Project project : projects)
                                        {
                                            if (project.getEmployerID().equals(employer.getId()))
                                            {
                                                if (!positionTypes.contains(project.getType()))
                                                {
                                                    positionTypes.add(project.getType());
                                                }
                                            }
                                        }
                                        employer.setPositionTypes(positionTypes);
                                    }
                                }
                            }
                        });

                    }
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
        return thisView;
    }

    /**
     * Returns true only if all 13 project fields are present. Every check runs, with no early
     * return, and has only tests that a key exists, not the type of its value.
     */
    private Boolean checkProjectObject(ParseObject projectObject)
    {
        Boolean isValid = true;
        if (!projectObject.has("type"))
        {
            isValid = false;
        }
        if (!projectObject.has("englishLevel"))
        {
            isValid = false;
        }
        if (!projectObject.has("description"))
        {
            isValid = false;
        }
        if (!projectObject.has("salary"))
        {
            isValid = false;
        }
        if (!projectObject.has("specialRequirement"))
        {
            isValid = false;
        }
        if (!projectObject.has("position"))
        {
            isValid = false;
        }
        if (!projectObject.has("availablePositions"))
        {
            isValid = false;
        }
        if (!projectObject.has("cost"))
        {
            isValid = false;
        }
        if (!projectObject.has("otherIncome"))
        {
            isValid = false;
        }
        if (!projectObject.has("expectedIncome"))
        {
            isValid = false;
        }
        if (!projectObject.has("employerID"))
        {
            isValid = false;
        }
        if (!projectObject.has("other"))
        {
            isValid = false;
        }
        if (!projectObject.has("requirement"))
        {
            isValid = false;
        }

        return isValid;

    }

    /**
     * Returns true only if all 12 employer fields read in the query callback are present. A row
     * missing only visa, for example, gives false and is skipped.
     */
    private Boolean checkEmployerObject(ParseObject employerObject)
    {
        Boolean isValid = true;
        if (!employerObject.has("name"))
        {
            isValid = false;
        }

        if (!employerObject.has("description"))
        {
            isValid = false;
        }
        if (!employerObject.has("imageURLs"))
        {
            isValid = false;
        }
        if (!employerObject.has("country"))
        {
            isValid = false;
        }
        if (!employerObject.has("promoted"))
        {
            isValid = false;
        }
        if (!employerObject.has("full"))
        {
            isValid = false;
        }
        if (!employerObject.has("interviewType"))
        {
            isValid = false;
        }
        if (!employerObject.has("contractLength"))
        {
            isValid = false;
        }
        if (!employerObject.has("ticket"))
        {
            isValid = false;
        }
        if (!employerObject.has("vacation"))
        {
            isValid = false;
        }
        if (!employerObject.has("startTime"))
        {
            isValid = false;
        }
        if (!employerObject.has("visa"))
        {
            isValid = false;
        }

        return isValid;
    }

    /**
     * For example, the tag "typ酒店" gives typeFilter = 酒店, while the other two filters keep their
     * values. The list is then rebuilt with all three filters.
     */
    private void filterButtonClicked(Button button)
    {
        // The tag prefixes "cou", "typ" and "sta" pick which filter is changed, and substring(3)
        // removes the prefix.
        if (((String)button.getTag()).startsWith("cou"))
        {
            countryFilter = ((String) button.getTag()).substring(3);
        }

        if (((String)button.getTag()).startsWith("typ"))
        {
            typeFilter = ((String) button.getTag()).substring(3);
        }

        if (((String)button.getTag()).startsWith("sta"))
        {
            statusFilter = ((String) button.getTag()).substring(3);
        }

        refreshTableAfterFilter();
    }

    /**
     * First recolours all three button rows so only the chosen one in each row is blue, then
     * rebuilds the shown list from totalEmployers and gives it to the adapter.
     */
    private void refreshTableAfterFilter()
    {
        for (int i=0; i<countryScrollView.getChildCount(); i++)
        {
            Button button = (Button) countryScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            // Tags carry a three-letter prefix before the value, so only the selected value's
            // button is highlighted.
            if (((String)button.getTag()).equals("cou" + countryFilter))
            {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            }
            else
            {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }

        for (int i=0; i<typeScrollView.getChildCount(); i++)
        {
            Button button = (Button) typeScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            if (((String)button.getTag()).equals("typ" + typeFilter))
            {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            }
            else
            {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }

        for (int i=0; i<statusScrollView.getChildCount(); i++)
        {
            Button button = (Button) statusScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            if (((String)button.getTag()).equals("sta" + statusFilter))
            {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            }
            else
            {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }

        // Starts with a copy rather than totalEmployers itself, so the later narrowing steps never
        // change the full list.
        employers = new ArrayList<>();
        for (Employer employer: totalEmployers)
        {
            employers.add(employer);
        }

        // Filters from totalEmployers, and the type and status steps then narrow that result. For
        // example, 5 employers, 3 in the chosen country and 2 of those with a 酒店 project leave 2
        // rows.
        if (!countryFilter.contains("全部"))
        {
            ArrayList<Employer> tempEmployers = new ArrayList<>();
            for (Employer employer: totalEmployers)
            {
                if (employer.getCountry().equals(countryFilter))
                {
                    tempEmployers.add(employer);
                }
            }

            employers = tempEmployers;
        }

        // Uses the positionTypes set in the project callback, so this filter depends on the
        // project query having finished.
        if (!typeFilter.equals("全部"))
        {
            ArrayList<Employer> tempEmployers = new ArrayList<>();
            for (Employer employer: employers)
            {
                if (employer.getPositionTypes().contains(typeFilter))
                {
                    tempEmployers.add(employer);
                }
            }

            employers = tempEmployers;
        }

        // Keeps only employers whose full flag matches the choice.
        if (!statusFilter.equals("全部"))
        {
            // 已报满 keeps employers with getFull() true. 未报满 leaves isFull false and keeps those
            // with getFull() false.
            Boolean isFull = false;
            if (statusFilter.equals("已报满"))
            {
                isFull = true;
            }
            else if (statusFilter.equals("未报满"))
            {
                isFull = false;
            }

            ArrayList<Employer> tempEmployers = new ArrayList<>();
            for (Employer employer: employers)
            {
                if (employer.getFull() == isFull)
                {
                    tempEmployers.add(employer);
                }
            }

            employers = tempEmployers;
        }

        ((EmployersListViewAdapter)jobs_list_recyclerview.getAdapter()).employers = employers;
        ((EmployersListViewAdapter)jobs_list_recyclerview.getAdapter()).reloadData();
    }

    /**
     * Turns a JSON array into a list of strings in the same order. A null array gives an empty
     * list, and an element getString cannot read throws JSONException to the caller.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray jArray) throws JSONException {
        ArrayList<String> outputArray = new ArrayList<String>();

        if (jArray != null)
        {
            for (int i = 0; i < jArray.length(); i++)
            {
                outputArray.add( jArray.getString(i) );
            }
        }

        return outputArray;
    }

    /**
     * Sends the employer as Gson JSON under EMPLOYER_KEY, and its projects under PROJECTS_KEY, to
     * EmployerDetailActivity.
     */
    private void showEmployerDetail(Employer employer)
    {
        Intent intent = new Intent(getActivity(), EmployerDetailActivity.class);

        Gson gson = new Gson();
        String jsonEmployer = gson.toJson(employer);
        intent.putExtra("EMPLOYER_KEY", jsonEmployer);

        // Picks projects whose employerID matches this employer's id. projects holds only what the
        // second query has loaded so far, so a tap before it finishes sends fewer projects.
        ArrayList<Project> tempProjects = new ArrayList<>();
        for (Project project: projects)
        {
            if (project.getEmployerID().equals(employer.getId()))
            {
                tempProjects.add(project);
            }
        }

        // The TypeToken gives Gson the full ArrayList<Project> type, so the receiver can turn the
        // JSON back into the same list type.
        Type type = new TypeToken<ArrayList<Project>>() {}.getType();
        String jsonProjects = gson.toJson(tempProjects, type);
        intent.putExtra("PROJECTS_KEY", jsonProjects);

        // Reads the stored list of opened employer ids, adds this one and saves it back. The id is
        // added on every open, so opening an employer twice stores it twice.
        TinyDB tinyDB = new TinyDB(getContext());
        ArrayList<String> employerIDs = tinyDB.getListString("checkedEmployers");
        employerIDs.add(employer.getId());
        tinyDB.putListString("checkedEmployers",employerIDs);

        startActivity(intent);
    }

    /**
     * Passes the uri to the host activity, and does nothing once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener, so the fragment can only be
     * attached to such an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the reference to the activity, so it is not kept after the fragment leaves it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only the filter buttons register this fragment as their listener, so the view is always a
     * Button with a prefixed String tag.
     */
    @Override
    public void onClick(View view) {
        filterButtonClicked((Button)view);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
