/*
 * Shows a personal page made of a fixed menu list and a card for the user's current application.
 * onCreateView inflates the layout, hides both badges and the application labels, and wires the
 * card button and the menu adapter. Each onResume starts background Parse queries: one shows the
 * messages badge when any message lacks a checked id, and another loads the first valid
 * application, shows its badge when the stage differs from the stored one, then loads its project
 * and employer, or its internship, to fill the card. The click handlers read the fields those
 * callbacks fill, so until the queries finish the card button does nothing.
 */
package com.example.josh.chuangxing.Personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.BadgeView;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InfoList.ListTableActivity;
import com.example.josh.chuangxing.InfoList.WebViewActivity;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.LanguageTest.LanguageTestSelectionActivity;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.Personal.Application.ApplicationDetailActivity;
import com.example.josh.chuangxing.Personal.Application.CXApplication;
import com.example.josh.chuangxing.Personal.FavoriteList.FavortieListActivity;
import com.example.josh.chuangxing.Personal.Fillin.FillinActivity;
import com.example.josh.chuangxing.Personal.Messages.MessagesActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PersonalFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PersonalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PersonalFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * The two argument keys are only used to pass the strings from newInstance to onCreate through
     * the arguments bundle.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * View references are set in onCreateView and read later by the onResume callbacks, which run
     * on a fresh view after each resume.
     */
    private RecyclerView recyclerView;
    private OnFragmentInteractionListener mListener;
    /**
     * Lets the nested anonymous callbacks reach the fragment, since inside them `this` is the
     * callback object.
     */
    private PersonalFragment thisFragment = this;
    private ImageButton goToApplicationDetailButton;
    private TextView projectNameTextView;
    private TextView myApplicationTextView;
    private BadgeView applicationDetailBadgeView;
    private BadgeView privateMessagesBadgeView;

    /**
     * Filled by the onResume queries and serialized into the intents that the click handlers
     * build; each stays null until its own query succeeds.
     */
    private CXApplication application;
    private Project project;
    private Employer employer;
    private Internship internship;

    public PersonalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PersonalFragment.
     */
    public static PersonalFragment newInstance(String param1, String param2) {
        // The strings go into the arguments bundle rather than fields, so onCreate reads them back
        // from that bundle.
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).reloadNotification();

        final TinyDB tinyDB = new TinyDB(getContext());

        /* check for private messages */
        ParseQuery<ParseObject> messageQuery1 = ParseQuery.getQuery("Messages").whereEqualTo("toUserId", "all");

        // A current Parse user is required here, since its object id is read with no null check.
        ParseQuery<ParseObject> messageQuery2 = ParseQuery.getQuery("Messages").whereEqualTo("toUserId", ParseUser.getCurrentUser().getObjectId());

        List<ParseQuery<ParseObject>> messageQueries = new ArrayList<>();
        messageQueries.add(messageQuery1);
        messageQueries.add(messageQuery2);

        // Read once before the query starts, so the callback compares against the ids as they were
        // when the page resumed.
        final ArrayList<String> checkedMessages = tinyDB.getListString("checkedMessages");

        // Messages sent to everyone, or sent to this user, are combined with or.
        ParseQuery<ParseObject> mainMessageQuery = ParseQuery.or(messageQueries);
        mainMessageQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects != null) {
                    // This flag turns false when an unchecked message is found, and false is what
                    // makes the badge visible.
                    Boolean allChecked = true;
                    // With ids A and B fetched and only A in checkedMessages, B clears the flag
                    // and the badge shows; an empty result keeps the flag true and hides it.
                    for (ParseObject parseObject : objects) {
                        if (!checkedMessages.contains(parseObject.getObjectId())) allChecked = false;
                    }
                    if (!allChecked) {
                        privateMessagesBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        privateMessagesBadgeView.setVisibility(View.GONE);
                    }
                }
            }
        });

        /* check for application stage */
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
        // Only this user's rows with isValid set to true count as an active application.
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.whereEqualTo("isValid", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> applications, ParseException e) {
                // No rows, or a query error, leave the card hidden and the application field as it
                // was.
                if (e == null && applications.size() != 0) {

                    // When several valid applications exist, only the first returned one drives
                    // the card.
                    ParseObject appObject = applications.get(0);
                    application = new CXApplication(appObject.getString("userId"), appObject.getString("projectId"), appObject.getString("applicationStage"), appObject.getString("projectType"), true);

                    // The badge shows whenever the stored stage differs from the server's; for
                    // example a stored "review" against a fetched "offer" makes it visible.
                    if (!(tinyDB.getString("lastApplicationStage")).equals(application.getApplicationStage())) {
                        applicationDetailBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        applicationDetailBadgeView.setVisibility(View.GONE);
                    }

                    String projectType = "";
                    // A "job" type reads from the Projects class; any other value, including an
                    // unknown one, reads from Internships.
                    if (application.getProjectType().equals("job")) {
                        projectType = "Projects";
                    } else {
                        projectType = "Internships";
                    }

                    // projectType only ever holds one of the two literals assigned just above, so
                    // this identity comparison is true exactly for the "job" case.
                    if (projectType == "Projects") {
                        ParseQuery<ParseObject> personalProjectQuery = ParseQuery.getQuery(projectType);
                        personalProjectQuery.findInBackground();
                        // The application's project id is the object id in the Projects class.
                        personalProjectQuery.getInBackground(application.getProjectId(), new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                // A failed or empty lookup stops here, so no employer is fetched
                                // and the card stays hidden.
                                if (e != null || object == null) return;
                                project = new Project(object.getString("type"), object.getInt("englishLevel"), object.getString("description"), object.getInt("salary"),
                                        object.getString("specialRequirement"), object.getString("position"), object.getInt("availablePositions"), object.getInt("cost"),
                                        object.getString("otherIncome"), object.getString("expectedIncome"), object.getString("employerID"), object.getString("other"),
                                        object.getString("requirement"), object.getObjectId());
                                ParseQuery<ParseObject> employerQuery = ParseQuery.getQuery("Employers");
                                // The employer is looked up second because its id comes from the
                                // loaded project's employerID field.
                                employerQuery.getInBackground(project.getEmployerID(), new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        try{
                                        // The view can be gone by the time this arrives, and Glide
                                        // and the text views need a live view.
                                        if (e == null && object != null && thisFragment.getView() != null) {
                                            // A null "imageURLs" array becomes an empty list
                                            // through jsonArrayToArrayList, which the image choice
                                            // below relies on.
                                            employer = new Employer(object.getString("name"), object.getString("description"), jsonArrayToArrayList(object.getJSONArray("imageURLs")),
                                                    object.getObjectId(), object.getString("country"), object.getBoolean("promoted"), object.getBoolean("full"),
                                                    new ArrayList<String>(), object.getString("interviewType"), object.getString("contractLength"), object.getString("ticket"),
                                                    object.getString("vacation"), object.getString("startTime"), object.getString("visa"));
                                            // The first image, none for an employer with an empty
                                            // "imageURLs" array.
                                            String imageURL = employer.getImageURLs().isEmpty() ? null : employer.getImageURLs().get(0);
                                            Log.d("urlArraySitutaion", String.valueOf(imageURL));
                                            // Glide is handed null when there is no image URL, so
                                            // the button gets no loaded picture.
                                            Glide.with(thisFragment.getView()).load(imageURL).into(goToApplicationDetailButton);
                                            // Name and position are joined with no separator, so
                                            // "Acme" and "Cook" show as "AcmeCook".
                                            projectNameTextView.setText(employer.getName() + project.getPosition());
                                            myApplicationTextView.setVisibility(View.VISIBLE);
                                            projectNameTextView.setVisibility(View.VISIBLE);
                                        }
                                        }catch(JSONException err){
                                            err.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        ParseQuery<ParseObject> personalIntershipQuery = ParseQuery.getQuery(projectType);
                        personalIntershipQuery.findInBackground();
                        // The internship is found by the same project id the application stores,
                        // looked up in the Internships class.
                        personalIntershipQuery.getInBackground(application.getProjectId(), new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                // As in the project branch, nothing is shown once the fragment's
                                // view is gone.
                                if (e != null || object == null || thisFragment.getView() == null) return;
                                try {
                                    // Both "imageURLs" and "majors" go through
                                    // jsonArrayToArrayList, so missing arrays become empty lists
                                    // rather than null.
                                    internship = new Internship(object.getString("name"), object.getString("contractLength"), object.getString("country"),
                                            object.getString("interviewType"), object.getString("positions"), object.getString("salary"), object.getString("workLength"),
                                            object.getString("startTime"), object.getString("live"), object.getString("visa"), object.getString("ticket"),
                                            object.getString("requirement"), object.getString("specialRequirement"), object.getInt("cost"), jsonArrayToArrayList(object.getJSONArray("imageURLs")),
                                            object.getObjectId(), object.getString("other"), object.getString("description"), object.getString("lengthCategory"),
                                            jsonArrayToArrayList(object.getJSONArray("majors")), object.getString("employers"));
                                    // The first image, none for an internship without images.
                                    ArrayList<String> imageURLs = internship.getImageURLs();
                                    Glide.with(thisFragment.getView()).load(imageURLs.isEmpty() ? null : imageURLs.get(0)).into(goToApplicationDetailButton);
                                    // Unlike the project branch, the card title here is only the
                                    // internship name.
                                    projectNameTextView.setText(internship.getName());
                                    myApplicationTextView.setVisibility(View.VISIBLE);
                                    projectNameTextView.setVisibility(View.VISIBLE);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies each element of a JSON array as a string, in order; a null array gives an empty list,
     * and an element that cannot be read as a string throws JSONException to the caller.
     */
    private ArrayList<String> jsonArrayToArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> toReturn = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                toReturn.add(jsonArray.getString(i));
            }
        }
        return toReturn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        recyclerView = view.findViewById(R.id.personal_main_activity_recycler_view);
        goToApplicationDetailButton = view.findViewById(R.id.go_to_application_detail_image_button);
        projectNameTextView = view.findViewById(R.id.personal_fragment_application_name_textview);
        myApplicationTextView = view.findViewById(R.id.personal_fragment_my_application_textview);
        applicationDetailBadgeView = view.findViewById(R.id.go_to_application_detail_badgeview);
        privateMessagesBadgeView = view.findViewById(R.id.private_messages_badgeview);

        // Everything that depends on query results starts hidden, so a slow or failed query leaves
        // no stale content showing.
        applicationDetailBadgeView.setVisibility(View.GONE);
        privateMessagesBadgeView.setVisibility(View.GONE);
        projectNameTextView.setVisibility(View.GONE);
        myApplicationTextView.setVisibility(View.GONE);

        goToApplicationDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the application query succeeds do nothing.
                if (application == null) return;
                Intent intent = new Intent(getContext(), ApplicationDetailActivity.class);
                Gson gson = new Gson();
                String applicationString = gson.toJson(application);
                // Gson writes the text "null" for fields still unset, such as internship in the
                // project branch or project and employer in the internship branch.
                String employerString = gson.toJson(employer);
                String projectString = gson.toJson(project);
                String intershipString = gson.toJson(internship);
                intent.putExtra("APPLICATION_KEY", applicationString);
                intent.putExtra("EMPLOYER_KEY", employerString);
                intent.putExtra("PROJECT_KEY", projectString);
                intent.putExtra("INTERNSHIP_KEY", intershipString);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports the clicked row's displayed title, and goToThatActivity decides the
        // destination from that text.
        recyclerView.setAdapter(new PersonalMainAdapter(new PersonalMainAdapter.PersonalMainRecyclerViewClickListener() {
            @Override
            public void itemClicked(String title) {
                goToThatActivity(title);
            }
        }));
        return view;
    }

    /**
     * Chooses the screen by matching the row title against the same literals the adapter shows, so
     * a title changed in only one of the two places opens nothing.
     */
    private void goToThatActivity(String title) {
        if (title.equals("信息填写")) {
            Intent intent = new Intent(getActivity(), FillinActivity.class);
            Gson gson = new Gson();
            // The application is null until the onResume query succeeds, in which case the extra
            // holds the text "null".
            intent.putExtra("APPLICATION_KEY", gson.toJson(application, CXApplication.class));
            startActivity(intent);
        } else if (title.equals("语言测试")) {
            Intent intent = new Intent(getActivity(), LanguageTestSelectionActivity.class);
            startActivity(intent);
        } else if (title.equals("收藏")) {
            Intent intent = new Intent(getActivity(), FavortieListActivity.class);
            startActivity(intent);
        } else if (title.equals("私信")) {
            Intent intent = new Intent(getActivity(), MessagesActivity.class);
            startActivity(intent);
        } else if (title.equals("海外福利")) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The web view receives its page address through URL_KEY.
            intent.putExtra("URL_KEY", "https://articles.example/welfare");
            startActivity(intent);
        } else if (title.equals("出境指南")) {
            Intent intent = new Intent(getActivity(), ListTableActivity.class);
            // TYPE_KEY tells the list screen which content list to load.
            intent.putExtra("TYPE_KEY", "chujingzhinan");
            startActivity(intent);
        } else if (title.equals("联系客服")) {
            ConsultSource source = new ConsultSource("https://support.example/", "星途海外", "custom information string");
            YSFUserInfo userInfo = new YSFUserInfo();
            // The support user is identified by the current Parse user's object id.
            userInfo.userId = ParseUser.getCurrentUser().getObjectId();
            userInfo.authToken = "auth-token-from-user-server";
            JSONArray data = new JSONArray();
            JSONObject o1 = new JSONObject();//真实名
            JSONObject o2 = new JSONObject();//mobilePhone
            try {
                o1.put("key", ("real_name"));
                // The real_name entry carries the user's object id as its value.
                o1.put("value", ParseUser.getCurrentUser().getObjectId());
                // A signed-up user's username is the phone number, sent as the phone value; an
                // anonymous user's o2 carries only its key and hidden flag.
                if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    o2.put("value", ParseUser.getCurrentUser().getUsername());
                }
                // The key and hidden flag are added after the optional value, so every user gets
                // the same key.
                o2.put("key", ("mobile_phone"));
                o2.put("hidden", false);
                data.put(o1);
                data.put(o2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The user info takes the entries as one JSON array string, for example
            // [{"key":"real_name",...},{"key":"mobile_phone",...}].
            userInfo.data = data.toString();

            // User info is set before the service screen opens, so the chat starts with these
            // details.
            Unicorn.setUserInfo(userInfo);
            Unicorn.openServiceActivity(getContext(), "星途客服", source);
        }
    }

    /**
     * Forwards the uri to the host only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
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
        // Clearing the reference keeps the fragment from calling a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
