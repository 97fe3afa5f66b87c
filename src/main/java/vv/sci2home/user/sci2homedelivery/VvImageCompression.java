/*
 * Makes a smaller JPEG copy of an image file. compressImage first reads only the image size and
 * picks a power-of-two sample size from it. It then decodes at that size and writes the bitmap at
 * quality 80 into Config.IMAGE_DIRECTORY_NAME under external storage.
 */
package vv.sci2home.user.sci2homedelivery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a smaller JPEG copy of a photo into the app's image folder.
 */
public class VvImageCompression {

    private static final int MAX_SIDE = 1024;

    Context context;

    public VvImageCompression(Context context) {
        this.context = context;
    }

    /**
     * Returns the URI string of the compressed copy.
     */
    public String compressImage(String imageUri) {
        String filePath = Uri.parse(imageUri).getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubles until the longer side fits. For a 4000-pixel side, 4000/1 and 4000/2=2000 are
        // too large, but 4000/4=1000 fits, so the sample size is 4.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        File directory = new File(Environment.getExternalStorageDirectory().getPath(), Config.IMAGE_DIRECTORY_NAME);
        directory.mkdirs();
        // The millisecond timestamp gives copies made in different milliseconds distinct names.
        File compressed = new File(directory, "IMG_" + System.currentTimeMillis() + "_compressed.jpg");
        try {
            FileOutputStream out = new FileOutputStream(compressed);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(compressed).toString();
    }
}
