/*
 * Lets the user choose an image, re-encodes it as a PNG file in the app's private files folder and
 * opens the editor on it. The button's click starts the picker. onActivityResult copies the image
 * only when the result matches this request code, succeeded and carries a Uri.
 */
package com.lanvirel.blendmephotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher. It picks a photo with the system picker, writes it as temp_img.png into the app's
 * own files folder and opens EditActivity with that folder's path in the extra "imagesel_Uri".
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File folder = getFilesDir();
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(new File(folder, "temp_img.png"))) {
            // The image is decoded and compressed again, so any picked format ends up as PNG at
            // quality 100. On an IOException the editor is not opened.
            Bitmap picked = BitmapFactory.decodeStream(in);
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent edit = new Intent(this, EditActivity.class);
        // Only the folder goes in the extra, so the receiver must look for the fixed name
        // temp_img.png inside it.
        edit.putExtra("imagesel_Uri", folder.getPath());
        startActivity(edit);
    }
}
