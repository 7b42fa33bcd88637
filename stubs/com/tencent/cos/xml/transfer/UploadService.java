// Small replacement for the object-storage SDK's upload task (com.tencent.cos.xml), which no
// registry here serves. Object storage can't be had here: upload() copies the source file (srcPath,
// a local file path as the SDK takes) into the bucket's folder under the app's files dir at cosPath,
// reporting progress slice by slice up to complete == total. It blocks the calling thread until done.
package com.tencent.cos.xml.transfer;

import android.util.Log;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadService {

    private static final String TAG = "UploadService";
    // 每读写这么多字节报告一次进度
    private static final int PROGRESS_SLICE = 64 * 1024;

    private final CosXmlService cosXmlService;
    private final ResumeData resumeData;
    private CosXmlProgressListener progressListener;

    public UploadService(CosXmlService cosXmlService, ResumeData resumeData) {
        this.cosXmlService = cosXmlService;
        this.resumeData = resumeData;
    }

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * upload() returns nothing in this stub, unlike the SDK, where it returns an
     * UploadServiceResult for the stored object.
     */
    public void upload() throws CosXmlClientException, CosXmlServiceException {
        String srcPath = resumeData.srcPath;
        if (srcPath == null) {
            throw new CosXmlClientException("没有要上传的源文件");
        }
        File file = new File(srcPath);
        if (!file.isFile()) {
            throw new CosXmlClientException("源文件不存在: " + srcPath);
        }
        long total = file.length();
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException | SecurityException e) {
            throw new CosXmlClientException(e.getMessage());
        }

        File target = cosXmlService.getObjectFile(resumeData.bucket, resumeData.cosPath);
        OutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                throw new CosXmlServiceException("无法写入存储桶 " + resumeData.bucket + ": " + e.getMessage());
            }
            CosXmlServiceConfig config = cosXmlService.getConfig();
            if (config.isDebuggable()) {
                Log.d(TAG, "上传 " + srcPath + " -> " + resumeData.bucket + "-" + config.getAppid()
                        + " (" + config.getRegion() + ") " + resumeData.cosPath);
            }

            byte[] buffer = new byte[PROGRESS_SLICE];
            long complete = 0;
            while (true) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    throw new CosXmlClientException("读取源文件失败: " + e.getMessage());
                }
                if (n == -1) {
                    break;
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new CosXmlServiceException("写入存储桶失败: " + e.getMessage());
                }
                complete += n;
                if (complete < total && progressListener != null) {
                    progressListener.onProgress(complete, total);
                }
            }
            try {
                out.close();
                out = null;
            } catch (IOException e) {
                throw new CosXmlServiceException("写入存储桶失败: " + e.getMessage());
            }
            if (progressListener != null) {
                progressListener.onProgress(complete, complete);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class ResumeData {
        public String bucket;
        public String cosPath;
        public String srcPath;
        /**
         * sliceSize and uploadId are never read in this stub, unlike the SDK, which sends the file
         * in parts of sliceSize bytes and resumes the earlier multipart upload named by uploadId.
         */
        public long sliceSize;
        public String uploadId;
    }
}
