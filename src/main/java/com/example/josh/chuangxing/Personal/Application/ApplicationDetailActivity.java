/*
 * Shows the progress of one overseas job or internship application and offers a single next action
 * for its stage. onCreate decodes the application, employer, internship and project from JSON
 * intent extras. It maps the stage string to a status text, a percentage and a function button
 * label, then loads the header image and name. functionButtonClicked chooses its action by
 * comparing that label text, so the labels set in onCreate and in the interview-time callback
 * route every tap. cancelButtonClicked and the failed-stage action both mark a stored Parse
 * application record invalid.
 */
package com.example.josh.chuangxing.Personal.Application;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.Personal.Fillin.FillinActivity;
import com.example.josh.chuangxing.Projects.Project;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the decoded models and the views in fields so that the click handlers and the asynchronous
 * Parse and payment callbacks can read and update them after onCreate has run.
 */
public class ApplicationDetailActivity extends AppCompatActivity {

    /**
     * Decoded in onCreate from intent extras. Gson returns null for a null JSON string, so
     * employer, project and internship are null whenever their extra is absent.
     */
    Employer employer;
    Project project;
    Internship internship;
    CXApplication application;
    MaterialProgressBar progressBar;
    ImageView topImageView;
    TextView projectNameTextView;
    TextView statusTextView;
    TextView percentageTextView;
    /**
     * The text of this button is the action key that functionButtonClicked compares against, so
     * changing a label here or in onCreate changes which branch a tap takes.
     */
    Button functionButton;
    Button cancelButton;
    /**
     * Anonymous listeners and callbacks below cannot use this to mean the activity, so they use
     * this reference as the context for dialogs, intents and the payment call.
     */
    ApplicationDetailActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_detail);

        // Registers the WeChat app id with BCPay once per screen, before the deposit branch can
        // request a WX_APP payment.
        BCPay.initWechatPay(this, "WECHAT_APP_ID");

        Gson gson = new Gson();
        Intent i = getIntent();
        Log.d("checkApplicationExtra", i.getStringExtra("APPLICATION_KEY"));
        // The application extra must be present, because its stage is read immediately and again
        // in every branch below.
        application = gson.fromJson(i.getStringExtra("APPLICATION_KEY"), CXApplication.class);
        employer = gson.fromJson(i.getStringExtra("EMPLOYER_KEY"), Employer.class);
        internship = gson.fromJson(i.getStringExtra("INTERNSHIP_KEY"), Internship.class);
        project = gson.fromJson(i.getStringExtra("PROJECT_KEY"), Project.class);
        TinyDB tinyDB = new TinyDB(this);
        // Records the stage just shown in TinyDB under lastApplicationStage each time this screen
        // opens.
        tinyDB.putString("lastApplicationStage", application.getApplicationStage());

        topImageView = findViewById(R.id.application_detail_top_imageview);
        projectNameTextView = findViewById(R.id.application_detail_activity_project_name_textview);
        statusTextView = findViewById(R.id.application_detail_activity_status_textview);
        percentageTextView = findViewById(R.id.application_detail_percentage_textview);
        functionButton = findViewById(R.id.application_detail_function_button);
        cancelButton = findViewById(R.id.application_detail_activity_cancel_button);
        progressBar = findViewById(R.id.activity_detail_progress_bar);
        // With a maximum of 100, each stage can pass its percentage directly as progress, so the
        // bar and the percentage text always match.
        progressBar.setMax(100);

        // Stages are compared as strings. Stages 0 to 10 step by 7 percent, so stage 2 gives
        // (2+1)×7 = 21. Stage 11 jumps to 91, stage 12 to 100, and 999 marks failure at 0. A stage
        // outside this chain leaves the texts, the progress and both buttons as the layout defines
        // them.
        if (application.getApplicationStage().equals("0")) {
            statusTextView.setText("已提交初步审核材料，正在进行审核");
            percentageTextView.setText("7%");
            progressBar.setProgress(7);
            // Stage 0 offers no action, so the function button is hidden. The later stages set
            // only its label and keep the visibility the layout gives it.
            functionButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (application.getApplicationStage().equals("1")) {
            statusTextView.setText("已通过初步审核，等待完善简历材料");
            percentageTextView.setText("14%");
            progressBar.setProgress(14);
            // This label makes a tap open FillinActivity, the same as the stage 5 label.
            functionButton.setText("点击去完善");
            cancelButton.setVisibility(View.VISIBLE);
        } else if (application.getApplicationStage().equals("2")) {
            statusTextView.setText("已完成简历完善，等待缴纳押金");
            percentageTextView.setText("21%");
            progressBar.setProgress(21);
            // This label makes a tap show the deposit agreement and then request the WeChat
            // payment.
            functionButton.setText("点击缴纳押金");
            cancelButton.setVisibility(View.VISIBLE);
        } else if (application.getApplicationStage().equals("3")) {
            cancelButton.setVisibility(View.VISIBLE);
            // At stage 3, only job applications whose employer uses video interviews can pick an
            // interview time, and only until the user record has interviewPreference. Every other
            // case shows a label that opens customer service.
            if (application.getProjectType().equals("job")) {
                if (employer.getInterviewType().equals("视频面试")) {
                    // The interview-time dialog puts interviewPreference on this same cached
                    // current user, so reopening after a successful save lands in this branch.
                    if (ParseUser.getCurrentUser().has("interviewPreference")) {
                        statusTextView.setText("等待面试，有问题请联系客服");
                        percentageTextView.setText("28%");
                        progressBar.setProgress(28);
                        functionButton.setText("联系客服");
                    } else {
                        statusTextView.setText("已完成押金缴纳，等待面试");
                        percentageTextView.setText("28%");
                        progressBar.setProgress(28);
                        functionButton.setText("选择面试时间");
                    }
                } else {
                    statusTextView.setText("已完成押金缴纳，等待面试");
                    percentageTextView.setText("28%");
                    progressBar.setProgress(28);
                    functionButton.setText("联系客服安排面试");
                }
            } else {
                statusTextView.setText("已完成押金缴纳，等待面试");
                percentageTextView.setText("28%");
                progressBar.setProgress(28);
                functionButton.setText("联系客服安排面试");
            }
        } else if (application.getApplicationStage().equals("4")) {
            // Stages 0 to 7 keep the cancel button visible, so the application can still be
            // withdrawn.
            cancelButton.setVisibility(View.VISIBLE);
            statusTextView.setText("已完成第一次面试，等待复试");
            percentageTextView.setText("35%");
            progressBar.setProgress(35);
            functionButton.setText("联系客服安排面试");
        } else if (application.getApplicationStage().equals("5")) {
            cancelButton.setVisibility(View.VISIBLE);
            statusTextView.setText("已经通过面试，等待填写补充信息");
            percentageTextView.setText("42%");
            progressBar.setProgress(42);
            functionButton.setText("点击填写补充信息");
        } else if (application.getApplicationStage().equals("6")) {
            cancelButton.setVisibility(View.VISIBLE);
            statusTextView.setText("已经完成信息补充，正在等待签约与尾款");
            percentageTextView.setText("49%");
            progressBar.setProgress(49);
            functionButton.setText("点击联系客服签约");
        } else if (application.getApplicationStage().equals("7")) {
            cancelButton.setVisibility(View.VISIBLE);
            statusTextView.setText("等待后续材料，点击按钮上传");
            percentageTextView.setText("56%");
            progressBar.setProgress(56);
            functionButton.setText("点击上传");
        } else if (application.getApplicationStage().equals("8")) {
            // From stage 8 onward, and for the failed stage, cancel is hidden, so withdrawing is
            // no longer offered here.
            statusTextView.setText("正在等待签证申请，有问题请联系客服");
            percentageTextView.setText("63%");
            progressBar.setProgress(63);
            functionButton.setText("点击联系客服");
            cancelButton.setVisibility(View.GONE);
        } else if (application.getApplicationStage().equals("9")) {
            statusTextView.setText("正在等待验证签证，点击按钮验证");
            percentageTextView.setText("70%");
            progressBar.setProgress(70);
            functionButton.setText("点击验证");
            cancelButton.setVisibility(View.GONE);
        } else if (application.getApplicationStage().equals("10")) {
            statusTextView.setText("正在等待机票申请，有问题请联系客服");
            percentageTextView.setText("77%");
            progressBar.setProgress(77);
            functionButton.setText("联系客服");
            cancelButton.setVisibility(View.GONE);
        } else if (application.getApplicationStage().equals("11")) {
            statusTextView.setText("请确认机票及行程单");
            percentageTextView.setText("91%");
            progressBar.setProgress(91);
            functionButton.setText("点击确认");
            cancelButton.setVisibility(View.GONE);
        } else if (application.getApplicationStage().equals("12")) {
            statusTextView.setText("申请成功，请等待出境！有问题可联系客服");
            percentageTextView.setText("100%");
            progressBar.setProgress(100);
            functionButton.setText("联系客服");
            cancelButton.setVisibility(View.GONE);
        } else if (application.getApplicationStage().equals("999")) {
            statusTextView.setText("申请失败");
            percentageTextView.setText("0%");
            progressBar.setProgress(0);
            // This label makes a tap invalidate the stored application and then suggest other
            // projects.
            functionButton.setText("知道了");
            cancelButton.setVisibility(View.GONE);
        }

        progressBar.clearAnimation();

        // An internship takes precedence over an employer and project. The header image uses the
        // first URL, none when the image list is empty. When neither case applies, the header
        // stays unset.
        if (internship != null ){
            Glide.with(this).load(internship.getImageURLs().isEmpty() ? null : internship.getImageURLs().get(0)).into(topImageView);
            projectNameTextView.setText(internship.getName());
        } else if (employer != null && project != null)  {
            Glide.with(this).load(employer.getImageURLs().isEmpty() ? null : employer.getImageURLs().get(0)).into(topImageView);
            // Employer name and project position are joined with no separator.
            projectNameTextView.setText(employer.getName() + project.getPosition());

        }
    }

    /**
     * Asks for confirmation before withdrawing. The negative button, labelled cancel, performs the
     * withdrawal, while the neutral button only dismisses the dialog.
     */
    public void cancelButtonClicked(View view) {
        Log.d("trying to get payment", "ccc");
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setMessage("确定要取消申请吗？如果有提交押金可以选择申请其他项目或是联系客服退款");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Finds the current user's Applications records still flagged isValid and
                        // flips only the first one returned to false. On a query error or an empty
                        // result nothing is saved and no alert appears.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
                        query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
                        query.whereEqualTo("isValid", true);
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e == null && objects.size() != 0){
                                    ParseObject o = objects.get(0);
                                    o.put("isValid", false);
                                    o.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                getOneButtonAlert("取消成功");
                                            } else {
                                                getOneButtonAlert("取消失败，请稍后再试");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The dialog closes at once. The success or failure alert comes later,
                        // from the save callback, on the activity itself.
                        dialog.cancel();
                    }
                });

        builder.setNeutralButton(
                "不取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a dismissible message with a single OK button. It reports the results of background
     * saves and of cancelled or failed payments.
     */
    private void getOneButtonAlert(String alertTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertTitle);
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

    /**
     * Formats the current time to the millisecond as 17 digits: a 4-digit year, then month, day,
     * hour, minute and second at 2 digits each, then 3 for milliseconds. Two calls in the same
     * millisecond return the same number.
     */
    public static String genBillNum() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String orderName = sdf.format(new Date());
        return orderName;
    }

    /**
     * Chooses the action by the button's current text, not by the stage field. A label that
     * matches no branch below makes the tap do nothing.
     */
    public void functionButtonClicked(View view) {
        Log.d("trying to get payment", "bbb");
        if (functionButton.getText().equals("点击去完善") ||
                functionButton.getText().equals("点击填写补充信息")) {
            Intent intent = new Intent(this, FillinActivity.class);
            // Passes the application on as JSON under the same key this activity reads it from.
            intent.putExtra("APPLICATION_KEY", new Gson().toJson(application, CXApplication.class));
            startActivity(intent);
        } else if (functionButton.getText().equals("点击联系客服缴费") ||
                functionButton.getText().equals("联系客服") ||
                functionButton.getText().equals("点击联系客服签约") ||
                functionButton.getText().equals("点击联系客服") ||
                functionButton.getText().equals("点击联系客服缴纳押金") ||
                functionButton.getText().equals("联系客服安排面试")){
            // Builds the user identity for the Unicorn customer service chat. setUserInfo runs
            // before openServiceActivity so the chat opens with this user's data attached.
            ConsultSource source = new ConsultSource("https://service.example/", "星途海外", "custom information string");
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = ParseUser.getCurrentUser().getObjectId();
            // The token is a fixed string, sent the same for every user.
            userInfo.authToken = "auth-token-from-user-server";
            JSONArray array = new JSONArray();
            JSONObject realName = new JSONObject();
            JSONObject mobilePhone = new JSONObject();
            try {
                realName.put("key", "real_name");
                // The real_name entry carries the Parse object id rather than a name.
                realName.put("value", ParseUser.getCurrentUser().getObjectId());
                // The mobile_phone value is the phone number a signed-up user has as username. For
                // an anonymous user the entry is sent with its key and hidden flag but no value.
                if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())){
                    mobilePhone.put("value", ParseUser.getCurrentUser().getUsername());
                }
                mobilePhone.put("key", "mobile_phone");
                mobilePhone.put("hidden", false);
                array.put(realName);
                array.put(mobilePhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userInfo.data = array.toString();
            Unicorn.setUserInfo(userInfo);
            Unicorn.openServiceActivity(this, "星途客服", source);
        } else if (functionButton.getText().equals("选择面试时间")) {
            // Fifteen fixed slots, three per day from Sunday to Thursday. The chosen text itself
            // is what gets saved.
            List<String> times = new ArrayList<>(Arrays.asList(new String[]{
                    "周日下午2-5点", "周日下午5-7点", "周日晚上7-9点",
                    "周一下午2-5点", "周一下午5-7点", "周一晚上7-9点",
                    "周二下午2-5点", "周二下午5-7点", "周二晚上7-9点",
                    "周三下午2-5点", "周三下午5-7点", "周三晚上7-9点",
                    "周四下午2-5点", "周四下午5-7点", "周四晚上7-9点"
            }));
            new LovelyChoiceDialog(thisActivity)
                    .setTopColorRes(R.color.primaryColor)
                    .setTitle("选择职位")
                    .setMessage("请选择意向职位")
                    .setItems(times, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(int position, String item) {
                            // Sets the preference on the cached current user, which the stage 3
                            // check in onCreate reads. On success, the labels switch so the next
                            // tap opens customer service, while the progress keeps its stage
                            // value. On failure, the labels stay and the user can pick again.
                            ParseUser.getCurrentUser().put("interviewPreference", item);
                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        statusTextView.setText("等待面试，有问题请联系客服");
                                        functionButton.setText("联系客服");
                                        getOneButtonAlert("填写成功，客服将在近期与你联系确认面试时间");
                                    } else {
                                        getOneButtonAlert("出现错误，请稍后再试");
                                    }
                                }
                            });
                        }
                    })
                    .show();
        } else if (functionButton.getText().equals("点击缴纳押金")) {

            // A payment is requested only after the user agrees to the agreement text. The cancel
            // button just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("甲方：远帆服务公司地址：示例省示例市示例路1号/示例省示例市示例路2号电话：000-00000000/00000001乙方：意向应聘海外岗位人员根据乙方申请参加赴境外工作面试的意向，鉴于职位名额有限，为确认乙方面试诚意，甲乙双方经协商，特就乙方参加境外视频面试一事，在平等自愿的基础上签订本协议。一、甲方责任：（一）向雇主了解乙方的工作岗位、薪资待遇、工作地点等情况，并告知乙方。（二）安排乙方参加雇主的面试，并在面试前给与指导培训以及告知面试结果。（三）录取后，甲方协助并指导乙方办理赴境外工作的相关手续，确保乙方在境外合法工作居留。（四）本协议签订时，甲方已明确提示乙方赴境外工作的具体内容、职责、责任和风险。二、乙方责任：（一）乙方参加面试前需向甲方缴纳面试诚意押金人民币壹仟元整（￥1000.00）。（二）乙方被雇主确认录取后，该押金将自动转入外派总服务费中，乙方根据录取项目的收费标准，补齐剩余服务费用即可。如乙方录取后由于个人原因改变意愿，放弃赴境外工作，则乙方同意将已交纳的押金作为违约金赔偿给甲方。如乙方未被境外雇主方录用；或未经乙方同意，境外雇主方提供的岗位与乙方的申请岗位不符，甲方可以根据乙方意愿为其继续推荐同级别项目；不愿转报其他项目的，可向甲方提出退款申请，甲方应在在接到退款申请后三个工作日内，将收取的押金退还乙方指定账户，但不再承担其他赔偿责任。若乙方最终未取得前往国家/地区的签证，则上述押金及预交款均有甲方不计利息全额退还，但不再承担其他赔偿责任。乙方办理出国手续的花销如护照、体检费用、签证费等均由乙方自理。本协议自同意之日起生效，至双方各自履行完此次约定的责任和义务时止。");
            builder.setCancelable(true);
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("trying to get payment", "aaa");
                            BCCallback bcCallback = new BCCallback() {
                                @Override
                                public void done(BCResult bcResult) {
                                    Log.d("trying to pay", "payingyo");
                                    // The callback result is cast to BCPayResult, and its result
                                    // string picks the message. Only SUCCESS leads to closing the
                                    // screen, once the user confirms. CANCEL and FAIL show a
                                    // message and keep the screen open, and any other result
                                    // string shows nothing.
                                    final BCPayResult bcPayResult = (BCPayResult) bcResult;
                                    switch (bcPayResult.getResult()) {
                                        case "SUCCESS":
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                            builder.setMessage("缴费成功\n系统核对无误后将推进您的申请！请勿重复付费");
                                            builder.setCancelable(true);
                                            builder.setNeutralButton(
                                                    "好的",
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            // Closes this screen after the success message. The
                                                            // stage is not changed here, so the server side must
                                                            // advance it.
                                                            finish();
                                                        }
                                                    });
                                            final AlertDialog alert = builder.create();
                                            alert.show();
                                            break;
                                        case "CANCEL":
                                            getOneButtonAlert("支付取消:\n" + "支付取消");
                                            break;
                                        case "FAIL":
                                            getOneButtonAlert("支付失败, 原因:" + bcPayResult.getErrCode() + "\n" + bcPayResult.getErrMsg() + "\n" + bcPayResult.getDetailInfo());
                                    }
                                }
                            };

                            // The optional map sends the user's Parse object id along with the
                            // bill.
                            Map<String, String> map = new HashMap<>();
                            map.put("userId", ParseUser.getCurrentUser().getObjectId());
                            BCPay.PayParams payParams = new BCPay.PayParams();
                            payParams.channelType = BCReqParams.BCChannelTypes.WX_APP;
                            payParams.billTitle = "远帆星途押金";//订单标题
                            payParams.billTotalFee = 1;//订单总金额
                            // Each payment attempt gets a fresh time-based number from genBillNum.
                            payParams.billNum = genBillNum();//订单流水号
                            payParams.optional = map;//扩展参数
                            // The activity reference is used because this call sits inside the
                            // dialog listener, where this is the listener.
                            BCPay.getInstance(thisActivity).reqPaymentAsync(payParams, bcCallback);

                        }
                    }

            );
            builder.setNegativeButton(
                    "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else if (functionButton.getText().equals("点击上传")) {
            // Starts the upload screen with a title and description for the first material, the
            // front of an identity card.
            Intent intent = new Intent(thisActivity, UploadActivity.class);
            intent.putExtra("TITLE_KEY", "身份证正面");
            intent.putExtra("DESC_KEY", "请扫面身份证正面（人像）上传");
            startActivity(intent);
        } else if (functionButton.getText().equals("点击验证")) {
            // The same verify screen serves both the visa check here and the ticket check below;
            // only the title and description extras differ.
            Intent intent = new Intent(thisActivity, VerifyActivity.class);
            intent.putExtra("TITLE_KEY", "请验证签证信息");
            intent.putExtra("DESC_KEY", "请确保签证信息准确无误");
            startActivity(intent);
        } else if (functionButton.getText().equals("点击确认")) {
            Intent intent = new Intent(thisActivity, VerifyActivity.class);
            intent.putExtra("TITLE_KEY", "请验证机票信息");
            intent.putExtra("DESC_KEY", "请确保机票信息准确无误");
            startActivity(intent);
        } else if (functionButton.getText().equals("知道了")) {
            // For a failed application, acknowledging invalidates the user's first valid
            // Applications record, just like a confirmed cancel. A message appears only when the
            // save succeeds, while errors and empty results show nothing.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
            query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
            query.whereEqualTo("isValid", true);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null && objects.size() != 0){
                        ParseObject o = objects.get(0);
                        o.put("isValid", false);
                        o.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                    builder.setMessage("去看看别的项目吧~");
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
                        });
                    }
                }
            });
        }
    }
}
