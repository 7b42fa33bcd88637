/*
 * Lets the user pick optional work photos, previews them in a grid, and saves them to the current
 * Parse user under "zuoPinImages" before opening Fillin26Activity. The picker's result arrives in
 * onActivityResult, which turns each picked file path into a MediaStore content URI. The new list
 * replaces both imageURIs and the adapter's list, so the grid and the later upload see the same
 * selection. nextButtonClicked passes imageURIs to ParseImageFiles.readInBackground and, if no
 * error comes back, saves the resulting files and moves on only after a successful save.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview.ImagePreviewAdapter;
import com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview.ParseImageFiles;
import com.example.josh.chuangxing.R;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Fillin25Activity extends AppCompatActivity {

    GridView gridView;
    /**
     * Starts empty and is handed to the adapter at creation; onActivityResult swaps in a new list
     * rather than changing this one, so it must also give the new list to the adapter.
     */
    ArrayList<Uri> imageURIs = new ArrayList<>();

    Fillin25Activity thisActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin25);

        // Set up grid view
        gridView = findViewById(R.id.images_preview_gridview);

        // Set a custom adapter for the image previews
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(this, imageURIs);
        gridView.setAdapter(adapter);

        setTitle("作品照片（选填）");

    }

    public void selectImageClicked(View view) {
        // Opens the image picker with videos excluded; the selection comes back through
        // onActivityResult.
        ImagePicker.create(this)
                .includeVideo(false)
                .start();
    }

    public void nextButtonClicked(View view) {
        // First, save all images to array
        ParseImageFiles.readInBackground(thisActivity, imageURIs, new ParseImageFiles.Callback() {
            @Override
            public void done(ArrayList<ParseFile> images, IOException e) {
                // A read failure stops before anything is written to the user.
                if (e != null) {
                    getOneButtonAlert("发生未知错误，请稍后再试");
                    return;
                }

                // Then push to Parse Server
                ParseUser.getCurrentUser().put("zuoPinImages", images);
                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Intent i = new Intent(thisActivity, Fillin26Activity.class);
                            startActivity(i);
                        } else {
                            // Log errors in uploading images
                            Log.d("errorSavingImage", e.getLocalizedMessage());
                            getOneButtonAlert("发生未知错误，请稍后再试");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a list of picked images
            imageURIs = new ArrayList<>();
            List<Image> images = ImagePicker.getImages(data);
            // Turn images' path into URI
            for (Image image : images) {
                // Each picked path must exist as a row in MediaStore's external images table for
                // the lookup to find an id.
                Uri imageUri = getUriFromPath(image.getPath());
                imageURIs.add(imageUri);
            }
            // Update the image data set to the image preview adapter
            ImagePreviewAdapter adapter = (ImagePreviewAdapter) gridView.getAdapter();
            adapter.imageURIs = imageURIs;
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Helper functions
    private Uri getUriFromPath (String pathName) {
        Uri mUri = MediaStore.Images.Media.getContentUri("external");
        String[] projection = { MediaStore.Images.ImageColumns._ID };
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = {pathName};
        Cursor cursor = this.getContentResolver().query(mUri,projection, selection,selectionArgs,null);
        cursor.moveToFirst();
        int idInFileName = cursor.getColumnIndex(projection[0]);
        long selectImgId = cursor.getLong(idInFileName);
        cursor.close();
        Uri uri = Uri.parse(mUri.toString() + "/" + selectImgId);
        return uri;
    }

    /**
     * Shows a cancelable alert whose single button only dismisses it.
     */
    private void getOneButtonAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
}
