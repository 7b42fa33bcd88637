/*
 * Shows the language test chooser and, on the first visit only, a four-page onboarding tutorial.
 * Tapping a test button opens the preparation screen with that button's label as the test name.
 */
package com.example.josh.chuangxing.LanguageTest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;
import com.jrejaud.onboarder.OnboardingActivity;
import com.jrejaud.onboarder.OnboardingPage;

import java.util.LinkedList;
import java.util.List;

public class LanguageTestSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_test_selection);

        TinyDB db = new TinyDB(this);

        // The flag is stored before the tutorial starts, so it counts as seen even if the user
        // leaves it early.
        if (! db.getBoolean("sawTestTutorial")) {
            db.putBoolean("sawTestTutorial", true);
            // 设置onboarding页面内容
            OnboardingPage page1 = new OnboardingPage("欢迎您参加外语水平测试！", "关于测试语种，详见招聘简章内语言要求一栏。本测试仅为口语测试，测试题目为随机抽取。您只需在光线明亮的地方录制视频即可，每段视频时长不超过90秒。", R.drawable.benefits_of_video_interviewing, "下一页");
            OnboardingPage page2 = new OnboardingPage("四种颜色！", "测试后，客服将在两个工作日内，根据您的综合情况将测试结果以不同颜色标注并发送给您。颜色由浅至深分为四个等级，分别为白色、黄色、橙色和红色。", R.drawable.four_colors, "下一页");
            OnboardingPage page3 = new OnboardingPage("报名项目！", "在招聘简章可以看到每个岗位的语言要求，符合您的语言评级或低于您的语言评级的项目均可报考。如您的评级为红色，则可以报考该语种的全部项目。", R.drawable.language_req, "下一页");
            OnboardingPage page4 = new OnboardingPage("联系客服！", "如有对测试或项目有疑问，请联系客服咨询。", R.drawable.customer_ser, "明白了");

            // 加入list中
            List<OnboardingPage> pages = new LinkedList<>();
            pages.add(page1);
            pages.add(page2);
            pages.add(page3);
            pages.add(page4);

            // Pages are shown in list order over a white background colour resource; the last
            // page's button reads 明白了 instead of 下一页.
            Bundle bundle = OnboardingActivity.newBundleColorBackground(R.color.colorWhite, pages);
            Intent intent = new Intent(this, OnboardingActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void getToTest(View view) {
        Button testButton = (Button)view;
        Intent intent = new Intent(this, LanguageTestPrepareActivity.class);
        // The label must match one of the names the preparation screen maps, such as 日语测试;
        // otherwise the raw label becomes the language key.
        intent.putExtra("LANGUAGE_KEY", testButton.getText().toString());
        startActivity(intent);
    }
}
