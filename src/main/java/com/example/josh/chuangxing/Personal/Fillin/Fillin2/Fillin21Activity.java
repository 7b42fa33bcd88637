/*
 * Lets the user pick a photo, crop it to a fixed 35:49 width-to-height ratio and preview it, then
 * uploads it to the current Parse user as a JPEG file before moving on to Fillin22Activity.
 * selectImageButtonClicked launches the crop screen. onActivityResult receives the cropped image,
 * shows it and sets hasImage. confirmButtonClicked reads the bitmap back out of the preview, so
 * the preview view is the only place the chosen image is kept between these steps.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class Fillin21Activity extends AppCompatActivity {
    ImageView previewImageView;
    Button selectImageButton, nextButton;
    /**
     * Only a successful crop sets this to true, and it is never reset. After one good crop, a
     * later cancelled or failed crop keeps both the earlier image and the flag.
     */
    Boolean hasImage = false;
    /**
     * Kept so the anonymous SaveCallback can name the activity for its Intent, because inside the
     * callback this refers to the callback itself.
     */
    Fillin21Activity thisActivity = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin21);

        previewImageView = findViewById(R.id.fillin_21_preview_image_view);
        selectImageButton = findViewById(R.id.fillin21_activity_select_image_button);
        nextButton = findViewById(R.id.fillin21_activity_next_button);
    }

    public void selectImageButtonClicked(View view) {
        // Guidelines are shown and the ratio is fixed, so the crop box cannot leave 35:49. The
        // result comes back through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(35, 49)
                .setFixAspectRatio(true)
                .start(this);
    }

    private Uri getUriFromPath(String filePath) {
        long photoId;
        Uri photoUri = MediaStore.Images.Media.getContentUri("external");

        String[] projection = {MediaStore.Images.ImageColumns._ID};
        Cursor cursor = getContentResolver().query(photoUri, projection, MediaStore.Images.ImageColumns.DATA + " LIKE ?", new String[] { filePath }, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        photoId = cursor.getLong(columnIndex);

        cursor.close();
        return Uri.parse(photoUri.toString() + "/" + photoId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("weCallingHere", "yea");
        // Results for other request codes are ignored. A result code that is neither OK nor the
        // crop error code, such as the user backing out, changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Log.d("yeahWeGettingImage", String.valueOf(result.getUri()));
                Uri resultUri = result.getUri();
                hasImage = true;
                // The preview is filled from the cropped image's Uri. confirmButtonClicked later
                // takes the bitmap from this view, not from the Uri.
                previewImageView.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.d("errorGettingImage", error.getLocalizedMessage());
            }
        }
    }

    public void confirmButtonClicked(View view) {
        // Both checks must pass before uploading: the flag shows that a crop succeeded, and the
        // drawable must be present to read the bitmap. If either fails, the choose-photo alert is
        // shown instead.
        if (hasImage && previewImageView.getDrawable() != null){
            // Blocks a second press while this upload runs; an error turns it back on for a retry.
            nextButton.setEnabled(false);
            // The cast assumes the preview holds a BitmapDrawable. Quality 100 keeps the most
            // detail at the largest file size, and the whole encoded image sits in memory as one
            // byte array for the ParseFile.
            Bitmap bitmap = ((BitmapDrawable)previewImageView.getDrawable()).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imageByte = byteArrayOutputStream.toByteArray();
            ParseFile profileImage = new ParseFile(imageByte);
            // The file is stored on the current user under twoCunImage. Fillin22Activity starts
            // only when saveInBackground reports no error.
            ParseUser.getCurrentUser().put("twoCunImage", profileImage);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Intent nextStep = new Intent(thisActivity, Fillin22Activity.class);
                        startActivity(nextStep);
                    } else {
                        Log.d("errorSavingImage", e.getLocalizedMessage());
                        nextButton.setEnabled(true);
                        getOneButtonAlert("发生未知错误，请稍后再试");
                    }
                }
            });
        } else {
            getOneButtonAlert("请选择二寸照片");
        }
    }

    private void getOneButtonAlert(String alertString){
        final AlertDialog.Builder oneButtonBuilder = new AlertDialog.Builder(this);
        oneButtonBuilder.setMessage(alertString);
        oneButtonBuilder.setCancelable(true);
        oneButtonBuilder.setNeutralButton(
                "好的",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = oneButtonBuilder.create();
        alert.show();
    }
}
