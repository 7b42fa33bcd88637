/*
 * Walks the user through a fixed chain of document uploads, one screen per document, where the
 * title passed in the intent decides both the user field that receives the image and the screen
 * that follows. A single-image picker fills the preview through onActivityResult, and
 * uploadButtonClicked compresses that preview, attaches it to the current Parse user and saves.
 * Each successful save starts a fresh UploadActivity for the next document. After the last one,
 * the user's valid Applications record is moved to stage "8" and the user is sent back to
 * MainActivity. Failures surface through getOneButtonAlert.
 */
package com.example.josh.chuangxing.Personal.Application;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.example.josh.chuangxing.MainActivity;
import com.example.josh.chuangxing.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class UploadActivity extends AppCompatActivity {

    /**
     * Title passed as TITLE_KEY. Every branch in uploadButtonClicked compares against it, so it
     * must exactly match one of the chain's titles for the image to land under a named field and
     * for the next screen to open.
     */
    String thisTitle = "";
    String desc = "";
    ImageView previewImageView;
    Button nextButton;
    TextView descriptionTextView;
    /**
     * Kept so the anonymous callbacks can use this activity as an Intent or dialog context, where
     * a bare this would mean the callback object.
     */
    UploadActivity thisActivity = this;
    Boolean hasImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        previewImageView = findViewById(R.id.upload_activity_image_view);
        descriptionTextView = findViewById(R.id.upload_activity_desc_text_view);
        nextButton = findViewById(R.id.upload_activity_upload_button);
        // CENTER_INSIDE scales a large scan down to fit the view without cropping, and never
        // enlarges a small one.
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Intent intent = getIntent();
        thisTitle = intent.getStringExtra("TITLE_KEY");
        desc = intent.getStringExtra("DESC_KEY");

        // The title becomes the screen title and the description the instruction text, so each
        // step in the chain looks different while sharing one layout.
        setTitle(thisTitle);
        descriptionTextView.setText(desc);

    }

    public void selectImageButtonClicked(View view) {

        // Video is excluded and single mode limits the choice to one image; the result comes back
        // through onActivityResult.
        ImagePicker.create(this)
                .includeVideo(false)
                .single()
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle filters out results that belong to other requests, which still go on to the
        // superclass below.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Null if nothing was chosen; the preview then stays as it was.
            Image image = ImagePicker.getFirstImageOrNull(data);
            if (image != null) {
                // Decodes the whole file at its native size. The preview's drawable is what
                // uploadButtonClicked later reads back, so this is the image that gets uploaded.
                previewImageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
                hasImage = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void uploadButtonClicked(View view) {

        // Getting the Bitmap from the preview
        if (previewImageView.getDrawable() != null) {
            // Disabled before the save so repeated taps cannot start a second upload; the save
            // callback re-enables it on both success and failure.
            nextButton.setEnabled(false); //disable click button
            // setImageBitmap wraps its bitmap in a BitmapDrawable, which is why this cast holds
            // for images set in onActivityResult.
            Bitmap bitmap = ((BitmapDrawable) previewImageView.getDrawable()).getBitmap();
            // Compressing Bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so the upload keeps as much detail as the
            // format allows at the cost of a larger file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] image = stream.toByteArray();

            // Maps the screen's title to the ParseUser field that receives the image. For example,
            // the passport title gives passportImage and the third health-certificate page gives
            // health3Image.
            String fileKey = "";
            if (thisTitle.equals("身份证正面")) {
                fileKey = "IDFrontImage";
            } else if (thisTitle.equals("身份证反面")) {
                fileKey = "IDBackImage";
            } else if (thisTitle.equals("护照")) {
                fileKey = "passportImage";
            } else if (thisTitle.equals("健康证(1/4)")) {
                fileKey = "health1Image";
            } else if (thisTitle.equals("健康证(2/4)")) {
                fileKey = "health2Image";
            } else if (thisTitle.equals("健康证(3/4)")) {
                fileKey = "health3Image";
            } else if (thisTitle.equals("健康证(4/4)")) {
                fileKey = "health4Image";
            } else if (thisTitle.equals("乙肝五项报告单")) {
                fileKey = "yiganImage";
            }
            // The file is put on the current user and the whole user is saved in the background;
            // the next screen opens only after the server reports success.
            final ParseFile file = new ParseFile(image);
            //attach the file to the current user
            ParseUser.getCurrentUser().put(fileKey, file);

            //then save to parse server
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {

                // Runs when the save finishes. On success the same title is checked again to pick
                // the next step in this order: ID front, ID back, passport, health certificate
                // pages one to four, then the hepatitis B report. Each step opens a new
                // UploadActivity with the next title and description, and the current screen stays
                // on the back stack.
                public void done(ParseException e) {
                    nextButton.setEnabled(true);
                    if (e == null) {
                        if (thisTitle.equals("身份证正面")) {
                            //intent to upload 身份证反面
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "身份证反面");
                            intent.putExtra("DESC_KEY", "请扫面身份证反面（国徽）上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("身份证反面")) {
                            //intent to 护照
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "护照");
                            intent.putExtra("DESC_KEY", "请扫面护照首页上传");
                            startActivity(intent);

                        } else if (thisTitle.equals("护照")) {
                            //go intent to 健康证(1/4)
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(1/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(1/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(1/4)")) {
                            //go intent to 健康证(2/4)
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(2/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(2/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(2/4)")) {
                            //go intent to 健康证(3/4)
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(3/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(3/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(3/4)")) {
                            //go intent to 健康证(4/4)
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "健康证(4/4)");
                            intent.putExtra("DESC_KEY", "请将8页健康证分为四张扫描图上传(4/4)");
                            startActivity(intent);
                        } else if (thisTitle.equals("健康证(4/4)")) {
                            //go intent to 乙肝五项报告单
                            Intent intent = new Intent(thisActivity, UploadActivity.class);
                            intent.putExtra("TITLE_KEY", "乙肝五项报告单");
                            intent.putExtra("DESC_KEY", "请扫描乙肝五项报告上传");
                            startActivity(intent);
                        } else if (thisTitle.equals("乙肝五项报告单")) {
                            //go intent close and show message 上传完成，将帮您开始签证申请
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Applications");
                            // retrieve the user's valid application
                            query.whereEqualTo("userId", ParseUser.getCurrentUser()
                                    .getObjectId());
                            // Together with the userId filter, this restricts the lookup to the
                            // current user's valid Applications records; only the first match is
                            // updated below.
                            query.whereEqualTo("isValid", true);
                            query.findInBackground(new FindCallback<ParseObject>() {
                                public void done(List<ParseObject> objects,
                                                 ParseException e) {
                                    // An empty result is treated like a query error, since there
                                    // is no record to advance.
                                    if (e == null && objects.size() != 0) {

                                        ParseObject thisObj = objects.get(0);
                                        // Stage "8" is written before the CXApplication is built,
                                        // so that object reads the new stage; nothing reaches the
                                        // server until the save below succeeds.
                                        thisObj.put("applicationStage", "8");
                                        CXApplication application = new CXApplication(
                                                thisObj.getString("userId"),
                                                thisObj.getString("projectId"),
                                                thisObj.getString("applicationStage"),
                                                thisObj.getString("projectType"),
                                                true);
                                        thisObj.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                                                    builder.setMessage("上传完成，将帮您开始签证申请");
                                                    builder.setCancelable(true);
                                                    builder.setNeutralButton(
                                                            "好的",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is
                                                                    // already in the task, every screen above it,
                                                                    // including all the upload steps, is closed and the
                                                                    // user lands back on it.
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog alert11 = builder.create();
                                                    alert11.show();
                                                } else {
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
                    } else {
                        // Only an image-save failure is logged; failures of the later query or
                        // record save just show the alert.
                        Log.d("errorSavingImage", e.getLocalizedMessage());
                        getOneButtonAlert("发生未知错误，请稍后再试");
                    }
                }
            });
        } else {
            // Reached when the preview has no drawable; the user is asked to choose a photo and
            // nothing is saved.
            getOneButtonAlert("请选择二寸照片");
        }
    }

    /**
     * Shows a cancelable message with one neutral button that only dismisses it; every error path
     * on this screen uses it.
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
