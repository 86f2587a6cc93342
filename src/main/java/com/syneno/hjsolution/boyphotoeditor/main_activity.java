/*
 * Asks the system picker for an image on launch, copies the chosen content into a private file,
 * then starts sticker_newactivity with the picked content URI as the "crop_file" extra. The
 * activity finishes after any result, so it never shows a screen of its own. A failed copy only
 * prints the error, and no sticker screen opens.
 */
package com.syneno.hjsolution.boyphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class main_activity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult to tell this pick from other results.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //从相册选择图片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, skips the copy and falls through to finish.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // The sticker screen reads the photo from the private file "cropimg".
                is = getContentResolver().openInputStream(data.getData());
                fos = openFileOutput("cropimg", Context.MODE_PRIVATE);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read reports no more bytes.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                is.close();
                fos.close();

                Intent i = new Intent(this, sticker_newactivity.class);
                i.putExtra("crop_file", data.getData().toString());
                startActivity(i);
            } catch (IOException e) {
                e.printStackTrace();
                // The streams are closed here only on failure, since the success path closed them
                // itself.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Nothing of its own to show: it closes once the photo is handed on, or the pick is cancelled.
        finish();
    }
}
