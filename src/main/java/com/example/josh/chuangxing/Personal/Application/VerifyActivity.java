/*
 * Lets the user confirm one of three travel documents (visa, flight ticket or itinerary), chosen
 * by the title in the launching intent. onCreate loads the matching image URL stored on the
 * current Parse user into a zoomable preview. checkCorrectButtonClicked asks for confirmation,
 * then finds the user's valid Applications record and advances it; the ticket screen only forwards
 * to the itinerary screen. customerServiceButtonClicked instead opens a customer service session
 * carrying the user's id. Success returns to MainActivity, and failures go through
 * getOneButtonAlert.
 */
package com.example.josh.chuangxing.Personal.Application;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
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

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {

    /**
     * Title passed as TITLE_KEY. onCreate and each callback in checkCorrectButtonClicked compare
     * it with the three verification titles, so it decides which image is shown and what
     * confirming does.
     */
    String thisTitle = "";
    String desc = "";
    PhotoDraweeView previewImageView;
    TextView descTextView;
    /**
     * Lets the anonymous callbacks use this activity as Intent and dialog context.
     */
    VerifyActivity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        Intent intent = getIntent();
        thisTitle = intent.getStringExtra("TITLE_KEY");
        desc = intent.getStringExtra("DESC_KEY");
        previewImageView = findViewById(R.id.verify_activity_preview_image_view);
        descTextView = findViewById(R.id.verify_activity_desc_text_view);
        setTitle(thisTitle);
        descTextView.setText(desc);
        // Each branch loads an image only if the user has the matching URL field. Without that
        // field, or with a title matching none of the three, no image is loaded.
        if (thisTitle.equals("请验证签证信息")) {
            //put the url into previewImageView
            if (ParseUser.getCurrentUser().has("visaUrl")) {
                Log.d("caocaocao", "1");
                ParseUser.getCurrentUser().getString("visaUrl");
                Uri thisURI = Uri.parse(ParseUser.getCurrentUser().getString("visaUrl"));
                // setPhotoUri loads the image at the parsed URL into the zoomable preview.
                previewImageView.setPhotoUri(thisURI);
            }
        } else if (thisTitle.equals("请验证机票信息")) {
            //put the urls into previewImageView
            if (ParseUser.getCurrentUser().has("ticketUrl")) {
                Log.d("caocaocao", "2");
                Uri thisURI = Uri.parse(ParseUser.getCurrentUser().getString("ticketUrl"));
                previewImageView.setPhotoUri(thisURI);
            }
        } else if (thisTitle.equals("请验证行程单信息")) {
            //put the urls into previewImageView
            if (ParseUser.getCurrentUser().has("itineraryUrl")) {
                Log.d("caocaocao", "3");
                Uri thisURI = Uri.parse(ParseUser.getCurrentUser().getString("itineraryUrl"));
                previewImageView.setPhotoUri(thisURI);
            }
        }

    }


    public void customerServiceButtonClicked(View view) {
        // ConsultSource records the page the session comes from, its title and a custom string,
        // and is passed to openServiceActivity below.
        ConsultSource source = new ConsultSource("https://consult.example/", "星帆国际", "custom information string");
        YSFUserInfo userInfo = new YSFUserInfo();
        // The Parse objectId identifies the user to the customer service session; it also fills
        // the real_name entry below.
        userInfo.userId = ParseUser.getCurrentUser().getObjectId();
        userInfo.authToken = "auth-token-from-user-server";

        // userInfo.data is built as a JSON array of key/value entries: real_name first, then
        // mobile_phone.
        JSONArray array = new JSONArray();
        JSONObject item1 = new JSONObject();
        JSONObject item2 = new JSONObject();
        try {
            item1.put("key", "real_name");
            item1.put("value", ParseUser.getCurrentUser().getObjectId());
            // The mobile_phone value is set only for an anonymous-linked user, taking the
            // username; otherwise the entry carries just its key and hidden flag.
            if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                item2.put("value", ParseUser.getCurrentUser().getUsername());
            }
            item2.put("key", "mobile_phone");
            item2.put("hidden", false);
            array.put(item1);
            array.put(item2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userInfo.data = array.toString();

        // User info is set before the service screen opens, so the session starts with this user's
        // identity.
        Unicorn.setUserInfo(userInfo);
        Unicorn.openServiceActivity(this, "星帆服务台", source);

    }

    public void checkCorrectButtonClicked(View view) {

        if (thisTitle.equals("请验证签证信息")) {

        } else if (thisTitle.equals("请验证机票信息")) {

        } else if (thisTitle.equals("请验证行程单信息")) {

        }

        // The positive button does the real work; the negative button only closes the dialog and
        // leaves the application untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已有正在申请的项目\n每个用户只能同时申请一个项目，如需更换项目请前往我的申请页面");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "信息准确",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //query the user's valid application and advance its stage
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
                        // Finds the current user's valid Applications records; only the first
                        // match is used.
                        query.whereEqualTo("userId", ParseUser.getCurrentUser()
                                .getObjectId());
                        query.whereEqualTo("isValid", true);
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> objects,
                                             ParseException e) {
                                // A query error and an empty result are treated alike: there is no
                                // record to update, so an alert is shown.
                                if (e == null && objects.size() != 0) {
                                    ParseObject thisObj = objects.get(0);
                                    //check what's done then so where to go

                                    Intent intent;
                                    // Confirming the visa sets stage "10" and confirming the
                                    // itinerary sets stage "12". If the title matches none of the
                                    // three, the record is saved unchanged.
                                    if (thisTitle.equals("请验证签证信息")) {
                                        thisObj.put("applicationStage", "10");
                                    } else if (thisTitle.equals("请验证机票信息")) {
                                        // Confirming the ticket writes nothing: it opens the
                                        // itinerary screen and returns before the save, so the
                                        // stage changes only once the itinerary is confirmed too.
                                        intent = new Intent(thisActivity, VerifyActivity.class);
                                        intent.putExtra("TITLE_KEY", "请验证行程单信息");
                                        intent.putExtra("DESC_KEY", "请确认行程单信息准确无误");
                                        startActivity(intent);
                                        return;
                                    } else if (thisTitle.equals("请验证行程单信息")) {
                                        thisObj.put("applicationStage", "12");
                                    }
                                    //save the application to parse server
                                    thisObj.saveInBackground(new SaveCallback() {
                                        // On success the visa and itinerary titles each show their
                                        // own message, and any other title shows nothing; both
                                        // dialog buttons return to MainActivity.
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                if (thisTitle.equals("请验证签证信息")) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                                    builder.setMessage("上传完成，将帮您开始机票办理");
                                                    builder.setCancelable(true);
                                                    builder.setNeutralButton(
                                                            "好的",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                                    // FLAG_ACTIVITY_CLEAR_TOP closes every screen above
                                                                    // an existing MainActivity in the task, so the
                                                                    // verification steps leave the back stack.
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alert11 = builder.create();
                                                    alert11.show();
                                                } else if (thisTitle.equals("请验证行程单信息")) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                                    builder.setMessage("上传完成，祝您出境愉快！");
                                                    builder.setCancelable(true);
                                                    builder.setNeutralButton(
                                                            "好的",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alert11 = builder.create();
                                                    alert11.show();
                                                }
                                            } else {
                                                // A failed save leaves the server record at its
                                                // earlier stage, and this screen stays open so the
                                                // user can confirm again.
                                                getOneButtonAlert("发生未知错误，请稍后再试");
                                            }
                                        }

                                    });
                                } else {
                                    getOneButtonAlert("发生未知错误，请稍后再试");
                                }
                            }
                        });
                    }
                });
        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Shows a cancelable message with one neutral button that only dismisses it; the query and
     * save failures above use it.
     */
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
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
