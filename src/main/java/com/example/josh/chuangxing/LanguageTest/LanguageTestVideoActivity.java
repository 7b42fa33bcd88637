/*
 * Takes the user through the questions in order. showQuestion shows the current index, and the
 * camera app records an answer. uploadVideo then sends the file to the COS bucket on a worker
 * thread, and the upload's final progress callback moves on through nextQuestion. currentQuestion
 * is the only cursor and moves only when an upload reports completion, so each video is named
 * after its own question number. The record button is off during each upload and comes back for
 * the next question or after a failed upload. After the last upload the level field is saved and
 * the activity finishes.
 */
package com.example.josh.chuangxing.LanguageTest;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.transfer.UploadService;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.util.ArrayList;

/**
 * Shows the questions (QUESTIONS_KEY) one at a time; each answer is recorded with the camera and
 * uploaded to COS. After the last one the user's "<language>Level" is saved as -1 (waiting).
 */
public class LanguageTestVideoActivity extends AppCompatActivity {

    /**
     * Lets onActivityResult tell the camera's reply apart from any other result.
     */
    final int REQUEST_VIDEO_CAPTURE = 1;
    String language = "";
    ArrayList<String> questions;
    /**
     * Zero-based; shown to the user as currentQuestion + 1.
     */
    int currentQuestion = 0;
    TextView questionNumberTextView, questionTextView;
    Button recordButton;
    ProgressBar uploadProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_test_video);
        setTitle("语言测试");

        language = getIntent().getStringExtra("LANGUAGE_KEY");
        // The list must hold at least one question, since showQuestion reads index 0 straight
        // away.
        questions = getIntent().getStringArrayListExtra("QUESTIONS_KEY");

        questionNumberTextView = findViewById(R.id.language_test_video_question_number_textview);
        questionTextView = findViewById(R.id.language_test_video_question_textview);
        recordButton = findViewById(R.id.language_test_video_record_button);
        uploadProgressBar = findViewById(R.id.language_test_video_progress_bar);
        uploadProgressBar.setMax(100);

        showQuestion();
    }

    private void showQuestion() {
        // For example, with 3 questions and currentQuestion 0 this reads 第1题 / 共3题.
        questionNumberTextView.setText("第" + (currentQuestion + 1) + "题 / 共" + questions.size() + "题");
        questionTextView.setText(questions.get(currentQuestion));
        // Resets the bar so each answer's upload starts from zero.
        uploadProgressBar.setProgress(0);
        recordButton.setEnabled(true);
    }

    public void recordButtonClicked(View view) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 每个回答最长90秒
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 90);
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording returns a result other than RESULT_OK, so the question and the
        // button stay as they were.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            uploadVideo(data.getData());
        }
    }

    private void uploadVideo(Uri uri) {
        // Turned off first so a second recording cannot start another upload for the same question
        // while this one runs.
        recordButton.setEnabled(false);

        String appId = "YOUR_APP_ID";
        // 存储桶所在地域
        String region = "ap-shanghai";
        // 存储桶名称
        String bucket = "chuangxing";

        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(appId, region)
                .setDebuggable(true)
                .builder();

        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                "YOUR_SECRET_ID",
                "YOUR_SECRET_KEY",
                300
        );

        CosXmlService cosXmlService = new CosXmlService(this, serviceConfig, credentialProvider);

        // 上传到存储桶中的路径，每题一个视频
        String cosPath = ParseUser.getCurrentUser().getUsername() + "-" + language + "Test" + (currentQuestion + 1) + ".mp4";

        UploadService.ResumeData resumeData = new UploadService.ResumeData();
        resumeData.bucket = bucket;
        resumeData.cosPath = cosPath;
        resumeData.srcPath = videoPath(uri);
        // Sends the file in slices of 1024 × 1024 bytes.
        resumeData.sliceSize = 1024 * 1024;
        resumeData.uploadId = null;

        final UploadService uploadService = new UploadService(cosXmlService, resumeData);
        uploadService.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(final long complete, final long total) {
                // Progress arrives on the upload thread, so view changes are posted to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The next question starts here, when every byte has been reported, not
                        // after upload() returns.
                        if (complete == total) {
                            uploadProgressBar.setProgress(100);
                            nextQuestion();
                        } else {
                            // Integer percent: for 3145728 of 8388608 bytes, 3145728 * 100 /
                            // 8388608 = 37. Multiplying first keeps the fraction, and long
                            // arithmetic holds the product.
                            uploadProgressBar.setProgress((int) (complete * 100 / total));
                        }
                    }
                });
            }
        });
        // Only the error paths re-enable the button here; after a success, showQuestion for the
        // next question turns it back on.
        final Runnable enableRecordButton = new Runnable() {
            @Override
            public void run() {
                recordButton.setEnabled(true);
            }
        };
        // upload() returns only when the whole video is stored, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadService.upload();
                } catch (CosXmlClientException e) {
                    runOnUiThread(enableRecordButton);
                    e.printStackTrace();
                } catch (CosXmlServiceException e) {
                    runOnUiThread(enableRecordButton);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The recorded video's file, which the upload reads: a file Uri's path, or the MediaStore DATA
     * column of the content Uri the camera returns.
     */
    private String videoPath(Uri uri) {
        // A Uri that is not a content Uri, such as a file Uri, already carries the path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null cursor or an empty cursor leaves the path null.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void nextQuestion() {
        // Moves the cursor before the check, so the check asks whether another question remains.
        currentQuestion++;
        if (currentQuestion < questions.size()) {
            showQuestion();
            return;
        }

        // 全部上传完成，等待定级
        ParseUser.getCurrentUser().put(language + "Level", -1);
        // finish runs only once the level has been saved.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    finish();
                } else {
                    getOneButtonAlert("出现错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Same one-button dialog as the other screens, tied to this activity.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
