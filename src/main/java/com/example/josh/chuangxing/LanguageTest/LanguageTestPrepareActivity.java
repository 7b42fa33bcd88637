/*
 * Lets a user start a spoken language test, wait for its score, or see the graded colour for one
 * language. onCreate turns the test name from the selection screen into a language key such as
 * english. onResume then refreshes the current Parse user and branches on the integer field named
 * key plus Level: it loads questions from the EnglishTest class, shows a waiting notice, or shows
 * the grade colour. The shared language and questions fields carry that state to
 * startButtonClicked, which either opens the Unicorn customer service chat or starts the video
 * activity with the key and the question list.
 */
package com.example.josh.chuangxing.LanguageTest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageTestPrepareActivity extends AppCompatActivity {
    Button startButton;
    TextView welcomeTextview, colorView;
    TextView welcomeTitle;
    /**
     * Holds the display test name until onCreate maps it. An unmatched name stays as it is, so the
     * level field read later is that raw name plus Level.
     */
    String language = "";
    /**
     * Filled by the query in onResume and passed to the video activity; it stays empty until that
     * query returns with usable objects.
     */
    ArrayList<String> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_test_prepare);

        // 按钮
        startButton = findViewById(R.id.language_test_prepare_start_button);
        // Only the question-loading branch in onResume sets this back to enabled.
        startButton.setEnabled(false);

        // textview
        welcomeTextview = findViewById(R.id.language_test_prepare_content_textview);
        welcomeTitle = findViewById(R.id.language_test_prepare_title_textview);

        colorView = findViewById(R.id.language_test_prepare_activity_color_view);
        // 获取语言
        language = getIntent().getStringExtra("LANGUAGE_KEY");
        if (language.equals("日语测试")) {
            language = "japanese";
        }
        else if (language.equals("英语测试")) {
            language = "english";
        }
        else if (language.equals("法语测试")) {
            language = "french";
        }
        else if (language.equals("西班牙语测试"))  {
            language = "spanish";
        }
        else if (language.equals("中文测试")) {
            language = "chinese";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the user on every resume so the level reflects the server copy rather than the
        // cached one; on an error the screen keeps its current state.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    return;
                }
                ParseUser temp = (ParseUser) object;
                // A value of -2 means no test has been taken; for english the field read is
                // englishLevel.
                if (temp.getInt(language + "Level") == -2) {
                    // get question from parseobject
                    ParseQuery testQuery = new ParseQuery("EnglishTest");
                    // Every language's questions live in the EnglishTest class, told apart by
                    // their language column.
                    testQuery.whereEqualTo("language", language);
                    testQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                // An empty result leaves the button disabled and its text
                                // unchanged.
                                if (objects.size() != 0) {
                                    // A resume loads the questions afresh.
                                    questions.clear();
                                    // English questions are split into a level 1 pool and a pool
                                    // for every other level, each shuffled, and at most two are
                                    // taken from each. For example, 5 level 1 and 1 level 2
                                    // objects give 2 + 1 = 3 questions.
                                    if (language == "english") {
                                        ArrayList<String> levelOneQuestions = new ArrayList<>();
                                        ArrayList<String> levelTwoQuestions = new ArrayList<>();
                                        for (ParseObject temp : objects) {
                                            if (checkTestObject(temp).equals(true)) {
                                                if (temp.getInt("level") == 1) {
                                                    levelOneQuestions.add(temp.getString("question"));
                                                }
                                                else {
                                                    levelTwoQuestions.add(temp.getString("question"));
                                                }
                                            }
                                        }
                                        // 每个等级随机选出两个英文问题 (不足两个时全部选出)
                                        Collections.shuffle(levelOneQuestions);
                                        Collections.shuffle(levelTwoQuestions);
                                        questions.addAll(levelOneQuestions.subList(0, Math.min(2, levelOneQuestions.size())));
                                        questions.addAll(levelTwoQuestions.subList(0, Math.min(2, levelTwoQuestions.size())));

                                    }
                                    else {
                                        // Other languages take every valid question in the order
                                        // the query returned them, with no shuffling or limit.
                                        for (ParseObject temp : objects) {
                                            if (checkTestObject(temp).equals(true)) {
                                                questions.add(temp.getString("question"));
                                            }
                                        }
                                    }

                                    // The button stays disabled when no object passed
                                    // checkTestObject, which leaves the question list empty.
                                    startButton.setEnabled(!questions.isEmpty());
                                    startButton.setText("开始");
                                }
                            }

                        }
                    });

                } // 等待定级的情况
                else if (temp.getInt(language + "Level") == -1) {
                    startButton.setText("联系客服");
                    welcomeTextview.setText("您的语言测试录像已经提交，正在等待得分。有问题请点击屏幕下方按钮联系客服");
                    welcomeTitle.setText("等待结果");
                } // 已定级的情况
                else {
                    // Maps the key back to a Chinese language name for the result message; an
                    // unknown key leaves it empty.
                    String awaitingResultLanguage = "";
                    if (language.equals("japanese")) {
                        awaitingResultLanguage = "日语";
                    }
                    else if (language.equals("english")) {
                        awaitingResultLanguage = "英语";
                    }
                    else if (language.equals("french")) {
                        awaitingResultLanguage = "法语";
                    }
                    else if (language.equals("spanish"))  {
                        awaitingResultLanguage = "西班牙语";
                    }
                    else if (language.equals("chinese")) {
                        awaitingResultLanguage = "中文";
                    }

                    startButton.setText("联系客服");
                    // Levels 0 to 3 map to white, yellow, orange and red. Any other value only
                    // changes the button text and keeps the layout's title, text and colour.
                    if (temp.getInt(language + "Level") == 0) {
                        colorView.setBackgroundColor(Color.WHITE);
                        welcomeTitle.setText("白色");
                        welcomeTextview.setText("您的" + awaitingResultLanguage + "测试结果为白色，可以申请" + awaitingResultLanguage + "要求为白色的项目。如有疑问可以点击屏幕下方按钮联系客服。");
                    }
                    else if (temp.getInt(language + "Level") == 1) {
                        colorView.setBackgroundColor(Color.YELLOW);
                        welcomeTitle.setText("黄色");
                        welcomeTextview.setText("您的" + awaitingResultLanguage + "测试结果为黄色，可以申请" + awaitingResultLanguage + "要求为黄色的项目。如有疑问可以点击屏幕下方按钮联系客服。");
                    }
                    else if (temp.getInt(language + "Level") == 2) {
                        colorView.setBackgroundColor(Color.parseColor("#FF9F00"));
                        welcomeTitle.setText("橙色");
                        welcomeTextview.setText("您的" + awaitingResultLanguage + "测试结果为橙色，可以申请" + awaitingResultLanguage + "要求为橙色的项目。如有疑问可以点击屏幕下方按钮联系客服。");
                    }
                    else if (temp.getInt(language + "Level") == 3) {
                        colorView.setBackgroundColor(Color.RED);
                        welcomeTitle.setText("红色");
                        welcomeTextview.setText("您的" + awaitingResultLanguage + "测试结果为红色，可以申请" + awaitingResultLanguage + "要求为红色的项目。如有疑问可以点击屏幕下方按钮联系客服。");
                    }
                }
            }
        });

    }

    /**
     * Treats an object as a usable question only when both the question and level fields are
     * present. Their values are not checked, so a present but null field still passes.
     */
    private Boolean checkTestObject(ParseObject object) {
        if (! object.has("question")) {
            return false;
        }
        if (! object.has("level")) {
            return false;
        }

        return true;
    }

    public void startButtonClicked(View view) {
        // The button's label picks the action. Any text other than 联系客服 counts as starting the
        // test.
        if (((Button)view).getText().toString().equals("联系客服")) {
            // 七鱼自定义信息
            ConsultSource consultSource = new ConsultSource("https://support.example/", "示例公司",
                    "custom information string");
            // 设置用户上传的资料。
            YSFUserInfo userInfo = new YSFUserInfo();
            // The Parse objectId serves as the chat user id, so a current user must exist here.
            userInfo.userId = ParseUser.getCurrentUser().getObjectId(); //请注意：这里需要填入用户的唯一身份，而不能为空或者游客
            userInfo.authToken = "auth-token-from-user-server";
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            JSONObject obj1 = new JSONObject();
            try {
                obj.put("key", "real_name");//真实姓名
                obj.put("value", ParseUser.getCurrentUser().getObjectId());//在此写要传入的用户id
                // The mobile_phone entry gets the phone number (the username) of a signed-up user;
                // an anonymous user's carries just its key and hidden flag.
                if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    obj1.put("value", ParseUser.getCurrentUser().getUsername());//用户手机号码
                }
                obj1.put("key", "mobile_phone");
                obj1.put("hidden", false);
                array.put(obj);
                array.put(obj1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If a JSONException was thrown part way, the array holds only the entries added
            // before it.
            userInfo.data = array.toString();

            Unicorn.setUserInfo(userInfo);//设置用户资料
            Unicorn.openServiceActivity(this,//上下文
                    "示例公司客服", //聊天窗口的标题
                    consultSource
            );
        }
        else {
            if (language.equals("日语测试")) {
                language = "japanese";
            }
            else if (language.equals("英语测试")) {
                language = "english";
            }
            else if (language.equals("法语测试")) {
                language = "french";
            }
            else if (language.equals("西班牙语测试"))  {
                language = "spanish";
            }
            else if (language.equals("中文测试")) {
                language = "chinese";
            }

            // Sets the level to -1 on the local user object, the value onResume reads as waiting
            // for a score.
            ParseUser.getCurrentUser().put(language + "Level", -1);
            Intent intent = new Intent(this, LanguageTestVideoActivity.class);
            intent.putExtra("LANGUAGE_KEY", language);
            // ArrayList is Serializable, so the whole question list travels as one extra; it may
            // be empty if the query has not returned.
            intent.putExtra("QUESTIONS_KEY", questions);
            startActivity(intent);
        }
    }
}
