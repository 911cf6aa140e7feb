/*
 * Builds the screen from activity_preview: the toolbar gets this activity as its back listener
 * plus its title and back text, and the image view gets the passed file decoded at full size.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;

/**
 * Shows the saved image whose path comes under AppConstants.EXTRA_PATH.
 */
public class PreviewActivity extends BaseActivity implements ToolbarView.OnBackClickListener {

    @Override
    public void onBackClick() {
        // The toolbar's back control does what the system back key does, so both leave the screen
        // the same way.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        ToolbarView toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setTitle(getString(R.string.preview_activity));
        toolbar.setTextBack(getString(R.string.icon_back_md));

        // If the extra is absent or the file cannot be decoded, decodeFile returns null and the
        // view shows nothing.
        String path = getIntent().getStringExtra(AppConstants.EXTRA_PATH);
        ImageView imgPreview = findViewById(R.id.imgPreview);
        imgPreview.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
