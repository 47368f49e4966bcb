/*
 * Displays the image at the Uri passed in the extra and, when the share button is tapped, offers
 * that same Uri to other apps through the system chooser.
 */
package com.lanvirel.blendmephotoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the saved picture, whose content Uri comes in the extra "imageToShare-uri", and shares it
 * through the system chooser.
 */
public class ShareImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The screen depends on this extra. The same Uri object is both displayed and later
        // shared.
        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView sharedImage = findViewById(R.id.shared_image);
        sharedImage.setImageURI(imageUri);

        findViewById(R.id.share).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets whichever app is chosen read the image through this Uri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        });
    }
}
