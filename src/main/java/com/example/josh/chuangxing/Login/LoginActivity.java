/*
 * Drives phone-number sign-in in two stages: an SMS code is requested through the JPush SMS SDK,
 * then the code is verified and the user is logged in or signed up on Parse with the phone number
 * as username. getSMSMessage stores the number in phoneNumVerifying and enables the login button
 * only after a code is sent, so verifyCode checks the code against the number it was sent to.
 * verifyCode chains asynchronous callbacks: the code check, a username lookup, then either a login
 * or a VipList lookup followed by a signup with default profile fields. Failures show an alert and
 * re-enable a button so the user can retry. Success closes the activity with finish().
 */
package com.example.josh.chuangxing.Login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.example.josh.chuangxing.R;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {
    private TextView phoneNumTextview;
    private TextView codeTextView;
    private Button getCodeButton;
    private Button loginButton;
    private CountDownTimer timer;
    /**
     * Number the last code was sent to, captured when the send succeeds. verifyCode and all later
     * Parse lookups use it rather than the text field. It starts empty, but the login button stays
     * disabled until a send succeeds.
     */
    private String phoneNumVerifying = "";
    /**
     * Lets the anonymous listeners pass the activity as a dialog context, since a bare this inside
     * them refers to the listener.
     */
    private LoginActivity thisActivity = this;
    /**
     * Set in the VipList lookup callback and read later in the signup callback, so it has to live
     * outside both.
     */
    private Boolean isVip=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);



        phoneNumTextview = findViewById(R.id.login_activity_phone_num_textview);
        codeTextView = findViewById(R.id.login_activity_code_textview);
        getCodeButton = findViewById(R.id.login_activity_get_code_button);
        loginButton = findViewById(R.id.login_activity_login_button);
        // Kept disabled until a code has been sent, so verification never runs without a number in
        // phoneNumVerifying.
        loginButton.setEnabled(false);



    }

    public void getSMSMessage(View view) {

        Log.d("tryingsms", "tring to get a cdoe");
        // Disabled before the async request so repeated taps don't send several codes. It is
        // re-enabled by the failure callback or when the countdown finishes.
        getCodeButton.setEnabled(false);
        SMSSDK.getInstance().getSmsCodeAsyn(phoneNumTextview.getText().toString(), "1", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String s) {
                // Freezing the number field keeps it matching phoneNumVerifying while the
                // countdown runs.
                phoneNumTextview.setEnabled(false);
                loginButton.setEnabled(true);
                phoneNumVerifying = phoneNumTextview.getText().toString();
                // Runs a 60-second cooldown that ticks each second. onTick gets the milliseconds
                // left, so 42000 shows as "42" on the send button.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long l) {
                        Log.d("ticking", "one tick");
                        getCodeButton.setText(String.valueOf(l / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // Only the number field and send button are reset here. The login button
                        // stays enabled, so the last sent code can still be checked.
                        phoneNumTextview.setEnabled(true);
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("获取验证码");
                    }
                }.start();
            }

            @Override
            public void getCodeFail(int i, String s) {
                Log.d("errorOnSMS", s);
                // Any failure code is shown to the user as a wrong phone number.
                getCodeButton.setEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setMessage("手机号错误\n请输入正确的手机号");
                builder.setCancelable(true);
                builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public void verifyCode(View view) {
        // Blocks double submission across the whole async chain. Each failure branch turns it back
        // on.
        loginButton.setEnabled(false);
        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNumVerifying, codeTextView.getText().toString(), new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String s) {
                // The current user object is either logged in below by its username or signed up.
                // Setting the phone number as username and a fixed password here feeds both paths.
                final ParseUser user = ParseUser.getCurrentUser();
                user.setUsername(phoneNumVerifying);
                user.setPassword("000000");
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                // Usernames are phone numbers, so a hit means this number has registered before.
                query.whereEqualTo("username", phoneNumVerifying);
                query.getFirstInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser userThis, ParseException e) {
                        // A null result covers both a missing user and a failed query, so either
                        // one takes the signup path.
                        if (userThis != null) {
                            Log.d("we have this user", "have");
                            // Logs in with the same fixed password that is set before signup.
                            // Success closes the activity.
                            ParseUser.logInInBackground(user.getUsername(), "000000", new LogInCallback() {
                                @Override
                                public void done(ParseUser user, ParseException e) {
                                    if (user != null) {
                                        finish();
                                    } else {
                                        loginButton.setEnabled(true);
                                        getOneButtonAlert("发生了未知错误\n请稍后再试");
                                    }
                                }
                            });
                        } else {
                            Log.d("dont have this user", "dont");


                            // A VipList row whose phoneNum matches marks the new account as VIP.
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("VipList");
                            query.whereEqualTo("phoneNum",phoneNumVerifying);
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    Log.d("we get things back","do");
                                    // No row is OBJECT_NOT_FOUND; any other error leaves the VIP
                                    // state unknown, so nothing is signed up.
                                    if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                                        loginButton.setEnabled(true);
                                        getOneButtonAlert("发生了未知错误\n请稍后再试");
                                        return;
                                    }
                                    if (object!=null) {
                                        Log.d("we are vip","vip");
                                        isVip=true;
                                        ParseUser.getCurrentUser().put("vip",true);
                                    }

                                    // Sets default profile fields on the current user before the
                                    // signup saves it. Every language level starts at -2, and both
                                    // favorites lists start empty.
                                    ParseUser.getCurrentUser().put("favorites",new ArrayList<String>());
                                    ParseUser.getCurrentUser().put("englishLevel", -2);
                                    ParseUser.getCurrentUser().put("chineseLevel", -2);
                                    ParseUser.getCurrentUser().put("japaneseLevel", -2);
                                    ParseUser.getCurrentUser().put("spanishLevel", -2);
                                    ParseUser.getCurrentUser().put("frenchLevel", -2);
                                    ParseUser.getCurrentUser().put("internshipFavorite", new ArrayList<String>());
                                    ParseUser.getCurrentUser().put("fillin1Finished", false);

                                    // Signs up user from the outer callback. The VIP flag and
                                    // defaults above were put on ParseUser.getCurrentUser(), the
                                    // same call user was taken from.
                                    user.signUpInBackground(new SignUpCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                // VIP users see the privilege list, and the activity
                                                // closes only when they tap its button. Other users
                                                // close at once.
                                                if (isVip) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                                    builder.setMessage("VIP特权\n系统发现您为创行VIP用户，享有以下特权\n①所有项目收费VIP可见\n" +
                                                            "②免初步审核报名项目\n③个性化岗位定制\n④一对一面试指导\n⑤优先岗位匹配\n⑥协助申请国际名校（专升硕，本升硕）\n" +
                                                            "⑦归国工作推荐，入职名企管理岗\n⑧推荐新人（成功出境）获得外派服务费抵用红包");
                                                    builder.setCancelable(true);
                                                    builder.setNeutralButton("太棒了", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    });

                                                    AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();

                                                } else {
                                                    finish();
                                                }
                                            } else {
                                                loginButton.setEnabled(true);
                                                getOneButtonAlert("发生了未知错误\n请稍后再试");
                                            }
                                        }
                                    });

                                }
                            });



                        }
                    }
                });
            }

            @Override
            public void checkCodeFail(int i, String s) {
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                builder.setMessage("验证码错误\n请输入正确的验证码");
                builder.setCancelable(true);
                builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The login button comes back only through this click handler, not when
                        // the alert appears.
                        loginButton.setEnabled(true);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
    }


    /**
     * Shows a cancelable alert with the given message and one button that just dismisses it. It
     * serves the generic error paths after code verification.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
