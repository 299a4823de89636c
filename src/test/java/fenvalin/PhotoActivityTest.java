/*
 * Opens PhotoActivity with the file URI of a 1600 by 1200 picture from photo() under the
 * "imageUri" extra, and checks only that the full-screen ImageView ends up with a drawable.
 */
package fenvalin;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenvalin.activity.PhotoActivity;

import static org.junit.Assert.assertNotNull;

public class PhotoActivityTest extends AppTest {

    @Test
    public void localPhotoIsShownFullScreen() throws Exception {
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("imageUri", Uri.fromFile(photo("1700000000", 1600, 1200)));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertNotNull(((ImageView) photo.findViewById(R.id.full_image_view)).getDrawable());
    }
}
