/*
 * Lets the user crop a photo to a fixed 35:49 width-to-height ratio and preview it, then saves it
 * to the current Parse user as a JPEG file and opens Fillin23Activity. The crop screen's result
 * arrives in onActivityResult, which shows the image and sets hasImage. confirmButtonClicked then
 * reads the bitmap from the preview and uploads it. The ImageView is the only place the chosen
 * image is kept between these steps.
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

public class Fillin22Activity extends AppCompatActivity {
    ImageView previewImageView;
    Button selectImageButton, nextButton;
    /**
     * Only a successful crop sets this to true, and nothing clears it. A later cancelled crop
     * leaves both the flag and the earlier preview in place.
     */
    Boolean hasImage = false;
    /**
     * Lets the anonymous SaveCallback name the activity when building the Intent, since this
     * inside the callback is the callback.
     */
    Fillin22Activity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin22);

        previewImageView = findViewById(R.id.fillin_22_preview_image_view);
        selectImageButton = findViewById(R.id.fillin22_activity_select_image_button);
        nextButton = findViewById(R.id.fillin22_activity_next_button);
    }

    public void selectImageButtonClicked(View view) {
        // Guidelines are on and the 35:49 ratio is fixed, so the user cannot change the crop
        // shape. The result is delivered to onActivityResult.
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
        // Only the crop screen's request code is handled. A result that is neither OK nor the crop
        // error code leaves everything unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                hasImage = true;
                // The cropped image's Uri fills the preview, and the upload later reads its bitmap
                // from this view.
                previewImageView.setImageURI(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The error is logged; a failed crop leaves the screen as it was.
                Exception error = result.getError();
                Log.d("errorGettingImage", String.valueOf(error));
            }
        }
    }

    public void confirmButtonClicked(View view) {
        // Only the flag is checked before the drawable is read, so the upload depends on an
        // earlier successful crop having filled the preview. Without one, the choose-photo alert
        // is shown.
        if (hasImage){
            // The button is enabled again after a failed save, for a retry.
            nextButton.setEnabled(false);
            // The cast assumes the preview holds a BitmapDrawable. JPEG at quality 100 gives the
            // largest, most detailed encoding, held whole in a byte array for the ParseFile.
            Bitmap bitmap = ((BitmapDrawable)previewImageView.getDrawable()).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imageByte = byteArrayOutputStream.toByteArray();
            ParseFile profileImage = new ParseFile(imageByte);
            // The file is stored on the current user under fullBodyImage. Fillin23Activity is
            // opened only when the background save reports no error.
            ParseUser.getCurrentUser().put("fullBodyImage", profileImage);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Intent nextStep = new Intent(thisActivity, Fillin23Activity.class);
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

    /**
     * Builds a cancelable one-button dialog whose neutral button only closes it. Both the
     * missing-photo alert and the save-failure alert use it.
     */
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
