/*
 * Runs an eight-question survey as a chain of dialogs and saves the answers to the current Parse
 * user. onCreate fills two parallel lists of questions and answer options. startClicked shows the
 * question at currentNum. Each dialog's button appends that question's selections to results,
 * advances currentNum and shows the next dialog. Indices 0, 5 and 6 use single-choice dialogs and
 * the rest use multi-choice. After index 7 the collected lists are saved as surveyAnswers, and a
 * failed save resets the state so the survey can start over.
 */
package com.example.josh.chuangxing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class SurveyActivity extends AppCompatActivity {
    /**
     * One list of chosen option strings per answered question, kept in question order.
     */
    ArrayList<ArrayList<String>> results = new ArrayList<>();
    /**
     * Index of the question being shown, read by every dialog listener as the index into both
     * arrays.
     */
    int currentNum = 0;
    ArrayList<String> questionsArray = new ArrayList<>();
    /**
     * Parallel to questionsArray: entry i holds the option strings for question i.
     */
    ArrayList<ArrayList<String>> answersArray = new ArrayList<>();
    SurveyActivity thisActivity = this;
    /**
     * Selections for the current question only; a new list replaces it for each question.
     */
    ArrayList<String> currentSelections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        questionsArray = new ArrayList<>(Arrays.asList("1. 您是否已毕业？", "2. 您已掌握下面几种语言？ [多选题] ", "3. 您觉得自己目前的优势是什么 [多选题]", "4. 下列是否有您想去实习/工作的国家/地区？ [多选题] ", "5. 您愿意去国外从事的职位有？ [多选题] ", "6. 父母是否支持您出国工作吗？ [单选题]", "7. 如果选择就业，您希望选择下列哪种类型的工作 [单选题] ", "8. 您出国实习/就业的目的是 [多选题]"));
        answersArray = new ArrayList<>(Arrays.asList(
                new ArrayList<String>(Arrays.asList("已经毕业", "尚未毕业")),
                new ArrayList<String>(Arrays.asList("粤语", "英语", "日语", "法语", "西班牙语", "泰语", "韩语", "阿拉伯语")),
                new ArrayList<String>(Arrays.asList("专业知识技能", "实习或工作经验", "沟通能力（外语）","家庭经济实力", "国际背景（曾有过海外就业，旅游，游学，实习，留学经历）", "上述都具备，实力强大到没朋友")),
                new ArrayList<String>(Arrays.asList("阿联酋", "卡塔尔", "新加坡", "马尔代夫", "澳门", "马来西亚", "泰国（实习）", "美国/英国（实习）", "西班牙/法国（实习）")),
                new ArrayList<String>(Arrays.asList("商场奢侈品销售", "酒店前厅部餐饮部客房部等岗位", "机场免税店销售助理", "旅行社导游/操作等岗位","旅行社会计或其他", "乐园类客服等岗位", "厨师")),
                new ArrayList<String>(Arrays.asList("支持", "不支持")),
                new ArrayList<String>(Arrays.asList("能够锻炼自身能力，即使薪资暂时未满预期的工作", "未来发展前景优越的工作", "自己专业对口的工作")),
                new ArrayList<String>(Arrays.asList("赚钱", "旅游，开拓眼界", "积累工作经验", "提高语言沟通口语能力", "提高工作能力，拓展人脉，为未来跳转专业对口工作而准备"))
        ));
    }

    public void skipClicked(View view) {
        finish();
    }

    public void startClicked(View view) {
        // Begins at currentNum, which is 0 on first entry and again after a failed save.
        getQuestion(questionsArray.get(currentNum), answersArray.get(currentNum));
    }

    /**
     * Shows one question dialog; its button calls this method for the next index, so the survey
     * advances through callbacks rather than a loop.
     */
    private void getQuestion(String question, final ArrayList<String> answers) {
        // A fresh list is needed because results keeps a reference to the previous one; clearing
        // that list would also empty the answer already recorded.
        currentSelections = new ArrayList<>();
        // Questions 1, 6 and 7 are single choice, the rest multiple choice
        if (currentNum != 0 && currentNum != 5 && currentNum != 6) {
            final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this);

            builder.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT);
            builder.setMessage(questionsArray.get(currentNum));

            // Populate the dialog with options

            boolean[] checkItems = new boolean[answersArray.get(currentNum).size()];
            Arrays.fill(checkItems, false);
            builder.setMultiChoiceItems(answersArray.get(currentNum).toArray(new String[0]), checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // Adds or removes the option text. remove drops one matching string, so
                        // the saved list keeps the order in which options were checked.
                        currentSelections.add(answersArray.get(currentNum).get(which));
                    } else {
                        currentSelections.remove(answersArray.get(currentNum).get(which));
                    }
                }
            });



            builder.addButton("NEXT", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing NEXT with nothing checked records an empty list for this
                            // question.
                            results.add(currentSelections);
                            dialog.dismiss();
                            currentNum += 1;
                            // Only this multi-choice branch saves, because the last question,
                            // index 7, is multi-choice.
                            if (currentNum < 8) {
                                getQuestion(questionsArray.get(currentNum), answersArray.get(currentNum));
                            } else {
                                // Stored on the user as a list of eight lists, where index i
                                // answers question i+1.
                                ParseUser.getCurrentUser().put("surveyAnswers", results);
                                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity);
                                            alertBuilder.setMessage("提交成功！");
                                            alertBuilder.setCancelable(true);
                                            alertBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    // After a successful save, confirming closes the
                                                    // survey screen.
                                                    finish();
                                                }
                                            });
                                            AlertDialog dialog = alertBuilder.create();
                                            dialog.show();
                                        } else {
                                            // 开始 starts the survey again
                                            currentNum = 0;
                                            results = new ArrayList<>();
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity);
                                            alertBuilder.setMessage("出现错误，请稍后再试");
                                            alertBuilder.setCancelable(true);
                                            alertBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    // Only the message closes; the user restarts through
                                                    // startClicked, which now begins at the first
                                                    // question again.
                                                    dialog.cancel();
                                                }
                                            });
                                            AlertDialog dialog = alertBuilder.create();
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    });
            builder.show();
        } else {
            final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this);

            // Set title
            builder.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT);
            builder.setTitle(questionsArray.get(currentNum));

            // Pressing 确定 without choosing an option records the empty list set at the top of this
            // method.
            builder.setSingleChoiceItems(answersArray.get(currentNum).toArray(new String[0]), 3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The selected answer, recorded when the button is pressed
                    currentSelections = new ArrayList<String>(Arrays.asList(answersArray.get(currentNum).get(which)));
                }
            });

            builder.addButton("确定", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            results.add(currentSelections);
                            dialog.dismiss();
                            currentNum += 1;
                            // Single-choice questions sit at indices 0, 5 and 6, so the next index
                            // here is at most 7 and the survey never ends in this branch.
                            if (currentNum < 8) {
                                getQuestion(questionsArray.get(currentNum), answersArray.get(currentNum));
                            }
                        }
                    });



            builder.show();



        }
    }
}
