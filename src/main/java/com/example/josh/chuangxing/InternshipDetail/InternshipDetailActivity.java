/*
 * Decodes one internship from its Gson JSON extra and writes label：value lines into fixed
 * TextViews, loading the first image address into the header when there is one. Favoriting and
 * applying go through EmployerDetailActivity's static helpers. That means the login check, the
 * one-valid-application rule and the saved Applications row work the same way as for employers.
 * This screen passes its own favorite field and the project type "internship".
 */
package com.example.josh.chuangxing.InternshipDetail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.EmployerDetail.EmployerDetailActivity;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.R;
import com.google.gson.Gson;

/**
 * Shows one internship passed as Gson JSON under INTERNSHIP_KEY.
 */
public class InternshipDetailActivity extends AppCompatActivity {

    Internship internship;
    ImageView topImageView;
    /**
     * Lets the Runnable in applyButtonClicked pass the activity, because inside it this refers to
     * the Runnable.
     */
    InternshipDetailActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internship_detail);

        // A missing INTERNSHIP_KEY makes Gson return null, so the extra must hold valid JSON for
        // every line below to run.
        internship = new Gson().fromJson(getIntent().getStringExtra("INTERNSHIP_KEY"), Internship.class);

        setTitle(internship.getName());
        topImageView = findViewById(R.id.internship_detail_top_imageview);
        // With no image addresses the header keeps its layout default.
        if (internship.getImageURLs().size() != 0) {
            Glide.with(this).load(internship.getImageURLs().get(0)).into(topImageView);
        }

        setField(R.id.internship_detail_name_textview, "项目名称", internship.getName());
        setField(R.id.internship_detail_country_textview, "国家", internship.getCountry());
        setField(R.id.internship_detail_positions_textview, "职位", internship.getPositions());
        setField(R.id.internship_detail_salary_textview, "薪资", internship.getSalary());
        // Cost goes through String.valueOf because setField takes text. The other values are
        // passed as they are.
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

    /**
     * Each id must name a TextView in activity_internship_detail, or findViewById returns null.
     */
    private void setField(int textViewId, String label, String value) {
        TextView textView = findViewById(textViewId);
        // Joins with a full-width colon: label 国家 and value 美国 show as 国家：美国. A null value shows
        // as the text null.
        textView.setText(label + "：" + value);
    }

    public void favoriteButtonClicked(View view) {
        // Internship ids go to "internshipFavorite", a list separate from the employers'
        // "favorites".
        EmployerDetailActivity.saveFavorite(this, "internshipFavorite", internship.getId());
    }

    /**
     * Same rules as the employer screen; an internship has no positions to choose from, so the
     * application is saved straight away.
     */
    public void applyButtonClicked(View view) {
        EmployerDetailActivity.checkCanApply(this, new Runnable() {
            @Override
            public void run() {
                // Stores the internship's getId() as projectId, where the employer screen stores a
                // project's objectId.
                EmployerDetailActivity.saveApplication(thisActivity, internship.getId(), "internship");
            }
        });
    }
}
