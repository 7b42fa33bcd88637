// Small replacement for the image cropping library's screen (com.theartofdev.edmodo.cropper), which
// no registry here serves: picks an image through the system picker, crops its centre to the
// requested aspect ratio, writes it as a JPEG into the cache dir and returns that file's Uri (or
// the error with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int RC_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the system content picker is offered in this stub, unlike the library, whose
            // chooser also offers taking a photo with the camera.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("image/*");
            startActivityForResult(pick, RC_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try {
            Uri cropped = crop(data.getData());
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropped);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("无法打开图片: " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0;
        int y = 0;
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        // The crop is chosen here without the user, centred and as large as the ratio allows,
        // unlike the library, whose screen lets the user move and resize the crop window before
        // saving.
        if (getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)
                && aspectX > 0 && aspectY > 0) {
            // 以中心为准, 裁到要求的宽高比
            if ((long) width * aspectY > (long) height * aspectX) {
                int croppedWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
                x = (width - croppedWidth) / 2;
                width = croppedWidth;
            } else {
                int croppedHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
                y = (height - croppedHeight) / 2;
                height = croppedHeight;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("无法写入裁剪结果: " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
