/*
 * Shows one image full screen. A content Uri passed as "imageUri" takes precedence and is decoded
 * through MediaStore. Otherwise the "imageUrl" string is loaded with Picasso.
 */
package fenvalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import fenvalin.R;

public class PhotoActivity extends AppCompatActivity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        imageView = findViewById(R.id.full_image_view);

        Intent callingIntent = getIntent();
        Uri imageURI = callingIntent.getParcelableExtra("imageUri");
        if (imageURI != null) {
            try {
                // Decodes the whole bitmap synchronously in onCreate. An IOException is only
                // logged and leaves the view empty.
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageURI);
                imageView.setImageBitmap(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String imageUrl = callingIntent.getStringExtra("imageUrl");
            // Picasso loads the image asynchronously and fills the view once it arrives.
            Picasso.get().load(imageUrl).into(imageView);
        }



    }
}
