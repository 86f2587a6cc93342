/*
 * Shows the image stored in the app's private file named by the "CapturedFile" extra, centred
 * without scaling in an ImageView that is the whole content.
 */
package com.syneno.hjsolution.boyphotoeditor;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class filter_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        setContentView(imageView);

        try {
            // The sticker screen saves the composed image to the private file named by "CapturedFile".
            InputStream is = openFileInput(getIntent().getStringExtra("CapturedFile"));
            // decodeStream gives null for data that is not an image, leaving the view empty; a
            // missing file ends in the IOException branch, and the screen stays blank.
            imageView.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
