/*
 * Displays one zoomable image chosen by the extras of the launching Intent. An asset name is
 * preferred, and a file path is used only when no asset name is given.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanvenor.ivs.R;

import java.io.IOException;

public class ShowImageActivity extends AbstractActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_image);
        this.layoutId = R.id.show_image_view;

        SubsamplingScaleImageView show_image_output = (SubsamplingScaleImageView) findViewById(R.id.show_image_output);

        // A click only writes a line to standard output and has no effect on the image.
        show_image_output.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.out.println("Click");
            }
        });

        Intent i = getIntent();

        // If neither extra is present, nothing is loaded and the view stays empty.
        if(i.hasExtra("image_asset_name"))
        {
            String value = i.getStringExtra("image_asset_name");

            try
            {
                // The value is read as a path inside the app's assets.
                show_image_output.setImageAsset(value);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        else if(i.hasExtra("image_url"))
        {
            String value = i.getStringExtra("image_url");

            try
            {
                // The value is read as a path to a file.
                show_image_output.setImageFile(value);
            }
            catch (IOException e)
            {
                // A failed load is only printed, so the screen stays open with a blank view.
                e.printStackTrace();
            }
        }
    }
}
