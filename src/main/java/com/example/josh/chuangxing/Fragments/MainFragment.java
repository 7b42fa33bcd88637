/*
 * Builds the home screen: an auto-scrolling slider of promoted employers and four buttons that
 * open list and about-us screens. When the view is created, the data loads at once if a Parse user
 * is already signed in. Otherwise the fragment logs in anonymously, seeds default fields on the
 * new user, saves its push registration id and starts the survey. prepareData chains two
 * background queries, promoted Employers and then all Projects, and keeps only objects that have
 * every field read. Only after both queries succeed does it add one slide per employer. Tapping a
 * slide sends the employer at the slider's current page and its matching projects, both as JSON,
 * to the detail screen.
 */
package com.example.josh.chuangxing.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InfoList.AboutUs.AboutUsActivity;
import com.example.josh.chuangxing.InfoList.ListTableActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.SurveyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the fragment arguments in onCreate; they stay null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed forwards
     * only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    SliderLayout sliderLayout;
    TextView titleView;
    TextView descriptionView;
    ImageButton imageButton5;

    /**
     * Filled by prepareData. Slides are added one per employer in list order, so slide position i
     * shows employers[i]; getEmployerDetail relies on this to map the current page back to an
     * employer.
     */
    ArrayList<Employer> employers = new ArrayList<Employer>();
    /**
     * Holds the projects of every employer together; getEmployerDetail picks out those whose
     * employerID matches the chosen employer's object id.
     */
    ArrayList<Project> projects = new ArrayList<Project>();

    ImageButton imageButton6;
    ImageButton imageButton7;
    ImageButton imageButton8;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle rather than constructor parameters, because a
        // fragment recreated by the framework goes through the empty constructor and gets its
        // arguments back.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // The slider must be looked up here, before prepareData runs, because the query callbacks
        // add their slides to this field.
        sliderLayout = view.findViewById(R.id.main_fragment_slider_layout);
        sliderLayout.setIndicatorAnimation(SliderLayout.Animations.SLIDE); //set indicator animation
        sliderLayout.setScrollTimeInSec(8); //set scroll delay in seconds
        imageButton5 = view.findViewById(R.id.main_button5);
        imageButton6 = view.findViewById(R.id.main_button6);
        imageButton7 = view.findViewById(R.id.main_button7);
        imageButton8 = view.findViewById(R.id.main_button8);

        // Each button opens a fixed screen through its own sendMessage method; the clicked view is
        // passed along.
        imageButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage5(v);
            }
        });
        imageButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage6(v);
            }
        });
        imageButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage7(v);
            }
        });
        imageButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage8(v);
            }
        });

        // With no signed-in user, the fragment first logs in anonymously. Data loads in both
        // paths, but in the second only after a successful login. If login fails, nothing loads
        // and the slider stays empty.
        // The login may finish after the user has left Home, when the fragment has no activity any
        // more; the survey is then started from the activity it was created in.
        final Activity activity = getActivity();
        // A user kept from an earlier session skips the anonymous login, the default fields and
        // the survey.
        if(ParseUser.getCurrentUser() != null)
        {
            prepareData();
        }else{
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e != null) {
                        Log.d("MyApp", "Anonymous login failed.");
                    }
                    else {
                        Log.d("MyApp", "Anonymous user logged in.");
                        // Defaults for a fresh anonymous user: an empty applying project, empty
                        // favorites and internshipFavorite lists, and englishLevel -2.
                        ParseUser.getCurrentUser().put("applyingProject","");
                        ParseUser.getCurrentUser().put("favorites",new ArrayList<String>());
                        ParseUser.getCurrentUser().put("englishLevel",-2);
                        ParseUser.getCurrentUser().put("englishLevel",-2);
                        ParseUser.getCurrentUser().put("englishLevel",-2);
                        ParseUser.getCurrentUser().put("englishLevel",-2);
                        ParseUser.getCurrentUser().put("internshipFavorite",new ArrayList<String>());
                        // prepareData starts before the user is saved; its queries read only the
                        // Employers and Projects classes, not these user fields.
                        prepareData();

                        // The registration id is read through the activity captured when the view
                        // was created. saveInBackground then stores this field and the defaults
                        // above in one save without waiting for it.
                        ParseUser.getCurrentUser().put("JPUSHRegistrationId",JPushInterface.getRegistrationID(activity));
                        ParseUser.getCurrentUser().saveInBackground();
                        // The survey opens only on this path, so only a newly created anonymous
                        // user sees it.
                        Intent intent = new Intent(activity,SurveyActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        return view;
    }


    /**
     * Reads each element with getString; a null array gives an empty list. For example, ["a","b"]
     * becomes [a, b]. A JSONException from getString propagates to the caller, which drops that
     * employer.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray jsonArray) throws JSONException{
        ArrayList<String> arrayListToReturn = new ArrayList<String>();
        if (jsonArray!= null) {
            for(int i=0; i<jsonArray.length(); i++){
                arrayListToReturn.add(jsonArray.getString(i));
            }}
        return arrayListToReturn;
    }
    private void prepareData(){
        // A view made again by the same fragment loads the lists afresh.
        employers.clear();
        projects.clear();
        // Only employers whose promoted flag equals true are fetched. The projects query is
        // started inside this callback, so projects load only after the employer query succeeds.
        ParseQuery<ParseObject> employerQuery = ParseQuery.getQuery("Employers");
        employerQuery.whereEqualTo("promoted",true);
        employerQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e == null) {
                    //Converting json array to arraylist

                    for(ParseObject eachObject : object){
                        // Objects missing any of the twelve fields that the constructor reads are
                        // skipped, so each listed employer had all of them stored.
                        if(checkEmployerObject(eachObject)){
                            try {
                                // The eighth argument is always a new empty list, whatever the
                                // stored object holds.
                                Employer employer = new Employer(
                                        eachObject.getString("name"),
                                        eachObject.getString("description"),
                                        jsonArrayToArrayList(eachObject.getJSONArray("imageURLs")),
                                        eachObject.getObjectId(),
                                        eachObject.getString("country"),
                                        eachObject.getBoolean("promoted"),
                                        eachObject.getBoolean("full"),
                                        new ArrayList<String>(),
                                        eachObject.getString("interviewType"),
                                        eachObject.getString("contractLength"),
                                        eachObject.getString("ticket"),
                                        eachObject.getString("vacation"),
                                        eachObject.getString("startTime"),
                                        eachObject.getString("visa")
                                );

                                Log.d("nullTest",String.valueOf(employer));
                                employers.add(employer);
                            } catch (JSONException er) {
                                er.printStackTrace();
                            }
                        }
                    }

                    //Retrieving informations of projects
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Projects");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> object, ParseException e) {
                            // If this query fails, nothing is logged and no slides are added, even
                            // though the employers loaded.
                            if (e == null) {
                                for (ParseObject eachObject : object) {
                                    // checkProjectObject requires all thirteen keys read below;
                                    // the object id comes from the object itself.
                                    if (checkProjectObject(eachObject)) {
                                        Project proj = new Project(
                                                eachObject.getString("type"),
                                                eachObject.getInt("englishLevel"),
                                                eachObject.getString("description"),
                                                eachObject.getInt("salary"),
                                                eachObject.getString("specialRequirement"),
                                                eachObject.getString("position"),
                                                eachObject.getInt("availablePositions"),
                                                eachObject.getInt("cost"),
                                                eachObject.getString("otherIncome"),
                                                eachObject.getString("expectedIncome"),
                                                eachObject.getString("employerID"),
                                                eachObject.getString("other"),
                                                eachObject.getString("requirement"),
                                                eachObject.getObjectId()
                                        );

                                        projects.add(proj);
                                    }
                                }


                                // Slides are created only here, after both queries, so the slider
                                // stays empty until projects have loaded too.
                                for(int i = 0; i < employers.size(); i++){


                                    //SliderLayout show pictures
                                    SliderView sliderView = new SliderView(getContext());
                                    // The first image URL; an employer with an empty imageURLs
                                    // array keeps its slide, with no image.
                                    ArrayList<String> imageURLs = employers.get(i).getImageURLs();
                                    sliderView.setImageUrl(imageURLs.isEmpty() ? null : imageURLs.get(0));
                                    String description = employers.get(i).getDescription();
                                    // The caption is the name, a blank line, then at most the
                                    // first 100 characters of the description. For example, a
                                    // 250-character description shows characters 0 to 99, while a
                                    // 40-character one is shown whole through Math.min.
                                    sliderView.setDescription(employers.get(i).getName()+"\n\n"+description.substring(0, Math.min(100, description.length())));
                                    sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // The click ignores which SliderView fired it;
                                    // getEmployerDetail uses the slider's current page instead.
                                    sliderView.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(SliderView sliderView) {
                                            getEmployerDetail();
                                        }
                                    });
                                    sliderLayout.addSliderView(sliderView);
                                }

                            }

                        }

                    });

                } else {
                    // When the employer query fails, the projects query never starts and the
                    // slider stays empty.
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }
    /**
     * Reads the slider's current page as an index into employers. For example, page 2 sends
     * employers.get(2) and every project whose employerID equals that employer's object id. The
     * project list is serialized with a TypeToken, so the receiver can read the JSON back as an
     * ArrayList of Project.
     */
    private void getEmployerDetail(){
        Intent intent = new Intent(getActivity(),EmployerDetailActivity.class);
        Gson gson = new Gson();
        String employerJson = gson.toJson(employers.get(sliderLayout.getCurrentPagePosition()));
        intent.putExtra("EMPLOYER_KEY",employerJson);
        ArrayList<Project> projectArrayList = new ArrayList<>();
        for(Project project:projects){
            // The current page is read again for each project, so it is assumed not to change
            // while this loop runs.
            if(project.getEmployerID().equals(employers.get(sliderLayout.getCurrentPagePosition()).getId()))
                projectArrayList.add(project);
        }
        // Without the TypeToken, Gson would serialize against the erased list type instead of
        // ArrayList of Project.
        String projectJson =  gson.toJson(projectArrayList, new TypeToken<ArrayList<Project>>() {}.getType());
        intent.putExtra("PROJECTS_KEY",projectJson);
        startActivity(intent);
    }

    /**
     * Passes the uri to the host activity; it does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface; any other context makes
        // attaching fail with a RuntimeException naming that context.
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
     * Every key is checked even after one is missing, and the result is true only if all thirteen
     * keys are present.
     */
    private Boolean checkProjectObject(ParseObject eachObject){
        Boolean result = true;

        if(!eachObject.has("type"))
            result = false;
        if(!eachObject.has("englishLevel"))
            result = false;
        if(!eachObject.has("description"))
            result =false;
        if(!eachObject.has("salary"))
            result =false;
        if(!eachObject.has("specialRequirement"))
            result =false;
        if(!eachObject.has("position"))
            result =false;
        if(!eachObject.has("availablePositions"))
            result =false;
        if(!eachObject.has("cost"))
            result =false;
        if(!eachObject.has("otherIncome"))
            result =false;
        if(!eachObject.has("expectedIncome"))
            result =false;
        if(!eachObject.has("employerID"))
            result =false;
        if(!eachObject.has("other"))
            result =false;
        if(!eachObject.has("requirement"))
            result =false;

        return result;
    }

    /**
     * Works the same way as checkProjectObject, over the twelve employer keys that prepareData's
     * constructor call reads.
     */
    private Boolean checkEmployerObject(ParseObject eachObject){
        Boolean result = true;

        if(!eachObject.has("name"))
            result = false;
        if(!eachObject.has("description"))
            result =false;
        if(!eachObject.has("imageURLs"))
            result =false;
        if(!eachObject.has("country"))
            result =false;
        if(!eachObject.has("promoted"))
            result =false;
        if(!eachObject.has("full"))
            result =false;
        if(!eachObject.has("interviewType"))
            result =false;
        if(!eachObject.has("contractLength"))
            result =false;
        if(!eachObject.has("ticket"))
            result =false;
        if(!eachObject.has("vacation"))
            result =false;
        if(!eachObject.has("startTime"))
            result =false;
        if(!eachObject.has("visa"))
            result =false;

        return result;
    }

    /**
     * sendMessage5, 6 and 8 open the same list screen and differ only in the TYPE_KEY string they
     * pass; sendMessage7 opens the about-us screen with no extras.
     */
    public void sendMessage5(View view){
        Intent intent = new Intent (getActivity(), ListTableActivity.class);
        String key = "TYPE_KEY";
        String data = "guobiegaikuang";
        intent.putExtra(key, data);
        startActivity(intent);
    }

    public void sendMessage6(View view){
        Intent intent = new Intent (getActivity(), ListTableActivity.class);
        String key = "TYPE_KEY";
        String data = "jingwaihuaxu";
        intent.putExtra(key, data);
        startActivity(intent);
    }

    public void sendMessage7(View view){
        Intent intent = new Intent (getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    public void sendMessage8(View view){
        Intent intent = new Intent (getActivity(), ListTableActivity.class);
        String key = "TYPE_KEY";
        String data = "waiyujiqiao";
        intent.putExtra(key, data);
        startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given, and only while the fragment is
         * attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
