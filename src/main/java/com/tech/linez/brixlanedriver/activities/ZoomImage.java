/*
 * Shows one remote image, whose URL comes in the "image_link" extra, in a pinch-zoom view. Picasso
 * loads the image asynchronously while an indeterminate spinner runs. The spinner is hidden
 * whether the load succeeds or fails; on failure the error drawable is shown instead.
 */
package com.tech.linez.brixlanedriver.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tech.linez.brixlanedriver.R;

public class ZoomImage extends AppCompatActivity {

    ZoomageView myZoomageView;

    ProgressBar progess_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        myZoomageView = findViewById(R.id.myZoomageView);
        progess_bar = findViewById(R.id.progess_bar);


        progess_bar.setIndeterminate(true);
        // A MULTIPLY colour filter tints the spinner's indeterminate drawable black.
        progess_bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);

        if (getIntent() != null){
            String image_link = getIntent().getStringExtra("image_link");

            Picasso.get()
                    .load(image_link)
                    .error(R.drawable.error_image)
                    .into(myZoomageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progess_bar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progess_bar.setVisibility(View.GONE);
                        }
                    });
        }

    }
}
