package com.example.josh.chuangxing.InternshipDetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.Login.LoginActivity;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Shows one internship passed as Gson JSON under INTERNSHIP_KEY.
 */
public class InternshipDetailActivity extends AppCompatActivity {

    Internship internship;
    ImageView topImageView;
    InternshipDetailActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internship_detail);

        internship = new Gson().fromJson(getIntent().getStringExtra("INTERNSHIP_KEY"), Internship.class);

        setTitle(internship.getName());
        topImageView = (ImageView) findViewById(R.id.internship_detail_top_imageview);
        if (internship.getImageURLs().size() != 0) {
            Glide.with(this).load(internship.getImageURLs().get(0)).into(topImageView);
        }

        setField(R.id.internship_detail_name_textview, "项目名称", internship.getName());
        setField(R.id.internship_detail_country_textview, "国家", internship.getCountry());
        setField(R.id.internship_detail_positions_textview, "职位", internship.getPositions());
        setField(R.id.internship_detail_salary_textview, "薪资", internship.getSalary());
        setField(R.id.internship_detail_cost_textview, "费用", String.valueOf(internship.getCost()));
        setField(R.id.internship_detail_contract_length_textview, "合同期限", internship.getContractLength());
        setField(R.id.internship_detail_work_length_textview, "工作时长", internship.getWorkLength());
        setField(R.id.internship_detail_start_time_textview, "出发时间", internship.getStartTime());
        setField(R.id.internship_detail_interview_type_textview, "面试形式", internship.getInterviewType());
        setField(R.id.internship_detail_live_textview, "住宿", internship.getLive());
        setField(R.id.internship_detail_visa_textview, "签证", internship.getVisa());
        setField(R.id.internship_detail_ticket_textview, "机票", internship.getTicket());
        setField(R.id.internship_detail_requirement_textview, "要求", internship.getRequirement());
        setField(R.id.internship_detail_special_requirement_textview, "特殊要求", internship.getSpecialRequirement());
        setField(R.id.internship_detail_description_textview, "项目介绍", internship.getDescription());
        setField(R.id.internship_detail_other_textview, "其他", internship.getOther());
    }

    private void setField(int textViewId, String label, String value) {
        TextView textView = (TextView) findViewById(textViewId);
        textView.setText(label + "：" + value);
    }

    public void favoriteButtonClicked(View view) {
        ParseUser.getCurrentUser().addUnique("internshipFavorite", internship.getId());
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    getOneButtonAlert("收藏成功");
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Same rules as the employer screen; an internship has no positions to choose from, so the
     * application is saved straight away.
     */
    public void applyButtonClicked(View view) {
        if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
        query.whereEqualTo("isValid", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    getOneButtonAlert("出现错误，请稍后再试");
                    return;
                }
                if (objects.size() != 0) {
                    getOneButtonAlert("已有正在申请的项目\n每个用户只能同时申请一个项目，如需更换项目请前往我的申请页面");
                    return;
                }

                ParseObject application = new ParseObject("Applications");
                application.put("userId", ParseUser.getCurrentUser().getObjectId());
                application.put("projectId", internship.getId());
                application.put("projectType", "internship");
                application.put("applicationStage", "0");
                application.put("isValid", true);
                application.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Toast.makeText(thisActivity, "申请已提交，请在我的申请页面查看进度", Toast.LENGTH_SHORT).show();
                        } else {
                            getOneButtonAlert("出现错误，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
