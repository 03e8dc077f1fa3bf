/*
 * Shows the result of an export: the path comes from the launching intent, and playback starts as
 * soon as the screen is created.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import zenvitec.videobackgroundchnager.R;

/**
 * Plays the exported video whose path InsertBackgroundActivity hands on under "link_photo_es".
 */
public class InsertBackgroundDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_background_done);
        VideoView videoView = findViewById(R.id.videoView);
        // getStringExtra gives null when the extra is absent, and the path is passed on as it is.
        videoView.setVideoPath(getIntent().getStringExtra("link_photo_es"));
        // Calling start before preparation has finished is allowed, because VideoView begins
        // playing once the file is prepared.
        videoView.start();
    }
}
