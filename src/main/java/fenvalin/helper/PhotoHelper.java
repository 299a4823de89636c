package fenvalin.helper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import fenvalin.InventoryApplication;

public class PhotoHelper {

    /**
     * The picture name + ".jpg" at the root of external storage, where the camera wrote it, scaled
     * to width 800 with its aspect ratio kept.
     */
    public static Bitmap getLocalBitmap(String name) throws IOException {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".jpg"));
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(InventoryApplication.getInstance().getContentResolver(), uri);
        return Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight() * 800 / bitmap.getWidth(), true);
    }
}
