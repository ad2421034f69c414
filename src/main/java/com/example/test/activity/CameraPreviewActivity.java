/*
 * Shows a captured photo from the Uri string in the extra_image_uri intent extra, closing at once
 * if the extra is missing or empty. The retake and use buttons each get a PhotoClickListener bound
 * to this activity, told apart by codes 0 and 1.
 */
package com.example.test.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zoiot.app.R;

import unnamed.PhotoClickListener;

public class CameraPreviewActivity extends FragmentActivity {
    public static final int DEFAULT_MODE = 0;
    private static final String EXTRA_IMAGE_URI = "extra_image_uri";

    public Uri imageUri;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);

        final String sourceUri;
        sourceUri = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        if (sourceUri == null) {
            finish();
            return;
        }
        if (sourceUri.isEmpty()) {
            finish();
            return;
        }

        // The parsed Uri is kept in the public imageUri field and shown with setImageURI, which
        // decodes the image on the main thread.
        imageUri = Uri.parse(sourceUri);
        final ImageView imageView;
        final View retakeButton;
        final View useButton;
        imageView = findViewById(R.id.ivPhoto);
        imageView.setImageURI(imageUri);

        retakeButton = findViewById(R.id.btnRetake);
        retakeButton.setOnClickListener(
                new PhotoClickListener(this, 0)
        );
        useButton = findViewById(R.id.btnUsePhoto);
        useButton.setOnClickListener(
                new PhotoClickListener(this, 1)
        );
    }
}
