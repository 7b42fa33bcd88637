package com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the picked images into JPEG ParseFiles for the screens that upload them.
 */
public class ParseImageFiles {

    /** Called on the main thread with the files in the order of the Uris, or the read error. */
    public interface Callback {
        void done(ArrayList<ParseFile> images, IOException e);
    }

    /**
     * Reading and compressing full-size photos takes a while, so it runs off the main thread;
     * the callback comes back on the main thread.
     */
    public static void readInBackground(final Activity activity, final List<Uri> imageURIs, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ParseFile> images = new ArrayList<>();
                IOException readError = null;
                // One unreadable Uri stops the whole loop. The callback then gets the files read
                // so far together with the error, so callers must check e before using the list.
                try {
                    for (int i = 0; i < imageURIs.size(); i++) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageURIs.get(i));
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Every image is re-encoded as JPEG at quality 100, the top of the 0-100
                        // range, whatever its source format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Nothing is uploaded here; saving each ParseFile is left to the caller.
                        ParseFile parseFile = new ParseFile(byteArray);
                        images.add(parseFile);

                    }
                } catch (IOException e) {
                    // A picked image that can no longer be read
                    Log.d("errorReadingImage", String.valueOf(e));
                    readError = e;
                }
                // The anonymous Runnable can only capture effectively final locals, hence this
                // final copy of readError.
                final IOException error = readError;
                // Called from the worker thread, runOnUiThread posts the callback, so it runs
                // after this thread has finished its loop.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(images, error);
                    }
                });
            }
        }).start();
    }
}
