/*
 * Shows the internship list screen. It queries all Internships records in the background, turns
 * each complete record into an Internship, and lets the user narrow the list with three rows of
 * filter buttons: country, major and length category. totalInternships keeps the full fetched set,
 * while internships holds the subset currently shown, and the adapter is pointed at that subset
 * after each filter pass. The filter buttons exist only after the fetch returns. Each click goes
 * through onClick and filterButtonClicked to refreshTableAfterFilter, which recolours the buttons
 * and rebuilds the visible list. Tapping a row opens the detail activity with the item as JSON.
 */
package com.example.josh.chuangxing.InternshipList;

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

import com.example.josh.chuangxing.InfoList.Info;
import com.example.josh.chuangxing.InternshipDetail.InternshipDetailActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InternshipFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InternshipFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InternshipFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView internshipsListRecyclerView;

    Info topInfo;
    ArrayList<Internship> internships = new ArrayList<>();
    ArrayList<Internship> totalInternships = new ArrayList<>();
    /**
     * The current selection for each filter row. The value 全部 means that row does not filter, and
     * all three start there so the first refresh shows everything.
     */
    String countryFilter = "全部", majorFilter = "全部", lengthFilter = "全部";
    /**
     * The callback fills these containers with one Button per filter value.
     * refreshTableAfterFilter casts every child to Button, so they must hold nothing else.
     */
    LinearLayout countryScrollView, majorScrollView, lengthScrollView;
    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public InternshipFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InternshipFragment.
     */
    public static InternshipFragment newInstance(String param1, String param2) {
        // The arguments travel in the Bundle so they are available again when the system recreates
        // the fragment.
        InternshipFragment fragment = new InternshipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_internship, container, false);
        internshipsListRecyclerView = v.findViewById(R.id.internships_list_recyclerview);
        internshipsListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts on the same list object the fetch callback fills. Later filter passes
        // give it a new list instead.
        internshipsListRecyclerView.setAdapter(new InternshipsListViewAdapter(internships, new InternshipsListViewAdapter.InternshipRecyclerViewClickListner() {
            @Override
            public void internshipClicked(Internship internship) {
                showInternshipDetail(internship);
            }
        }));
        countryScrollView = v.findViewById(R.id.internships_list_country_scroll_layout);
        majorScrollView = v.findViewById(R.id.internships_list_type_scroll_layout);
        lengthScrollView = v.findViewById(R.id.internships_list_status_scroll_layout);
        // Kept because inside the anonymous callback "this" is the callback, not the fragment. The
        // buttons need the fragment as their click listener.
        final InternshipFragment thisFragment = this;
        // Fetch runs in the background; the callback below fills the lists and builds the filter
        // buttons after the view already exists. A view made again by the same fragment loads the
        // lists afresh.
        internships.clear();
        totalInternships.clear();
        ParseQuery query = ParseQuery.getQuery("Internships");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                // If the query fails, nothing is added and no buttons are built. Only a debug log
                // line is written.
                if (e == null) {
                    for (ParseObject score : scoreList) {
                        // A record missing any required key is skipped without any message.
                        if (checkInfoObject(score)) {
                            try {
                                String name = score.getString("name");
                                String contractLength = score.getString("contractLength");
                                String country = score.getString("country");
                                String interviewType = score.getString("interviewType");
                                String positions = score.getString("positions");
                                String salary = score.getString("salary");
                                String workLength = score.getString("workLength");
                                String startTime = score.getString("startTime");
                                String live = score.getString("live");
                                String visa = score.getString("visa");
                                String ticket = score.getString("ticket");
                                String requirement = score.getString("requirement");
                                String specialRequirement = score.getString("specialRequirement");
                                int cost = score.getInt("cost");
                                // A bad element in either array throws JSONException. The catch
                                // below drops only this record and keeps going with the rest.
                                ArrayList<String> imageURLs = jsonArrayToArrayList(score.getJSONArray("imageURLs"));
                                String id = score.getObjectId();
                                String other = score.getString("other");
                                String description = score.getString("description");
                                String lengthCategory = score.getString("lengthCategory");
                                ArrayList<String> majors = jsonArrayToArrayList(score.getJSONArray("majors"));
                                String employers = score.getString("employers");

                                Internship internship = new Internship(name, contractLength, country, interviewType, positions, salary, workLength, startTime, live, visa, ticket, requirement,
                                        specialRequirement, cost, imageURLs, id, other, description, lengthCategory, majors, employers);
                                internships.add(internship);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // A snapshot of every loaded item. Each filter pass starts again from here, so
                    // widening a filter brings back items that an earlier selection hid.
                    for (Internship internship: internships) {
                        totalInternships.add(internship);
                    }
                    //Add Filters
                    ArrayList<String> countries = new ArrayList<>();
                    ArrayList<String> majors = new ArrayList<>();
                    countries.add("全部");
                    majors.add("全部");
                    for (Internship internship: internships) {
                        if (!countries.contains(internship.getCountry())) {
                            countries.add(internship.getCountry());
                        }
                        for (String major: internship.getMajors()) {
                            if (!majors.contains(major)) {
                                majors.add(major);
                            }
                        }
                    }
                    // One params object shared by all buttons: the width fits the label and the
                    // height fills the strip.
                    LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The callback can arrive after the fragment has left its activity. With no
                    // context, no buttons are built and no refresh runs, although the lists above
                    // are still filled.
                    if (getContext() != null) {
                        for (String country: countries) {
                            Button button = new Button(getContext());
                            button.setText(country);
                            // The three-letter prefix tells filterButtonClicked which filter the
                            // button sets, and the rest of the tag is the value. Example: a
                            // country value X gives the tag couX, and substring(3) gives back X.
                            button.setTag("cou"+country);
                            button.setOnClickListener(thisFragment);
                            button.setGravity(Gravity.CENTER);
                            button.setPadding(0, 0, 0, 0);
                            button.setTextSize(12);
                            button.setLayoutParams(lparams2);
                            countryScrollView.addView(button);
                        }
                        for (String major: majors) {
                            Button button = new Button(getContext());
                            button.setText(major);
                            button.setTag("typ"+major);
                            button.setGravity(Gravity.CENTER);
                            button.setPadding(0, 0, 0, 0);
                            button.setTextSize(12);
                            button.setLayoutParams(lparams2);
                            button.setOnClickListener(thisFragment);
                            majorScrollView.addView(button);
                        }
                        // Fixed labels, unlike the data-driven rows above. The length filter
                        // compares them with each item's lengthCategory, so records must use
                        // exactly these strings.
                        List<String> statuses = Arrays.asList("全部", "3个月以下", "3-6个月", "6个月以上");
                        for (String status: statuses) {
                            Button button = new Button(getContext());
                            button.setText(status);
                            button.setTag("sta"+status);
                            button.setGravity(Gravity.CENTER);
                            button.setPadding(0, 0, 0, 0);
                            button.setTextSize(12);
                            button.setLayoutParams(lparams2);
                            button.setOnClickListener(thisFragment);
                            lengthScrollView.addView(button);
                        }
                        // Colours the new buttons so the 全部 ones show as selected, and applies the
                        // current filters, which at this point are all 全部.
                        refreshTableAfterFilter();
                        ((InternshipsListViewAdapter)internshipsListRecyclerView.getAdapter()).reloadData();
                    }

                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
        return v;
    }

    /**
     * Returns true only when the record has all 20 keys that the loading code reads. Every check
     * runs, with no early return. id is not checked because it comes from the object id.
     */
    private Boolean checkInfoObject(ParseObject object) {
        Boolean valid = true;
        if (!object.has("name")) {
            valid = false;
        }
        if (!object.has("contractLength")) {
            valid = false;
        }
        if (!object.has("country")) {
            valid = false;
        }
        if (!object.has("interviewType")) {
            valid = false;
        }
        if (!object.has("positions")) {
            valid = false;
        }
        if (!object.has("salary")) {
            valid = false;
        }
        if (!object.has("workLength")) {
            valid = false;
        }
        if (!object.has("startTime")) {
            valid = false;
        }
        if (!object.has("live")) {
            valid = false;
        }
        if (!object.has("visa")) {
            valid = false;
        }

        if (!object.has("ticket")) {
            valid = false;
        }

        if (!object.has("requirement")) {
            valid = false;
        }

        if (!object.has("specialRequirement")) {
            valid = false;
        }

        if (!object.has("cost")) {
            valid = false;
        }

        if (!object.has("imageURLs")) {
            valid = false;
        }

        if (!object.has("other")) {
            valid = false;
        }

        if (!object.has("description")) {
            valid = false;
        }

        if (!object.has("lengthCategory")) {
            valid = false;
        }

        if (!object.has("majors")) {
            valid = false;
        }

        if (!object.has("employers")) {
            valid = false;
        }


        return valid;
    }

    /**
     * Only one of the three prefixes matches a given tag, so each click changes one filter. A tag
     * with none of them just applies the current filters again.
     */
    private void filterButtonClicked(Button button) {
        // The prefix picks the filter.
        if (((String) button.getTag()).startsWith("cou")) {
            countryFilter = ((String) button.getTag()).substring(3);
        }
        if (((String) button.getTag()).startsWith("typ")) {
            majorFilter = ((String) button.getTag()).substring(3);
        }
        if (((String) button.getTag()).startsWith("sta")) {
            lengthFilter = ((String) button.getTag()).substring(3);
        }

        refreshTableAfterFilter();
    }

    /**
     * First recolours each row so that only the button whose tag equals its prefix plus the
     * current value is blue and the rest are light grey. Then it rebuilds the visible list from
     * the full set.
     */
    private void refreshTableAfterFilter() {
        for(int i = 0; i < countryScrollView.getChildCount(); i = i + 1) {
            Button button =(Button)countryScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            // Only the button of the selected value is highlighted.
            if (((String) button.getTag()).equals("cou" + countryFilter)) {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            } else {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }

        for(int i = 0; i < majorScrollView.getChildCount(); i = i + 1) {
            Button button =(Button)majorScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            if (((String) button.getTag()).equals("typ" + majorFilter)) {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            } else {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }

        for(int i = 0; i < lengthScrollView.getChildCount(); i = i + 1) {
            Button button =(Button)lengthScrollView.getChildAt(i);
            button.setTextColor(Color.WHITE);
            if (((String) button.getTag()).equals("sta" + lengthFilter)) {
                button.setBackgroundColor(Color.parseColor("#35B2FB"));
            } else {
                button.setBackgroundColor(Color.LTGRAY);
            }
        }


        // Starts from a fresh copy of the full set, so the list the adapter held before is not
        // changed in place.
        internships = new ArrayList<>();
        for (Internship i: totalInternships) {
            internships.add(i);
        }

        // The country step reads the full set directly, and the major and length steps then narrow
        // whatever the earlier steps left. Example: with five items, if country X keeps three and
        // only one of those three lists major Y, one row is shown.
        if (!countryFilter.contains("全部")) {
            ArrayList<Internship> filteredInternships = new ArrayList<>();
            for (Internship i: totalInternships) {
                if (i.getCountry().equals(countryFilter)) {
                    filteredInternships.add(i);
                }
            }
            internships = filteredInternships;
        }

        if (!majorFilter.equals("全部")) {
            ArrayList<Internship> filteredInternships = new ArrayList<>();
            for (Internship i: internships) {
                // Matches when any of the item's majors equals the selection.
                if (i.getMajors().contains(majorFilter)) {
                    filteredInternships.add(i);
                }
            }
            internships = filteredInternships;
        }

        if (!lengthFilter.equals("全部")) {
            ArrayList<Internship> filteredInternships = new ArrayList<>();
            for (Internship i: internships) {
                if (i.getLengthCategory().equals(lengthFilter)) {
                    filteredInternships.add(i);
                }
            }
            internships = filteredInternships;
        }

        // The adapter's list field is replaced with the new list, and every row is rebound.
        InternshipsListViewAdapter adapter = (InternshipsListViewAdapter)internshipsListRecyclerView.getAdapter();
        adapter.internships = internships;
        adapter.reloadData();
    }

    /**
     * A null array gives an empty list, so callers can loop over the result without a null check.
     * A JSONException from any element stops the copy and reaches the caller.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray object) throws JSONException {
        ArrayList<String> stringObject = new ArrayList<>();
        if ( object != null) {
            for (int i = 0; i < object.length(); i++) {
                stringObject.add(object.getString(i));
            }
        }
        return stringObject;
    }

    /**
     * Forwards the uri to the host activity while one is attached. After onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The detail screen gets the item only as a Gson JSON string under INTERNSHIP_KEY. It must
     * read that key and decode it into an Internship with matching field names.
     */
    private void showInternshipDetail(Internship internship) {
        Intent myIntent = new Intent(getActivity(), InternshipDetailActivity.class);
        myIntent.putExtra("INTERNSHIP_KEY", new Gson().toJson(internship));
        startActivity(myIntent);
    }

    @Override
    public void onClick(View v) {
        // In the shown code only the filter buttons register this fragment as a click listener, so
        // the cast holds for them.
        Button button = (Button) v;
        filterButtonClicked(button);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
