/*
 * Lets the user pick at most one optional video with the Matisse picker and uploads it to Tencent
 * COS object storage before opening Fillin27Activity; if no video was picked, the next button goes
 * straight on. onActivityResult records the picked content URI and its file path. When a URI is
 * set, nextButtonClicked builds the COS client, sets up an upload of videoPath under a key derived
 * from the current Parse username, and runs upload() on a new thread. The next page opens from the
 * progress listener once the uploaded count reaches the total, and a client or service exception
 * enables the next button again so the user can retry.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview.MyGlideEngine;
import com.example.josh.chuangxing.R;
import com.parse.ParseUser;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.transfer.UploadService;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.List;

public class Fillin26Activity extends AppCompatActivity {

    /**
     * Passed to Matisse and matched in onActivityResult to recognise the picker's result.
     */
    final int REQUEST_CODE_CHOOSE = 1;
    private List<Uri> mSelected;
    /**
     * Hidden until a video is picked, then shown to mark that a selection exists.
     */
    private TextView selectedVideoTextView;
    private Button nextButton;
    /**
     * Set only after a successful pick; nextButtonClicked uses it to choose between uploading and
     * skipping.
     */
    private Uri uri;
    // The picked video's file, which the upload reads
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fillin26);

        selectedVideoTextView = findViewById(R.id.fillin26_showed_video_textview);
        selectedVideoTextView.setVisibility(View.GONE);

        nextButton = findViewById(R.id.fillin26_next_button);

        setTitle("作品视频（选填）");
    }

    public void selectVideoButtonClicked(View view) {

        // One video only, with images hidden; MyGlideEngine loads the picker's thumbnails.
        Matisse.from(Fillin26Activity.this)
                .choose(MimeType.ofVideo())
                .countable(true)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .imageEngine(new MyGlideEngine())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

            // Both obtainResult and obtainPathResult are read at index 0, relying on
            // maxSelectable(1) to give exactly one item on RESULT_OK.
            mSelected = Matisse.obtainResult(data);
            uri = mSelected.get(0);
            videoPath = Matisse.obtainPathResult(data).get(0);
            selectedVideoTextView.setVisibility(View.VISIBLE);
        }
    }

    public void nextButtonClicked(View view) {
        if (uri != null) {
            // Stays disabled for the whole upload so a second tap cannot start a parallel upload;
            // only the exception paths turn it back on.
            nextButton.setEnabled(false);

            String appId = "YOUR_APP_ID";
            // 存储桶所在地域
            String region = "ap-shanghai";
            // 存储桶名称
            String bucket = "chuangxing";

            // 创建 CosXmlServiceConfig 对象
            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion(appId,region)
                    .setDebuggable(true)
                    .builder();

            // 计算签名的实例
            ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                    "YOUR_SECRET_ID",
                    "YOUR_SECRET_KEY",
                    300
            );

            // 创建 CosXmlService 对象，实现对象存储服务各项操作
            CosXmlService cosXmlService = new CosXmlService(this, serviceConfig, credentialProvider);

            // 上传到存储桶中的路径
            String cosPath = ParseUser.getCurrentUser().getUsername() + "-zuopinVideo.mp4";

            // 上传请求初始化
            UploadService.ResumeData resumeData = new UploadService.ResumeData();
            // 必须填写 bucket
            resumeData.bucket = bucket;
            // 必须填写 cosPath
            resumeData.cosPath = cosPath;
            // The SDK reads the local file path from Matisse, not the content URI.
            resumeData.srcPath = videoPath;
            // (可选) 单片上传时允许的最大分片
            resumeData.sliceSize = 1024 * 1024 ;
            // (可选) 续传时需要填写的 uploadId
            resumeData.uploadId = null;

            // 创建上传任务类
            final UploadService uploadService = new UploadService(cosXmlService, resumeData);


            // 设置上传进度回调
            uploadService.setProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long total) {
                    // Progress can fire many times, and only the call where complete equals total
                    // opens the next page; it is posted with runOnUiThread because the listener is
                    // not called on the main thread.
                    if (complete == total) {
                        // Move to next page
                        final Intent i = new Intent(Fillin26Activity.this, Fillin27Activity.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(i);
                            }
                        });
                    }
                }
            });
            // Built once so both catch branches can post the same re-enable step to the main
            // thread.
            final Runnable enableNextButton = new Runnable() {
                @Override
                public void run() {
                    nextButton.setEnabled(true);
                }
            };
            // upload() returns only when the whole video is stored, so it runs off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each exception type is caught separately, and both enable the button
                        // again so the user can retry.
                        uploadService.upload();
                    } catch (CosXmlClientException e) {
                        runOnUiThread(enableNextButton);
                        e.printStackTrace();
                    } catch (CosXmlServiceException e) {
                        runOnUiThread(enableNextButton);
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // No video was picked, so the step is skipped without any upload.
            Intent i = new Intent(this, Fillin27Activity.class);
            startActivity(i);
        }

    }
}
