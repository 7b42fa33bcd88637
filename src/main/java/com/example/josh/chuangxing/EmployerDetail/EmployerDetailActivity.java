/*
 * Builds one employer's detail screen from two Gson JSON extras by turning the employer's fields
 * and each project's fields into titled groups of title and content rows for a RecyclerView. The
 * static helpers hold the apply and favorite flow that the internship screen also uses.
 * checkCanApply first checks for login and for any valid application, then runs a callback; on
 * this screen that callback shows a position chooser and passes the chosen project's objectId to
 * saveApplication. Server work goes through the current ParseUser in the background, and
 * getOneButtonAlert or a toast reports the result.
 */
package com.example.josh.chuangxing.EmployerDetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.Login.LoginActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one employer (EMPLOYER_KEY) and its projects (PROJECTS_KEY), both passed as Gson JSON.
 * The first group "基本信息" holds the employer's fields, then one group per project.
 */
public class EmployerDetailActivity extends AppCompatActivity {

    Employer employer;
    ArrayList<Project> projects;
    ImageView topImageView;
    RecyclerView detailRecyclerView;
    /**
     * Lets the anonymous callbacks below pass the activity, because inside them this refers to the
     * callback object.
     */
    EmployerDetailActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_detail);

        Gson gson = new Gson();
        // Both extras are required. Gson returns null for a null string, so a missing extra leaves
        // employer or projects null before they are used below.
        employer = gson.fromJson(getIntent().getStringExtra("EMPLOYER_KEY"), Employer.class);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Project
        // objects instead of generic maps.
        Type type = new TypeToken<ArrayList<Project>>() {}.getType();
        projects = gson.fromJson(getIntent().getStringExtra("PROJECTS_KEY"), type);

        setTitle(employer.getName());
        topImageView = findViewById(R.id.employer_detail_top_imageview);
        // Only the first image address is loaded. With an empty list the top image keeps whatever
        // the layout gives it.
        if (employer.getImageURLs().size() != 0) {
            Glide.with(this).load(employer.getImageURLs().get(0)).into(topImageView);
        }

        // 基本信息
        List<EmployerDetailObj> groups = new ArrayList<>();
        List<EmployerDetailItemObj> infoItems = new ArrayList<>();
        infoItems.add(new EmployerDetailItemObj("国家", employer.getCountry()));
        infoItems.add(new EmployerDetailItemObj("面试形式", employer.getInterviewType()));
        infoItems.add(new EmployerDetailItemObj("合同期限", employer.getContractLength()));
        infoItems.add(new EmployerDetailItemObj("机票", employer.getTicket()));
        infoItems.add(new EmployerDetailItemObj("假期", employer.getVacation()));
        infoItems.add(new EmployerDetailItemObj("出发时间", employer.getStartTime()));
        infoItems.add(new EmployerDetailItemObj("签证", employer.getVisa()));
        infoItems.add(new EmployerDetailItemObj("雇主介绍", employer.getDescription()));
        // Added before the loop, so the basic-information group always comes first in the list,
        // ahead of every project group.
        groups.add(new EmployerDetailObj("基本信息", infoItems));

        // 每个职位一组
        for (Project project : projects) {
            List<EmployerDetailItemObj> items = new ArrayList<>();
            items.add(new EmployerDetailItemObj("职位类型", project.getType()));
            // String.valueOf turns these non-text values into the row text that
            // EmployerDetailItemObj holds.
            items.add(new EmployerDetailItemObj("语言要求", String.valueOf(project.getEnglishLevel())));
            items.add(new EmployerDetailItemObj("薪资", String.valueOf(project.getSalary())));
            items.add(new EmployerDetailItemObj("预计收入", project.getExpectedIncome()));
            items.add(new EmployerDetailItemObj("其他收入", project.getOtherIncome()));
            items.add(new EmployerDetailItemObj("招聘人数", String.valueOf(project.getAvailablePositions())));
            items.add(new EmployerDetailItemObj("费用", String.valueOf(project.getCost())));
            items.add(new EmployerDetailItemObj("职位描述", project.getDescription()));
            items.add(new EmployerDetailItemObj("要求", project.getRequirement()));
            items.add(new EmployerDetailItemObj("特殊要求", project.getSpecialRequirement()));
            items.add(new EmployerDetailItemObj("其他", project.getOther()));
            // The group title is the project's position, the same text the apply dialog lists for
            // that project.
            groups.add(new EmployerDetailObj(project.getPosition(), items));
        }

        detailRecyclerView = findViewById(R.id.employer_detail_recyclerview);
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // groups is complete before the adapter is created, so this screen never needs to reload
        // it.
        detailRecyclerView.setAdapter(new EmployerDetailAdapter(groups));
    }

    public void favoriteButtonClicked(View view) {
        // Employer ids go into the user's "favorites" list. Internships use a separate field.
        saveFavorite(this, "favorites", employer.getId());
    }

    public void applyButtonClicked(View view) {
        // The chooser is shown only if checkCanApply's query finds no valid application for this
        // user.
        checkCanApply(this, new Runnable() {
            @Override
            public void run() {
                // positions is built in the same order as projects, so the index the dialog
                // reports maps straight back to projects.get(position).
                List<String> positions = new ArrayList<>();
                for (Project project : projects) {
                    positions.add(project.getPosition());
                }
                new LovelyChoiceDialog(thisActivity)
                        .setTopColorRes(R.color.primaryColor)
                        .setTitle("选择职位")
                        .setMessage("请选择意向职位")
                        .setItems(positions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(int position, String item) {
                                // Saves the chosen project's objectId with type "job". The
                                // internship screen passes its own id with "internship".
                                saveApplication(thisActivity, projects.get(position).getObjectId(), "job");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Adds id to the current user's list field; the internship screen uses it too.
     */
    public static void saveFavorite(final Activity activity, String field, String id) {
        // addUnique skips an id already in the list, so favoriting twice keeps one entry. The
        // change stays local until the save below completes.
        ParseUser.getCurrentUser().addUnique(field, id);
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    getOneButtonAlert(activity, "收藏成功");
                } else {
                    getOneButtonAlert(activity, "出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Anonymous users log in first; a user may hold only one valid application at a time.
     * Runs apply only when the user may apply; the internship screen uses it too.
     */
    public static void checkCanApply(final Activity activity, final Runnable apply) {
        // An anonymous user is sent to LoginActivity and apply is not run. After logging in, the
        // user has to press apply again.
        if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        // Any row for this user with isValid true blocks a new application. saveApplication
        // creates every row with isValid true, so one earlier application is enough to block.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.whereEqualTo("isValid", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On a query error apply never runs, so a failed check cannot lead to a saved
                // application.
                if (e != null) {
                    getOneButtonAlert(activity, "出现错误，请稍后再试");
                    return;
                }
                if (objects.size() != 0) {
                    getOneButtonAlert(activity, "已有正在申请的项目\n每个用户只能同时申请一个项目，如需更换项目请前往我的申请页面");
                    return;
                }
                // checkCanApply has already returned by now; apply runs later, inside the query
                // callback, once both checks pass.
                apply.run();
            }
        });
    }

    public static void saveApplication(final Activity activity, String projectId, String projectType) {
        // Each call creates a new row. The one-application rule holds only because callers run
        // checkCanApply first.
        ParseObject application = new ParseObject("Applications");
        application.put("userId", ParseUser.getCurrentUser().getObjectId());
        application.put("projectId", projectId);
        application.put("projectType", projectType);
        // A new application starts at stage "0", stored as text, and is marked valid, which is
        // exactly what checkCanApply's query counts.
        application.put("applicationStage", "0");
        application.put("isValid", true);
        application.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(activity, "申请已提交，请在我的申请页面查看进度", Toast.LENGTH_SHORT).show();
                } else {
                    getOneButtonAlert(activity, "出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Static so the static helpers can share it, which is why it takes the activity the dialog
     * belongs to instead of using this.
     */
    private static void getOneButtonAlert(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
