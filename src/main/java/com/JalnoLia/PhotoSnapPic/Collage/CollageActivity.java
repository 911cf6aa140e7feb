/*
 * Edits a photo collage: a background task decodes the photos named in the intent extras, and a
 * CollageView then places them either in the cells of a LayoutTemplate (grid mode) or as free
 * layers that can be dragged, rotated and resized (scrapbook mode, chosen by the "is_scrap_book"
 * extra). Tabs set editMode, and the update*Panel methods show only the panel that matches it,
 * while pattern, sticker, text, crop and filter work through dialogs. selectedIndex is shared by
 * the activity and the view: touching a photo sets it and switches to the tools tabs, whose
 * actions apply to that item. Stickers and text live as StickerViews in their own container; on
 * save they are rasterised and drawn over the rendered collage, which is written to a PNG in the
 * background before the preview screen opens.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.task.TaskCallback;

import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitCallback;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitDialog;
import com.JalnoLia.PhotoSnapPic.Collage.editor.ImageUtils;
import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoItem;
import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoPage;
import com.JalnoLia.PhotoSnapPic.Collage.editor.PhotoState;
import com.JalnoLia.PhotoSnapPic.Collage.editor.RatioAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.editor.RotationDetector;
import com.JalnoLia.PhotoSnapPic.Collage.adapter.StickerAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.editor.layout.LayoutTemplate;
import com.JalnoLia.PhotoSnapPic.Collage.editor.layout.ShapeRef;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter.PatternAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter.StickerGridAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.ItemClickHelper;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.LineColorPicker;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.OnColorChangedListener;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.model.StickerGroup;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerController;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoSnapPic.Collage.sticker.BitmapScaler;
import com.JalnoLia.PhotoSnapPic.Collage.utils.StickerLibrary;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ahihi.filter.echo.libs.FilterFactory;
import com.ahihi.filter.echo.libs.GPUImageView;
import com.ahihi.filter.echo.libs.ImageFilter;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollageActivity extends BaseActivity implements ToolbarView.OnBackClickListener, ToolbarView.OnSaveClickListener {

    /**
     * Built once by setupTextDialog, setupStickerDialog and setupPatternDialog during initViews
     * and shown again on each tab tap, so their views and listeners persist between uses.
     */
    private MaterialDialog textDialog;
    private MaterialDialog emoticonDialog;
    private MaterialDialog patternDialog;
    /**
     * Current tool; every update*Panel method compares against it, so at most one bottom panel is
     * visible. BACKGROUND, ICON and TEXT open dialogs and have no panel.
     */
    private CollageActivity.EditMode editMode;
    /**
     * Decoded photos, kept index-aligned with photoStates and with the items of each page;
     * swapPhotos and the scrapbook reorder move entries in these arrays together.
     */
    private Bitmap[] photoBitmaps;
    private PhotoState[] photoStates;
    /**
     * Null until LoadImagesTask.onPostExecute creates it and adds it to mirrorContainer.
     */
    private CollageActivity.CollageView collageView;
    /**
     * Position last chosen in the layout style list; passed to selectPage, and set to photo count
     * minus one after a deletion.
     */
    private int styleIndex = 0;
    /**
     * 50 dp converted to pixels in onCreate; panels, tab bars and dialog strips use it as their
     * height, and computeOffsets reserves it at the top and bottom of the screen.
     */
    private int toolbarHeight;
    /**
     * Colors from R.array.color_items; the text dialog preselects entry 0 and the background
     * picker entry 1, so the array needs at least two entries.
     */
    private int[] colorPalette;
    /**
     * Cleared by each edit and set only after a successful save; onBackPressed passes it to the
     * exit dialog and uses it to choose between closing and saving.
     */
    private boolean hasSaved = false;
    private TabLayout fontTabs;
    private EditText textInput;
    private LinearLayout textListLayout;
    /**
     * Labels for the ratio list; position n here must match case n in applyRatio, so the 11 labels
     * and the 11 cases change together.
     */
    private String[] ratioLabels = new String[]{"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7", "16:9", "9:16"};
    private int textColor = Color.WHITE;
    private LinearLayout layoutPanel;
    private LinearLayout colorPanel;
    private LinearLayout spacePanel;
    private LinearLayout ratioPanel;
    private TabLayout mainTabs;
    private TabLayout toolsTabs;
    private LinearLayout blurPanel;
    private RelativeLayout stickerContainer;
    private RelativeLayout mirrorContainer;
    private RelativeLayout canvasContainer;
    private RotationDetector rotationDetector;
    /**
     * Written on the background thread from the "is_scrap_book" extra before the collage view is
     * built; true gives free-floating layers, false gives template cells.
     */
    private boolean isScrapBook = false;
    private NinePatchDrawable shadowDrawable;
    /**
     * Blur strength, 50 by default and replaced by the blur seek bar when a drag ends;
     * CollageView.applyBlur reads this field directly.
     */
    private int blurRadius = 50;
    private CropperImageView cropView;
    /**
     * Image the blurred background is made from: the first photo when the blur tab is first
     * opened, or a picture returned for request code 200.
     */
    private Bitmap sourceBitmap;
    private Typeface textTypeface;
    private ImageView selectedSampleView;
    private SeekBar sizeSeekBar;
    /**
     * Handle icons for scrapbook items; both stay null in grid mode and are passed to every
     * PhotoItem as they are.
     */
    private Bitmap deleteIcon = null;
    private Bitmap resizeIcon = null;
    /**
     * Set by the Swap tool when the page has more than two cells; selectAt swaps the old and newly
     * touched items on the next change of selection and then clears it.
     */
    private boolean swapPending = false;
    /**
     * Latest crop or filter result, applied to the selected item of the current page.
     */
    private Bitmap editedBitmap;
    /**
     * Snapshot of the sticker layer made on the main thread by saveAndPreview and drawn by
     * saveCollage on the background thread; reset to null when the save finishes.
     */
    private Bitmap stickerBitmap;
    /**
     * Current aspect ratio parts, 1:1 by default and set by applyRatio; computeScaleRatio turns
     * them into widthRatio and heightRatio, and fitRectToRatio crops the blur source with them.
     */
    private float ratioWidth = 1.0F;
    private float ratioHeight = 1.0F;
    /**
     * Patterns for the two date samples offered in the text dialog.
     */
    String shortDateFormat = "dd/MM/yyyy";
    String longDateFormat = "MMMM dd, yyyy";
    /**
     * Both are set to the screen size in onCreate; the collage area itself is laid out from
     * canvasWidth, as a square of that side scaled by the ratio.
     */
    private int canvasHeight;
    private int canvasWidth;
    /**
     * The sticker currently showing its edit handles; setEditingSticker and the sticker listeners
     * keep at most one in that state.
     */
    private StickerView editingSticker;
    /**
     * Pattern groups from StickerLibrary; an empty list makes the pattern tab show a message
     * instead of the dialog.
     */
    private List<StickerGroup> patternList;
    /**
     * Resource ids of the pattern tab now open; grid positions index into this array.
     */
    private int[] patternResIds;
    private ExitDialog exitDialog;
    /**
     * Result path of the last save, written on the background thread and read in onPostExecute; an
     * empty string means the save failed.
     */
    private String savedPath;
    /**
     * Count taken from the raw extras by countPhotos; LoadImagesTask keeps its own count, which
     * drops photos that failed to decode.
     */
    private int photoCount;
    /**
     * Index of the selected item in the current page, or -1 for none; the zoom and rotation
     * gestures and every tool action check it first.
     */
    private int selectedIndex = -1;
    /**
     * Name of the sticker group shown in the grid; addStickerView combines it with the grid
     * position to build the asset name.
     */
    private String stickerCategory = "";
    /**
     * Only onStopTrackingTouch acts, so the blur, which copies and scales the source bitmap, runs
     * once when the drag ends rather than on each progress step.
     */
    private SeekBar.OnSeekBarChangeListener blurChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The radius is stored even when there is no source yet, so the next blur call uses
            // it.
            blurRadius = seekBar.getProgress();
            if (sourceBitmap == null) {
                return;
            }

            // A radius of zero shows the scaled source without blur; any positive value blurs it
            // by that radius.
            if (blurRadius <= 0) {
                collageView.applyUnblurred(false);
            } else {
                collageView.applyBlur(blurRadius, false);
            }
        }
    };
    /**
     * Shared by the padding, corner and size seek bars, told apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener spaceChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_padding:
                    if (collageView != null) {
                        // Padding progress goes straight to setSpace, which scales it by the
                        // page's smallest item size.
                        collageView.setSpace(progress);
                    }
                    break;
                case R.id.sb_round:
                    if (collageView != null) {
                        collageView.setCornerRadius(progress);
                    }
                    break;
                case R.id.sb_size:
                    if (collageView != null) {
                        // The size bar shrinks the whole grid around the collage centre: applyZoom
                        // turns progress p into a scale of 1 - p/200, so 40 gives 0.8.
                        zoomProgress = progress;
                        collageView.applyZoom(collageView.pageMatrix, zoomProgress);
                    }
                    break;
            }
            // These steps run for all three bars, so stripCount follows whichever bar moved last;
            // for example progress 3 gives 4 strips in blur mode 2.
            hasSaved = false;
            collageView.stripCount = progress + 1;
            collageView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Last size-bar value; buildLayout and rebuildLayout overwrite it with
     * R.integer.default_ssize_value when they apply the default zoom.
     */
    private int zoomProgress = 0;

    /**
     * Returns a mutable copy so that scaleDownBitmap, which recycles its input, leaves
     * sourceBitmap usable for the next blur.
     */
    protected Bitmap copySourceBitmap() {
        return sourceBitmap == null ? null : sourceBitmap.copy(sourceBitmap.getConfig(), true);
    }

    /**
     * Scales to one third per side through a matrix, for example 1200x900 to 400x300, then
     * recycles the input, so callers must pass a bitmap nothing else still draws. Null in gives
     * null out.
     */
    protected Bitmap scaleDownBitmap(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        final float scale = 1.0f / 3.0f;
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                matrix, true);
        photo.recycle();
        return scaled;
    }

    private void resetBlurMode() {
        // Mode 0 makes onDraw and saveCollage paint backgroundPaint, colour or pattern, instead of
        // the blurred image.
        this.collageView.blurMode = 0;
        hasSaved = false;
    }

    private void showStickerDialog() {
        // The check keeps a second show call from running while the dialog is already up.
        if (!emoticonDialog.isShowing()) {
            emoticonDialog.show();
        }
    }

    /**
     * Copies a raw resource to temp.png in the app data folder in 1 KB chunks and returns that
     * path, overwriting the previous copy each time. If opening the resource throws, the error is
     * logged and the empty string is returned; a failure after that point still returns the path.
     */
    private String saveResourceToFile(int resId) {
        String tempPath = "";
        Resources resources = getResources();
        try {
            final InputStream inputStream = resources.openRawResource(resId);
            tempPath = getApplicationInfo().dataDir + "/temp.png";
            OutputStream fileOutputStream = new FileOutputStream(tempPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return tempPath;
    }

    private void showPatternDialog() {
        // An empty pattern list means no groups are available, so the user is asked to connect
        // instead.
        if (patternList.size() > 0) {
            patternDialog.show();
        } else
            showToast("Please connect internet to load more Pattern!");
    }

    private void deleteSelectedShape() {
        // Counts items on page 0; a lone photo cannot be removed, otherwise a confirmation dialog
        // leads to rebuildLayout for selectedIndex.
        int total = collageView.pages.get(0).items.length;
        if (total == 1) {
            showToast(getString(R.string.strCanNotDel));
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.strDeleteShape);
            builder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // rebuildLayout needs selectedIndex in range; an index outside the items
                    // changes nothing.
                    collageView.rebuildLayout(selectedIndex, canvasWidth, canvasHeight);
                    hasSaved = false;
                    dialog.dismiss();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Offers a crop of photoBitmaps[selectedIndex], the photo as loaded rather than the item's
     * current bitmap, so an earlier filter on that item is not part of the crop input. The cropped
     * result replaces the bitmap of the selected item on the current page only.
     */
    private void showCropDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.strCrop);
        builder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        builder.customView(R.layout.layout_cropview, false);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                editedBitmap = cropView.getCroppedBitmap();
                // isScrapBook is passed through to setBitmap here, while the filter and swap paths
                // pass false.
                collageView.pages.get(collageView.pageIndex).items[selectedIndex].setBitmap(editedBitmap, isScrapBook);
                collageView.invalidate();
                hasSaved = false;
            }
        });
        View dialog = builder.show().getCustomView();
        if (dialog != null) {
            cropView = dialog.findViewById(R.id.cropImageView);
            cropView.setImageBitmap(photoBitmaps[selectedIndex]);
        }
    }

    private void showTextDialog() {
        // The listener is set on every call and asks for the soft keyboard once the dialog is
        // visible, with textInput as the target.
        textDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textDialog.show();
    }

    private void applyBlur() {
        // With no blurred image yet, the first photo becomes the source and is blurred at once;
        // collageView.applyBlur then refreshes the panels itself.
        if (collageView.blurBitmap == null) {
            if (photoBitmaps != null && photoBitmaps[0] != null) {
                sourceBitmap = photoBitmaps[0];
                collageView.applyBlur(blurRadius, false);
            }
        } else {
            // Later visits recompute only when mode 1 is not active, so a blur already on screen
            // is kept; radius 0 gives the unblurred copy.
            if (collageView.blurMode != 1) {
                if (blurRadius <= 0) {
                    collageView.applyUnblurred(false);
                } else {
                    collageView.applyBlur(blurRadius, false);
                }
            }
            updateAllPanels();
        }
    }

    private void updateColorPanel() {
        // Each update*Panel method follows the same rule: visible and raised when editMode
        // matches, else INVISIBLE, which hides the panel but keeps its layout space. Checking the
        // visibility first skips calls that would change nothing.
        if (editMode == EditMode.COLOR) {
            if (colorPanel.getVisibility() != View.VISIBLE) {
                colorPanel.setVisibility(View.VISIBLE);
            }
            colorPanel.bringToFront();
        } else {
            if (colorPanel.getVisibility() != View.INVISIBLE) {
                colorPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateAllPanels() {
        // Each of the five compares editMode with a different mode, so at most one panel ends up
        // visible.
        updateRatioPanel();
        updateLayoutPanel();
        updateColorPanel();
        updateSpacePanel();
        updateBlurPanel();
    }

    private void updateToolsPanel() {
        // In TOOLS mode the tools tab bar replaces the main tab bar; any other mode brings the
        // main tabs back.
        if (editMode == EditMode.TOOLS) {
            if (toolsTabs.getVisibility() != View.VISIBLE) {
                toolsTabs.setVisibility(View.VISIBLE);
            }
            if (mainTabs.getVisibility() != View.INVISIBLE) {
                mainTabs.setVisibility(View.INVISIBLE);
            }
            toolsTabs.bringToFront();
        } else {
            if (mainTabs.getVisibility() != View.VISIBLE) {
                mainTabs.setVisibility(View.VISIBLE);
            }
            if (toolsTabs.getVisibility() != View.INVISIBLE) {
                toolsTabs.setVisibility(View.INVISIBLE);
            }
            mainTabs.bringToFront();
        }
        updateAllPanels();
    }

    private void updateRatioPanel() {
        if (editMode == EditMode.RATIO) {
            if (ratioPanel.getVisibility() != View.VISIBLE) {
                ratioPanel.setVisibility(View.VISIBLE);
            }
            ratioPanel.bringToFront();
        } else {
            if (ratioPanel.getVisibility() != View.INVISIBLE) {
                ratioPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateSpacePanel() {
        if (editMode == EditMode.SPACE) {
            if (spacePanel.getVisibility() != View.VISIBLE) {
                spacePanel.setVisibility(View.VISIBLE);
            }
            spacePanel.bringToFront();
        } else {
            if (spacePanel.getVisibility() != View.INVISIBLE) {
                spacePanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateLayoutPanel() {
        if (editMode == EditMode.LAYOUT) {
            if (layoutPanel.getVisibility() != View.VISIBLE) {
                layoutPanel.setVisibility(View.VISIBLE);
            }
            layoutPanel.bringToFront();
        } else {
            if (layoutPanel.getVisibility() != View.INVISIBLE) {
                layoutPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateBlurPanel() {
        if (editMode == EditMode.BLUR) {
            if (blurPanel.getVisibility() != View.VISIBLE) {
                blurPanel.setVisibility(View.VISIBLE);
            }
            blurPanel.bringToFront();
        } else {
            if (blurPanel.getVisibility() != View.INVISIBLE) {
                blurPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Without an id list the activity works from a single image path, so the count is 1 whether or
     * not that path is present.
     */
    private int countPhotos(Bundle bundle) {
        long[] photoIds = bundle.getLongArray("photo_id_list");
        if (photoIds == null) {
            return 1;
        } else {
            return photoIds.length;
        }
    }

    /**
     * Takes the edit handles off the previous sticker before giving them to the new one; the
     * argument must not be null.
     */
    private void setEditingSticker(StickerView sticker) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        editingSticker = sticker;
        sticker.setInEdit(true);
        hasSaved = false;
    }

    /**
     * Builds the horizontal list of layout styles for the current photo count; a tap selects the
     * page with the same position. rebuildLayout calls it again with the icons for the new count.
     */
    private void setupStyleRecycler(int[] styleMatrix) {
        RecyclerView styleRecycler = findViewById(R.id.recycler_style);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        StickerAdapter stickerAdapter = new StickerAdapter(this, styleMatrix, toolbarHeight);
        styleRecycler.setLayoutManager(linearLayoutManager);
        styleRecycler.setItemAnimator(new DefaultItemAnimator());
        styleRecycler.setAdapter(stickerAdapter);
        ItemClickHelper.attachTo(styleRecycler).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                styleIndex = position;
                collageView.selectPage(styleIndex);
            }
        });
    }

    private void loadPatternImage(String photoPath) {
        // Decoded as ARGB_8888; blur mode is reset so the pattern is visible, and colour 0, any
        // value other than -1, tells setBackgroundBitmap to use the bitmap as a repeating shader.
        File patternFile = new File(photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap patternBitmap = BitmapFactory.decodeFile(patternFile.getAbsolutePath(), options);
        resetBlurMode();
        collageView.setBackgroundBitmap(0, patternBitmap);
        patternDialog.dismiss();
    }

    private void onMainTabSelected(int index) {
        // Tab positions differ by mode. Grid: LAYOUT, PATTERN, COLOR, BLUR, SPACE, RATIO, ICON,
        // TEXT. Scrapbook: PATTERN, COLOR, BLUR, RATIO, ICON, TEXT, so positions 6 and 7 do
        // nothing there. Modes that open a dialog or apply the blur return without calling
        // updateAllPanels directly.
        switch (index) {
            case 0:
                if (!isScrapBook) {
                    editMode = EditMode.LAYOUT;
                } else {
                    editMode = EditMode.BACKGROUND;
                    showPatternDialog();
                    return;
                }
                updateAllPanels();
                return;
            case 1:
                if (!isScrapBook) {
                    editMode = EditMode.BACKGROUND;
                    showPatternDialog();
                    return;
                } else {
                    editMode = EditMode.COLOR;
                }
                updateAllPanels();
                return;
            case 2:
                if (!isScrapBook) {
                    editMode = EditMode.COLOR;
                } else {
                    editMode = EditMode.BLUR;
                    applyBlur();
                    return;
                }
                updateAllPanels();
                return;
            case 3:
                if (!isScrapBook) {
                    editMode = EditMode.BLUR;
                    applyBlur();
                } else {
                    editMode = EditMode.RATIO;
                    updateAllPanels();
                    return;

                }
                return;
            case 4:
                if (!isScrapBook) {
                    editMode = EditMode.SPACE;
                } else {
                    editMode = EditMode.ICON;
                    showStickerDialog();
                    return;
                }
                updateAllPanels();

                return;
            case 5:
                if (!isScrapBook) {
                    editMode = EditMode.RATIO;
                } else {
                    editMode = EditMode.TEXT;
                    showTextDialog();
                    return;
                }
                updateAllPanels();
                return;
            case 6:
                if (!isScrapBook) {
                    editMode = EditMode.ICON;
                    showStickerDialog();
                }
                return;
            case 7:
                if (!isScrapBook) {
                    editMode = EditMode.TEXT;
                    showTextDialog();
                }
                return;

            default:
                return;
        }
    }

    private void onToolsTabSelected(int index) {
        // Positions follow setupToolsTabs. Grid has twelve tools starting Delete, Swap, Fill,
        // Inside, Filter, Crop; scrapbook has seven starting Filter; both end with rotate left,
        // rotate right, flip horizontal, flip vertical, zoom in and zoom out.
        if (!isScrapBook) {
            switch (index) {
                case 0:
                    deleteSelectedShape();
                    return;
                case 1:
                    List<PhotoPage> pageList = collageView.pages;
                    // With exactly two cells the two photos swap at once; otherwise the user is
                    // asked to pick the partner and selectAt finishes the swap.
                    if (pageList.get(collageView.pageIndex).items.length == 2) {
                        collageView.swapPhotos(0, 1);
                    } else {
                        showToast(getResources().getString(R.string.strSWAP));
                        swapPending = true;
                    }
                    return;
                case 2:
                    collageView.applyItemAction(PhotoItem.ACTION_FILL);
                    return;
                case 3:
                    collageView.applyItemAction(PhotoItem.ACTION_INSIDE);
                    return;
                case 4:
                    collageView.showFilterDialog();
                    return;
                case 5:
                    showCropDialog();
                    return;
                case 6:
                    collageView.applyItemAction(PhotoItem.ACTION_ROTATE_LEFT);
                    return;
                case 7:
                    collageView.applyItemAction(PhotoItem.ACTION_ROTATE_RIGHT);
                    return;
                case 8:
                    collageView.applyItemAction(PhotoItem.ACTION_FLIP_HORIZONTAL);
                    return;
                case 9:
                    collageView.applyItemAction(PhotoItem.ACTION_FLIP_VERTICAL);
                    return;
                case 10:
                    collageView.applyItemAction(PhotoItem.ACTION_ZOOM_IN);
                    return;
                case 11:
                    collageView.applyItemAction(PhotoItem.ACTION_ZOOM_OUT);
                    return;
                default:
                    return;
            }
        } else {
            switch (index) {
                case 0:
                    collageView.showFilterDialog();
                    return;
                case 1:
                    collageView.applyItemAction(PhotoItem.ACTION_ROTATE_LEFT);
                    return;
                case 2:
                    collageView.applyItemAction(PhotoItem.ACTION_ROTATE_RIGHT);
                    return;
                case 3:
                    collageView.applyItemAction(PhotoItem.ACTION_FLIP_HORIZONTAL);
                    return;
                case 4:
                    collageView.applyItemAction(PhotoItem.ACTION_FLIP_VERTICAL);
                    return;
                case 5:
                    collageView.applyItemAction(PhotoItem.ACTION_ZOOM_IN);
                    return;
                case 6:
                    collageView.applyItemAction(PhotoItem.ACTION_ZOOM_OUT);
                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Index n matches ratioLabels[n]; for example 9 selects 16:9. An unknown index returns before
     * relayout, leaving the ratio as it was.
     */
    private void applyRatio(int index) {
        switch (index) {
            case 0:
                ratioWidth = 1.0F;
                ratioHeight = 1.0F;
                break;
            case 1:
                ratioWidth = 2.0F;
                ratioHeight = 1.0F;
                break;
            case 2:
                ratioWidth = 1.0F;
                ratioHeight = 2.0F;

                break;
            case 3:
                ratioWidth = 3.0F;
                ratioHeight = 2.0F;

                break;
            case 4:
                ratioWidth = 2.0F;
                ratioHeight = 3.0F;
                break;
            case 5:
                ratioWidth = 4.0F;
                ratioHeight = 3.0F;
                break;
            case 6:
                ratioWidth = 3.0F;
                ratioHeight = 4.0F;
                break;
            case 7:
                ratioWidth = 4.0F;
                ratioHeight = 5.0F;
                break;
            case 8:
                ratioWidth = 5.0F;
                ratioHeight = 7.0F;
                break;
            case 9:
                ratioWidth = 16.0F;
                ratioHeight = 9.0F;
                break;
            case 10:
                ratioWidth = 9.0F;
                ratioHeight = 16.0F;
                break;
            default:
                return;
        }
        collageView.relayout(canvasWidth, canvasHeight);
    }

    private void setupFontTabs() {
        // One tab per file listed in R.array.fonts_items, each showing the same label drawn in its
        // font loaded from assets/font.
        fontTabs.getLayoutParams().height = toolbarHeight / 2;
        final String[] fonts = getResources().getStringArray(R.array.fonts_items);
        if (fonts != null) {
            for (int i = 0; i < fonts.length; i++) {
                TabLayout.Tab tab = fontTabs.newTab();
                TextView textStyle = (TextView) View.inflate(this, R.layout.col_typeface, null);
                textStyle.setText((getResources().getString(R.string.strFont)));
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[i]);
                textStyle.setTypeface(typeface);
                tab.setCustomView(textStyle);
                fontTabs.addTab(tab);
            }
        }
        fontTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Choosing a tab loads that font again and applies it to the input; textTypeface
                // also styles the input when a sample row is clicked.
                if (fonts == null || fonts.length == 0) {
                    return;
                }
                textTypeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[tab.getPosition()]);
                textInput.setTypeface(textTypeface);
            }
        });
    }

    private void addTextSticker() {
        if (textInput.getText().toString().length() == 0) {
            return;
        }

        // Editing decoration is turned off before the EditText is drawn into a bitmap, so the
        // sticker image holds only the text; the steps at the end restore the editing look.
        this.textInput.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent));
        this.textInput.setCursorVisible(false);
        this.textInput.setSelectAllOnFocus(false);
        this.textInput.setError(null);
        this.textInput.setSelected(false);
        this.textInput.clearComposingText();

        // The bitmap has the input's current size, and the layout call at the origin makes draw
        // paint it from (0, 0).
        Bitmap bitmap = Bitmap.createBitmap(this.textInput.getWidth(), this.textInput.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.textInput.layout(0, 0, this.textInput.getWidth(), this.textInput.getHeight());
        this.textInput.draw(canvas);

        StickerView sticker = new StickerView(this, false);
        sticker.setBitmap(bitmap);

        final RelativeLayout.LayoutParams sLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.stickerContainer.addView(sticker, sLayoutParam);
        // The controller keeps the view that the delete and to-front callbacks remove.
        final StickerController controller = new StickerController(sticker, bitmap);
        setEditingSticker(sticker);

        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerContainer.removeView(controller.stickerView);
            }

            @Override
            public void onEdit(StickerView sView) {
                hasSaved = false;
                editingSticker.setInEdit(false);
                editingSticker = sView;
                editingSticker.setInEdit(true);

                collageView.clearSelection();
            }

            @Override
            public void onTop(StickerView sView) {
                // Removing and adding again makes the sticker the container's last child, which is
                // drawn above the others.
                stickerContainer.removeView(controller.stickerView);
                stickerContainer.addView(sView, sLayoutParam);
            }
        });

        // Restores the editing look that was turned off before the snapshot.
        this.textInput.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranparent80));
        this.textInput.setCursorVisible(true);
        this.textInput.setSelectAllOnFocus(true);
    }

    private void setupMainTabs() {
        // Grid mode gets LAYOUT, PATTERN, COLOR, BLUR, SPACE and scrapbook mode PATTERN, COLOR,
        // BLUR; both then get RATIO, ICON, TEXT, giving the positions onMainTabSelected expects.
        if (!isScrapBook) {
            editMode = EditMode.LAYOUT;
            mainTabs = findViewById(R.id.tabs);
            mainTabs.getLayoutParams().height = toolbarHeight;

            if (mainTabs != null) {
                mainTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));
                TabLayout.Tab layoutTab = mainTabs.newTab();
                layoutTab.setText("LAYOUT");
                layoutTab.setIcon(R.mipmap.ic_collage_grey);
                mainTabs.addTab(layoutTab);

                TabLayout.Tab bgTab = mainTabs.newTab();
                bgTab.setText("PATTERN");
                bgTab.setIcon(R.mipmap.ic_pattern_gray);
                mainTabs.addTab(bgTab);


                TabLayout.Tab colorTab = mainTabs.newTab();
                colorTab.setText("COLOR");
                colorTab.setIcon(R.mipmap.ic_palette_grey);
                mainTabs.addTab(colorTab);


                TabLayout.Tab blurTab = mainTabs.newTab();
                blurTab.setText("BLUR");
                blurTab.setIcon(R.mipmap.ic_invert_colors_grey);
                mainTabs.addTab(blurTab);


                TabLayout.Tab spaceTab = mainTabs.newTab();
                spaceTab.setText("SPACE");
                spaceTab.setIcon(R.mipmap.ic_tune_gray);
                mainTabs.addTab(spaceTab);

            }
        } else {
            editMode = EditMode.RATIO;
            mainTabs = findViewById(R.id.tabs);
            if (mainTabs != null) {
                mainTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));

                TabLayout.Tab bgTab = mainTabs.newTab();
                bgTab.setText("PATTERN");
                bgTab.setIcon(R.mipmap.ic_pattern_gray);
                mainTabs.addTab(bgTab);


                TabLayout.Tab colorTab = mainTabs.newTab();
                colorTab.setText("COLOR");
                colorTab.setIcon(R.mipmap.ic_palette_grey);
                mainTabs.addTab(colorTab);


                TabLayout.Tab blurTab = mainTabs.newTab();
                blurTab.setText("BLUR");
                blurTab.setIcon(R.mipmap.ic_invert_colors_grey);
                mainTabs.addTab(blurTab);


            }
        }
        if (mainTabs != null) {
            TabLayout.Tab ratioTab = mainTabs.newTab();
            ratioTab.setText("RATIO");
            ratioTab.setIcon(R.mipmap.ic_ratio_grey);
            mainTabs.addTab(ratioTab);

            TabLayout.Tab iconTab = mainTabs.newTab();
            iconTab.setText("ICON");
            iconTab.setIcon(R.mipmap.ic_emoticon_grey);
            mainTabs.addTab(iconTab);


            TabLayout.Tab textTab = mainTabs.newTab();
            textTab.setText("TEXT");
            textTab.setIcon(R.mipmap.ic_text_grey);
            mainTabs.addTab(textTab);
        }

        // Reselection also dispatches, so tapping the current tab again reopens its dialog or
        // panel.
        mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onMainTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onMainTabSelected(tab.getPosition());

            }
        });
    }

    private void setupTextSamples() {
        // One clickable row per sample, each with its own background image view.
        final String[] textSamples = buildTextSamples();
        for (int i = 0; i < textSamples.length; i++) {
            View textItem = View.inflate(this, R.layout.item_text, null);
            final ImageView bg = textItem.findViewById(R.id.imgBg);
            bg.getLayoutParams().height = toolbarHeight * 2 / 3;
            TextView textStyle = textItem.findViewById(R.id.txtNumber);
            textStyle.setText(textSamples[i]);
            textStyle.setTypeface(textTypeface);

            final int index = i;
            textItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click adopts the clicked row before the colour swap below; a click
                    // on the row already chosen does nothing.
                    if (selectedSampleView == null) {
                        selectedSampleView = bg;
                    } else if (selectedSampleView == bg) {
                        return;
                    }
                    // selectedSampleView already is the imgBg view, and findViewById on a view
                    // with the matching id returns that view, so the old row turns back to the
                    // primary colour before the new one is marked.
                    ImageView imageView = selectedSampleView.findViewById(R.id.imgBg);
                    imageView.setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorPrimary));
                    selectedSampleView = bg;
                    imageView = selectedSampleView.findViewById(R.id.imgBg);
                    imageView.setBackgroundColor(ContextCompat.getColor(CollageActivity.this, R.color.colorPrimaryDark));

                    textInput.setText(textSamples[index]);
                    textInput.setTypeface(textTypeface);
                    // After the text is replaced, the cursor is moved to its end 100 ms later.
                    textInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Editable buff = textInput.getText();
                            textInput.setSelection(buff.length());
                        }
                    }, 100);
                }
            });
            textListLayout.addView(textItem);
        }
    }

    private void setupToolsTabs() {
        // Tab order here defines the positions handled in onToolsTabSelected; both modes append
        // the same six rotate, flip and zoom tabs.
        if (!isScrapBook) {
            toolsTabs = findViewById(R.id.itemTabsTools);
            toolsTabs.getLayoutParams().height = toolbarHeight;
            if (toolsTabs != null) {
                toolsTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColor), ContextCompat.getColor(this, R.color.textColor));
                TabLayout.Tab deleteTab = toolsTabs.newTab();
                deleteTab.setText("Delete");
                deleteTab.setIcon(R.mipmap.ic_delete_forever_white);
                toolsTabs.addTab(deleteTab);

                TabLayout.Tab swapTab = toolsTabs.newTab();
                swapTab.setText("Swap");
                swapTab.setIcon(R.mipmap.ic_swap_horizontal_white);
                toolsTabs.addTab(swapTab);

                TabLayout.Tab fullTab = toolsTabs.newTab();
                fullTab.setText("Fill");
                fullTab.setIcon(R.mipmap.ic_fullscreen_white);
                toolsTabs.addTab(fullTab);

                TabLayout.Tab insideTab = toolsTabs.newTab();
                insideTab.setText("Inside");
                insideTab.setIcon(R.mipmap.ic_fullscreen_exit_white);
                toolsTabs.addTab(insideTab);

                TabLayout.Tab filterTab = toolsTabs.newTab();
                filterTab.setText("Filter");
                filterTab.setIcon(R.mipmap.ic_filter_white);
                toolsTabs.addTab(filterTab);

                TabLayout.Tab cropTab = toolsTabs.newTab();
                cropTab.setText("Crop");
                cropTab.setIcon(R.mipmap.ic_crop_white);
                toolsTabs.addTab(cropTab);
            }
        } else {
            toolsTabs = findViewById(R.id.itemTabsTools);
            if (toolsTabs != null) {
                toolsTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain), ContextCompat.getColor(this, R.color.textColorMain));

                TabLayout.Tab filterTab = toolsTabs.newTab();
                filterTab.setText("Filter");
                filterTab.setIcon(R.mipmap.ic_filter_white);
                toolsTabs.addTab(filterTab);
            }
        }
        if (toolsTabs != null) {
            TabLayout.Tab rotateLeftTab = toolsTabs.newTab();
            rotateLeftTab.setText("Left");
            rotateLeftTab.setIcon(R.mipmap.ic_rotate_left_white);
            toolsTabs.addTab(rotateLeftTab);

            TabLayout.Tab rotateRightTab = toolsTabs.newTab();
            rotateRightTab.setText("Right");
            rotateRightTab.setIcon(R.mipmap.ic_rotate_right_white);
            toolsTabs.addTab(rotateRightTab);

            TabLayout.Tab horizontalTab = toolsTabs.newTab();
            horizontalTab.setText("horizontal");
            horizontalTab.setIcon(R.mipmap.ic_flip_h_white);
            toolsTabs.addTab(horizontalTab);

            TabLayout.Tab verticalTab = toolsTabs.newTab();
            verticalTab.setText("Vertical");
            verticalTab.setIcon(R.mipmap.ic_flip_v_white);
            toolsTabs.addTab(verticalTab);

            TabLayout.Tab zoomInTab = toolsTabs.newTab();
            zoomInTab.setText("Zoom In");
            zoomInTab.setIcon(R.mipmap.ic_plus_circle_white);
            toolsTabs.addTab(zoomInTab);

            TabLayout.Tab zoomOutTab = toolsTabs.newTab();
            zoomOutTab.setText("Zoom Out");
            zoomOutTab.setIcon(R.mipmap.ic_minus_circle_white);
            toolsTabs.addTab(zoomOutTab);
        }
        // Reselection dispatches too, so a tool such as Zoom In can be applied repeatedly by
        // tapping it again.
        toolsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onToolsTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onToolsTabSelected(tab.getPosition());
            }
        });
    }

    /**
     * Builds the sticker picker: a row of group icons above a four-column grid of the group's
     * stickers. Tapping a group reloads the grid and stickerCategory; tapping a sticker adds it
     * through addStickerView and closes the dialog.
     */
    private void setupStickerDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.strTitleEmoticonDialog);
        dialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        dialogBuilder.customView(R.layout.layout_emoticon_dialog, false);
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        emoticonDialog = dialogBuilder.build();
        int i = 0;
        // StickerLibrary must return at least one group, since the first one is opened by default.
        stickerCategory = StickerLibrary.getStickerGroups().get(0).getName();

        View dialog = emoticonDialog.getCustomView();
        if (dialog != null) {
            final GridView gridSticker = dialog.findViewById(R.id.gridPageFragment);
            int totalNumColumn = 4;
            // Four columns share the screen width minus five 2 dp gaps; if dpToPx(2) gives 6 px on
            // a 1080 px screen, each column is (1080 - 30) / 4 = 262 px after integer division.
            int size = (AppUtils.screenWidth - 5 * dpToPx(2.0F)) / totalNumColumn;
            gridSticker.setNumColumns(totalNumColumn);
            gridSticker.setColumnWidth(size);
            List<StickerGroup> stickerGroups = StickerLibrary.getStickerGroups();
            int[] groupIcons = new int[stickerGroups.size()];

            for (i = 0; i < stickerGroups.size(); i++) {
                groupIcons[i] = stickerGroups.get(i).getIcon();
            }
            LinearLayout appBarSticker = dialog.findViewById(R.id.appBarSticker);
            appBarSticker.getLayoutParams().height = toolbarHeight;
            final RecyclerView recyclerSticker = dialog.findViewById(R.id.recycler_sticker);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            StickerAdapter stickerAdapter = new StickerAdapter(this, groupIcons, toolbarHeight);
            recyclerSticker.setLayoutManager(linearLayoutManager);
            recyclerSticker.setItemAnimator(new DefaultItemAnimator());
            recyclerSticker.setAdapter(stickerAdapter);

            final StickerGridAdapter gridAdapter = new StickerGridAdapter(this, StickerLibrary.getStickerGroups().get(0).getItems());
            gridSticker.setAdapter(gridAdapter);


            ItemClickHelper.attachTo(recyclerSticker).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View view) {
                    // The grid adapter is reused with the tapped group's items, and
                    // stickerCategory follows so later grid taps load from that group.
                    gridAdapter.setItems(StickerLibrary.getStickerGroups().get(position).getItems());
                    gridAdapter.notifyDataSetChanged();
                    stickerCategory = StickerLibrary.getStickerGroups().get(position).getName();
                    gridSticker.setAdapter(gridAdapter);
                }
            });


            gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    addStickerView(stickerCategory, position);
                    emoticonDialog.dismiss();
                }
            });
        }
    }

    /**
     * Loads sticker number stickerIndex + 1 of the named group from assets, so grid position 0
     * maps to the first file, and passes it to BitmapScaler.scaleBitmap with screenHeight. Any
     * exception inside the block is only logged.
     */
    public void addStickerView(String stickerName, int stickerIndex) {
        final StickerView stickerView = new StickerView(this);
        try {
            BitmapDrawable drawable = (BitmapDrawable) AppUtils.loadAssetDrawable(this, AppConstants.STICKER_PREFIX + stickerName + (stickerIndex + 1));
            Bitmap origin = null;

            if (drawable != null) {

                origin = drawable.getBitmap();
            }
            Bitmap sticker = BitmapScaler.scaleBitmap(origin, AppUtils.screenHeight);

            stickerView.setBitmap(sticker);
            final RelativeLayout.LayoutParams sStickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerContainer.addView(stickerView, sStickerParams);

            final StickerController stickerController = new StickerController(stickerView, sticker);

            // The handles move to the new sticker, and setEditingSticker also clears hasSaved.
            setEditingSticker(stickerView);

            stickerView.setOperationListener(new StickerView.OperationListener() {

                @Override
                public void onDeleteClick() {
                    stickerContainer.removeView(stickerController.stickerView);
                }

                @Override
                public void onEdit(StickerView view) {
                    hasSaved = false;
                    editingSticker.setInEdit(false);
                    editingSticker = view;
                    editingSticker.setInEdit(true);

                    collageView.clearSelection();
                }

                @Override
                public void onTop(StickerView view) {
                    stickerContainer.removeView(stickerController.stickerView);
                    stickerContainer.addView(view, sStickerParams);

                }
            });
        } catch (Exception e) {
            Log.d("CollageActivity", "-- error resize bitmap  in addStickerView function");
        }
    }

    private void setupPatternDialog() {
        // Same structure as the sticker dialog, with one tab per pattern group; a pattern tap
        // copies the raw resource to a file and decodes it as the background.
        patternList = StickerLibrary.getIconGroups();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.strTitlePatternDialog);
        dialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorMain));
        dialogBuilder.customView(R.layout.layout_emoticon, false);
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        patternDialog = dialogBuilder.build();

        // With no groups the dialog is built without content, and showPatternDialog never shows
        // it.
        if (patternList.size() > 0) {
            patternResIds = patternList.get(0).getItems();

            View dialog = patternDialog.getCustomView();
            if (dialog != null) {
                final GridView gridViewPattern = dialog.findViewById(R.id.gridPageFragment);
                int totalNumColumn = 4;
                int colWidthPattern = (AppUtils.screenWidth - 5 * dpToPx(2.0F)) / totalNumColumn;
                gridViewPattern.setNumColumns(totalNumColumn);
                gridViewPattern.setColumnWidth(colWidthPattern);


                TabLayout tPatternPagerTab = dialog.findViewById(R.id.tabsEmoticon);
                tPatternPagerTab.setTabMode(TabLayout.MODE_FIXED);
                tPatternPagerTab.getLayoutParams().height = toolbarHeight;

                final PatternAdapter patternAdapter = new PatternAdapter(this, patternResIds, colWidthPattern);
                gridViewPattern.setAdapter(patternAdapter);
                for (int i = 0; i < patternList.size(); i++) {
                    TabLayout.Tab tab = tPatternPagerTab.newTab();
                    ImageView ivIcon = new ImageView(this);
                    ivIcon.setImageResource(patternList.get(i).getIcon());
                    tab.setCustomView(ivIcon);
                    tPatternPagerTab.addTab(tab);
                }
                tPatternPagerTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int position = tab.getPosition();
                        // patternResIds is replaced as well as the adapter items, because the grid
                        // click handler indexes into this field.
                        patternResIds = patternList.get(position).getItems();
                        patternAdapter.setItems(patternResIds);
                        patternAdapter.notifyDataSetChanged();
                        gridViewPattern.setAdapter(patternAdapter);

                    }
                });

                gridViewPattern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Pattern resources go through a temporary file because loadPatternImage
                        // decodes from a path.
                        loadPatternImage(saveResourceToFile(patternResIds[position]));
                        patternDialog.dismiss();
                    }
                });
            }
        }
    }

    private String[] buildTextSamples() {
        // Two fixed phrases followed by today's date, once as dd/MM/yyyy and once with the month
        // name, day and year.
        long timestamp = System.currentTimeMillis();
        final Date sDate = new Date(timestamp);
        return new String[]{"#Sorry! I Love u", "#Happy", DateFormat.format(shortDateFormat, sDate).toString(), DateFormat.format(longDateFormat, sDate).toString()};
    }

    /**
     * Must run after colorPalette is loaded and before setupFontTabs and setupTextSamples, which
     * use fontTabs, textInput and textListLayout found here; it ends by calling both.
     */
    private void setupTextDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.strTextDialog);

        dialogBuilder.titleColor(ContextCompat.getColor(this, R.color.textColorDrawerble));
        dialogBuilder.customView(R.layout.layout_text, false);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                addTextSticker();
                textDialog.dismiss();
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        textDialog = dialogBuilder.build();
        // Default font for new text and for the sample rows.
        textTypeface = Typeface.createFromAsset(getAssets(), "font/UVNBaiSau.TTF");
        final View dialog = textDialog.getCustomView();
        if (dialog != null) {
            this.fontTabs = dialog.findViewById(R.id.tabsStyle);
            this.textInput = dialog.findViewById(R.id.edtMain);
            this.textListLayout = dialog.findViewById(R.id.llListText);

            final LineColorPicker colorPickerView = dialog.findViewById(R.id.lineColorPick);
            colorPickerView.setColors(this.colorPalette);
            colorPickerView.setSelectedColor(this.colorPalette[0]);
            colorPickerView.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    Log.d("CollageActivity", "Selected color " + Integer.toHexString(color));
                    textColor = color;
                    textInput.setTextColor(textColor);
                    textInput.setHintTextColor(textColor);
                }
            });

            SeekBar sbTextSize = dialog.findViewById(R.id.sbTextSize);
            // The bar works in pixels: it starts at the input's current size, for example 48 px
            // gives progress 48, and each change sets that many pixels.
            sbTextSize.setProgress((int) textInput.getTextSize());
            sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);

                }
            });
        }
        setupFontTabs();
        setupTextSamples();
    }

    /**
     * The toolbar's save button runs the same path as choosing save in the exit dialog.
     */
    @Override
    public void onSaveClick() {
        saveAndPreview();
    }

    /**
     * The toolbar back arrow goes through onBackPressed, so it also asks before leaving.
     */
    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Stickers leave edit mode before rendering so that their handles are not saved. They live in
     * a separate view tree, so they are rasterised from the container here on the main thread. The
     * file is written in the background, and the preview opens only after the result is complete;
     * a file that cannot be written is reported instead.
     */
    private void saveAndPreview() {
        showProgress(getString(R.string.strTitleTextDialog));
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        if (stickerContainer != null && stickerContainer.getChildCount() != 0) {
            // The container is drawn at its own size, and saveCollage later draws this snapshot at
            // the output origin.
            stickerBitmap = Bitmap.createBitmap(canvasContainer.getWidth(), canvasContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(stickerBitmap);
            canvasContainer.draw(canvas);
        }
        runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean value) {
                // Runs on the background thread; the result is read in onPostExecute.
                savedPath = collageView.saveCollage(canvasWidth, canvasHeight);
            }

            @Override
            public void onPostExecute() {
                // Released before the result check, so a failed save does not keep the snapshot
                // either.
                stickerBitmap = null;
                if (savedPath.isEmpty()) {
                    hideProgress();
                    showToast(getString(R.string.strSaveFail));
                    return;
                }
                hasSaved = true;
                // The new file is passed to scanFile before the preview opens.
                scanFile(savedPath);
                hideProgress();
                // The preview opens only when the interstitial step reports it is finished.
                showInterstitial(new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(CollageActivity.this, PreviewActivity.class);
                        intent.putExtra(AppConstants.EXTRA_PATH, savedPath);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Wires the views that exist right after setContentView: toolbar callbacks, panel heights, the
     * background colour picker, the spacing, ratio and blur controls, the containers, the three
     * dialogs and the ads. The palette is read first because the colour picker and the text dialog
     * use it.
     */
    private void initViews() {
        this.colorPalette = getResources().getIntArray(R.array.color_items);
        ToolbarView toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setOnSaveClickListener(this);
        toolbar.setOnBackClickListener(this);
        toolbar.setTitle(getString(R.string.collage_activity));
        toolbar.setSaveText(getString(R.string.strSave));
        toolbar.setTextBack(getString(R.string.icon_back_md));
        toolbar.setupView();

        this.layoutPanel = findViewById(R.id.tabsStyle);
        this.layoutPanel.getLayoutParams().height = toolbarHeight;

        this.colorPanel = findViewById(R.id.lineColorPickLL);
        LineColorPicker colorPickerView = (LineColorPicker) this.colorPanel.findViewById(R.id.lineColorPick);
        colorPickerView.getLayoutParams().height = toolbarHeight;
        colorPickerView.setColors(this.colorPalette);
        colorPickerView.setSelectedColor(this.colorPalette[1]);
        colorPickerView.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                Log.d("CollageActivity", "Selected color " + Integer.toHexString(color));
                // A chosen colour switches off the blurred background so the flat colour is drawn.
                resetBlurMode();
                collageView.setBackgroundPaintColor(color);
            }
        });

        this.spacePanel = findViewById(R.id.llSpace);

        SeekBar sbPadding = findViewById(R.id.sb_padding);
        sbPadding.setOnSeekBarChangeListener(spaceChangeListener);
        SeekBar sbRound = findViewById(R.id.sb_round);
        sbRound.setOnSeekBarChangeListener(spaceChangeListener);
        sizeSeekBar = findViewById(R.id.sb_size);
        sizeSeekBar.setOnSeekBarChangeListener(spaceChangeListener);


        this.ratioPanel = findViewById(R.id.tabsRatio);
        ratioPanel.getLayoutParams().height = toolbarHeight;
        RecyclerView recyclerRatio = findViewById(R.id.recycler_ratio);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RatioAdapter ratioAdapter = new RatioAdapter(this, ratioLabels, toolbarHeight);
        recyclerRatio.setLayoutManager(linearLayoutManager);
        recyclerRatio.setItemAnimator(new DefaultItemAnimator());
        recyclerRatio.setAdapter(ratioAdapter);

        // A ratio tap calls applyRatio with the position, which matches ratioLabels.
        ItemClickHelper.attachTo(recyclerRatio).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                applyRatio(position);
            }
        });

        this.blurPanel = findViewById(R.id.llSeekbarBlur);
        SeekBar sb = (SeekBar) this.blurPanel.findViewById(R.id.seekbarBlur);
        sb.setOnSeekBarChangeListener(blurChangeListener);

        this.canvasContainer = findViewById(R.id.rlMainALl);
        // The container is sized to the whole screen, the same area given by canvasWidth and
        // canvasHeight.
        if (canvasContainer != null) {
            canvasContainer.getLayoutParams().width = canvasWidth;
            canvasContainer.getLayoutParams().height = canvasHeight;

        }

        this.stickerContainer = findViewById(R.id.rlMainSticker);
        this.mirrorContainer = findViewById(R.id.rlMainMirror);

        // The dialogs are built now and reused; setupTextDialog needs colorPalette from the start
        // of this method.
        setupPatternDialog();
        setupTextDialog();
        setupStickerDialog();

        loadBanner(R.id.admobBannerEdit, AppConstants.AD_BANNER_ID, AdSize.SMART_BANNER);
        exitDialog = new ExitDialog(this);
        setupAds();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 with RESULT_OK is handled: the picked image becomes sourceBitmap
        // and is blurred at the current radius. If reading fails, the previous sourceBitmap is
        // blurred instead, or a load-fail message appears if there is none.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                Uri filePath = data.getData();
                try {
                    sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                } catch (IOException e) {
                    Log.e("CollageActivity", e.getMessage());
                }
                this.collageView.applyBlur(this.blurRadius, false);
            }
        } else {
            Log.e("CollageActivity", "RESULT_CANLCE");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EXIT closes the activity; SAVE saves the collage and opens the preview while it is not saved
     * yet, else closes. The dialog is told whether the collage was saved.
     */
    @Override
    public void onBackPressed() {
        ExitCallback callback = new ExitCallback() {
            @Override
            public void onPositive() {
                finish();
            }

            @Override
            public void onNegative() {
                if (hasSaved) {
                    finish();
                } else {
                    saveAndPreview();
                }
            }
        };
        exitDialog.setSaved(hasSaved);
        exitDialog.setExitCallback(callback);
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size is loaded before anything reads AppUtils.screenWidth or screenHeight, which
        // size the canvas below.
        AppUtils.loadScreenSize(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collage);
        toolbarHeight = dpToPx(50.0F);
        canvasWidth = AppUtils.screenWidth;
        canvasHeight = AppUtils.screenHeight;

        Bundle bundle = getIntent().getExtras();
        photoCount = countPhotos(bundle);
        // The task starts before initViews, but its onPostExecute runs on the main thread and so
        // cannot run before onCreate returns; the views found by initViews therefore exist when it
        // builds the collage. The bundle must not be null, since countPhotos and the task read it
        // directly.
        new LoadImagesTask().execute(bundle);
        initViews();
    }

    /**
     * SELECT matches no panel, so clearSelection hides every panel and shows the main tabs.
     * BACKGROUND, ICON and TEXT work through dialogs and also have no panel.
     */
    private enum EditMode {
        LAYOUT, BACKGROUND, COLOR, BLUR, SPACE, ICON, TEXT, RATIO, TOOLS, SELECT;

    }

    /**
     * Decodes the photos off the main thread behind a non-cancelable progress dialog, then builds
     * the CollageView and the mode-dependent tabs. doInBackground writes isScrapBook, photoBitmaps
     * and photoStates on the activity, and onPostExecute then reads them.
     */
    private class LoadImagesTask extends AsyncTask<Bundle, Void, Void> {
        private Bundle extras;
        /**
         * Own count after undecodable photos are dropped; it shadows the activity field of the
         * same name.
         */
        private int photoCount;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(CollageActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Bundle... params) {
            extras = params[0];
            isScrapBook = extras.getBoolean("is_scrap_book", false);
            long[] photoIdArray = extras.getLongArray("photo_id_list");
            int[] photoOriArray = extras.getIntArray("photo_orientation_list");
            photoCount = 0;
            // The target size is computed for at least three photos, so one or two photos are
            // decoded at the same size as three.
            int minSize = 3;
            if (photoIdArray != null) {
                photoCount = photoIdArray.length;
                photoBitmaps = new Bitmap[photoCount];

                int resultCount = photoCount >= minSize ? photoCount : minSize;
                int targetSize = ImageUtils.getTargetSize(CollageActivity.this, resultCount, 1500.0F);

                int invalidCount = 0;
                for (int i = 0; i < photoCount; i++) {
                    // The orientation array is read in step with the id array and must be at least
                    // as long.
                    Bitmap bitmap = ImageUtils.loadPhoto(CollageActivity.this, photoIdArray[i], photoOriArray[i], targetSize, isScrapBook);
                    if (bitmap != null) {
                        photoBitmaps[i] = bitmap;
                    } else {
                        invalidCount++;
                    }
                }

                // Photos that failed to decode are dropped and the rest packed in order; for
                // example five ids with the second failing leave four bitmaps, former indexes 0,
                // 2, 3, 4 becoming 0 to 3.
                if (invalidCount > 0) {
                    Bitmap[] validPhotoBitmaps = new Bitmap[photoCount - invalidCount];
                    int validIndex = 0;
                    for (int i = 0; i < photoCount; i++) {
                        if (photoBitmaps[i] != null) {
                            validPhotoBitmaps[validIndex++] = photoBitmaps[i];
                        }
                    }
                    photoCount -= invalidCount;
                    photoBitmaps = validPhotoBitmaps;
                }
            } else {
                // Without an id list, a single image path may be given; if that is missing too,
                // photoCount stays 0 and onPostExecute closes the activity.
                String imagePath = extras.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    photoBitmaps = new Bitmap[1];
                    int photoMaxSize = ImageUtils.getTargetSize(CollageActivity.this, minSize, 1500.0F);
                    photoBitmaps[0] = ImageUtils.loadPhoto(imagePath, photoMaxSize, isScrapBook);
                }
            }
            // One fresh state per kept photo, index-aligned with photoBitmaps.
            photoStates = new PhotoState[photoCount];
            for (int i = 0; i < photoStates.length; i++) {
                photoStates[i] = new PhotoState();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing can throw if the activity's window is already gone; the error is only
            // printed.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoCount <= 0) {
                showToast(getResources().getString(R.string.strloadFail));
                finish();
                return;
            }

            // The scrapbook icons and shadow are loaded before the CollageView constructor, which
            // hands them to the PhotoItems through buildLayout.
            if (isScrapBook) {
                layoutPanel.setVisibility(View.GONE);
                deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_delete);
                resizeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_resize);
                shadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(CollageActivity.this, R.mipmap.shadow8);
            }
            collageView = new CollageView(CollageActivity.this, canvasWidth, canvasHeight);
            mirrorContainer.addView(collageView);

            RelativeLayout panelArea = findViewById(R.id.rlMainMainViewEdit);
            panelArea.bringToFront();

            RelativeLayout actionbar = findViewById(R.id.actionbarCustom);
            actionbar.bringToFront();
            // Style icons are indexed by photo count minus one, so three photos use styleIcons[2];
            // this uses the activity's raw count from countPhotos.
            setupStyleRecycler(LayoutTemplate.styleIcons[CollageActivity.this.photoCount - 1]);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            appBarLayout.bringToFront();
            // The tabs are built only now because their set depends on isScrapBook, known after
            // doInBackground.
            setupMainTabs();
            setupToolsTabs();
            View adView = findViewById(R.id.admobBannerEdit);
            adView.bringToFront();
            // Grid mode opens on the layout panel, and scrapbook mode, which hides that panel, on
            // the ratio panel.
            if (!isScrapBook) {
                editMode = EditMode.LAYOUT;
            } else {
                editMode = EditMode.RATIO;
            }
            updateAllPanels();
        }
    }

    /**
     * Scales the selected item by the factor reported for this event, which is relative to the
     * previous event, clamped to 0.1 to 5. Grid items scale around the centre of their cell
     * bounds; scrapbook items use PhotoItem.scale without a pivot. With no selection nothing
     * changes.
     */
    public class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (selectedIndex < 0) return true;

            collageView.scaleFactor = detector.getScaleFactor();
            collageView.scaleFactor = Math.max(0.1f, Math.min(collageView.scaleFactor, 5.0f));

            collageView.activeShape = collageView.pages.get(collageView.pageIndex).items[selectedIndex];

            if (isScrapBook) {
                collageView.activeShape.scale(collageView.scaleFactor, collageView.scaleFactor);
            } else {
                collageView.activeShape.scale(collageView.scaleFactor, collageView.scaleFactor,
                        collageView.activeShape.bounds.centerX(), collageView.activeShape.bounds.centerY());
            }
            collageView.invalidate();

            collageView.requestLayout();
            return true;
        }
    }

    /**
     * Draws and edits the collage. pages holds one PhotoPage per layout variant from the template
     * and pageIndex picks the one shown; items are positioned in screen coordinates offset by
     * offsetX and offsetY. onDraw paints the background (colour, pattern or blurred image) and
     * then the items, and onTouchEvent selects, drags and, in scrapbook mode, rotates and resizes
     * them.
     */
    class CollageView extends View {

        private Paint outsidePaint;
        private Paint backgroundPaint;
        private GPUImageView filterView;
        PhotoItem activeShape;
        /**
         * Last position of the followed pointer, updated on each move so drags use per-event
         * deltas.
         */
        float touchX, touchY;
        /**
         * Top-left corner of the collage area on screen, from computeOffsets; items are placed
         * relative to it and saveCollage subtracts it.
         */
        int offsetX, offsetY;
        Bitmap overlayBitmap, patternBitmap;
        RectF overlayRect;
        /**
         * selectedIndex at ACTION_DOWN; a tap that ends on the same item deselects it.
         */
        int downIndex;
        /**
         * Canvas width, used as the side of the square the template is laid out on and as the size
         * passed to each item's setSpace.
         */
        int baseSize;
        float[] shapeCenter;
        /**
         * Below this item scale, the resize handle may only enlarge.
         */
        float minShapeScale = 0.1f;
        private androidx.core.view.GestureDetectorCompat tapDetector;
        RectF quadTopLeft, quadTopRight, quadBottomLeft, quadBottomRight;
        RectF topRect = new RectF();
        /**
         * Number of nested blurred rectangles drawn in blur mode 2; stripRects holds four.
         */
        int stripCount = 4;
        RectF[] stripRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
        /**
         * Total inset in view pixels that onDraw spreads over the strips.
         */
        float stripWidthBase = 120;
        float stripHeightBase = 120;
        int layerFlags = Canvas.ALL_SAVE_FLAG;
        /**
         * Background source: 0 draws backgroundPaint, 1 the blurred image, 2 the blurred image
         * plus nested strips; 2 is set only when applyBlur or applyUnblurred gets force true.
         */
        int blurMode = 0;
        RectF blurDest = new RectF();
        /**
         * Centred part of blurBitmap that matches the aspect ratio, computed by fitRectToRatio and
         * used as the source rectangle in onDraw and saveCollage.
         */
        Rect blurSrcRect = new Rect();
        Bitmap blurBitmap;
        Paint borderPaint;
        RectF bottomRect = new RectF();
        /**
         * Lazily filled cache of alpha masks, one slot per maskIcons entry, shared across pages
         * and rebuilds.
         */
        Bitmap[] maskBitmaps;
        Paint highlightPaint = new Paint();
        /**
         * Last corner radius, kept with space so selectPage and relayout can apply both again to
         * the current page.
         */
        float cornerRadius = 0;
        /**
         * Index into pages of the layout variant shown.
         */
        int pageIndex = 0;
        RectF canvasRect = new RectF();
        /**
         * Last angle from the rotation detector; the listener rotates by the difference, and
         * ACTION_POINTER_UP resets it to 0 so each two-finger gesture starts fresh.
         */
        float rotation = 0;

        Matrix transformMatrix;
        boolean resizePressed = false;
        boolean deletePressed = false;
        RectF leftRect = new RectF();
        RotationDetector.RotationListener rotationListener;
        /**
         * Pointer followed while dragging; reset to 1 when the gesture ends or is cancelled.
         */
        private int touchPointerId = 1;
        /**
         * Scale of the selected item read from its matrix on selection, and the clamped per-event
         * factor during a pinch.
         */
        float scaleFactor = 1f;
        float[] matrixValues = new float[9];
        float space = 0.0f;
        Paint bitmapPaint = new Paint();
        private ScaleGestureDetector scaleDetector;
        RectF rightRect = new RectF();
        /**
         * One page per layout variant of the current template; all pages are built with the same
         * bitmaps at each index.
         */
        List<PhotoPage> pages = new ArrayList<>();
        /**
         * Grid-mode scale around the collage centre, rebuilt by applyZoom from the size bar;
         * onDraw sets it on the canvas before drawing items.
         */
        Matrix pageMatrix = new Matrix();
        float contentScale = 1f;
        /**
         * One value per page: the smallest getMinSize of its items, used to scale spacing.
         */
        ArrayList<Float> pageMinSizes = new ArrayList<>();
        private float lastRotation = 0.0f;
        /**
         * Collage area as fractions of the canvas width; the longer side is 1, for example 9:16
         * gives 0.5625 by 1.
         */
        float widthRatio = 1f, heightRatio = 1f;

        /**
         * Position where the resize handle last applied a scale; the next scale ratio is measured
         * from it.
         */
        PointF lastTouch = new PointF();


        public CollageView(Context context, int w, int h) {
            super(context);
            // Listener used by the scrapbook rotation detector; it ignores gestures with no item
            // selected.
            rotationListener = new RotationDetector.RotationListener() {
                @Override
                public void onRotate(RotationDetector rotationDetector) {
                    if (selectedIndex < 0) return;
                    float rotate = rotationDetector.getAngle();
                    activeShape = pages.get(pageIndex).items[selectedIndex];
                    // rotation holds the previous angle, so each callback rotates by the change
                    // since the last one.
                    activeShape.rotate(rotation - rotate);
                    rotation = rotate;
                    invalidate();
                    requestLayout();
                }
            };
            maskBitmaps = new Bitmap[maskIcons.length];
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(ContextCompat.getColor(CollageActivity.this, R.color.colorAccent));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(10.0F);

            baseSize = w;

            highlightPaint.setColor(Color.RED);

            transformMatrix = new Matrix();
            transformMatrix.reset();

            quadTopLeft = new RectF(0 * w, 0 * h, w * 0.5f, h * 0.5f);
            quadTopRight = new RectF(w * 0.5f, h * 0.0f, w * 1.0f, h * 0.5f);
            quadBottomLeft = new RectF(0 * w, h * 0.5f, w * 0.5f, h * 1.0f);
            quadBottomRight = new RectF(w * 0.5f, h * 0.5f, w * 1.0f, h * 1.0f);

            Path pathTopLeft = new Path();
            Path pathTopRight = new Path();
            Path pathBottomLeft = new Path();
            Path pathBottomRight = new Path();

            pathTopLeft.addRect(quadTopLeft, Path.Direction.CCW);
            pathTopRight.addRect(quadTopRight, Path.Direction.CCW);
            pathBottomLeft.addRect(quadBottomLeft, Path.Direction.CCW);
            pathBottomRight.addRect(quadBottomRight, Path.Direction.CCW);
            tapDetector = new androidx.core.view.GestureDetectorCompat(context, new TapGestureListener());
            scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
            rotationDetector = new RotationDetector(rotationListener);
            // Offsets are computed before buildLayout because every PhotoItem is created with
            // offsetX and offsetY.
            computeOffsets();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.WHITE);
            // The layout is built on a square of side w; the ratio is applied later through
            // relayout.
            buildLayout(photoBitmaps.length, w, w);
            outsidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outsidePaint.setColor(Color.GRAY);
        }

        /**
         * Size-bar progress to content scale: 0 gives 1.0, 40 gives 0.8, 100 gives 0.5.
         */
        private float toScale(float progress) {
            return 1f - progress / 200f;
        }

        /**
         * Preview icons for the filter list; a tap at position n asks FilterFactory for filter n.
         */
        private int[] filterIcons = {
                R.mipmap.style_filter1,
                R.mipmap.style_filter2,
                R.mipmap.style_filter3,
                R.mipmap.style_filter4,
                R.mipmap.style_filter5,
                R.mipmap.style_filter6,
                R.mipmap.style_filter7,
                R.mipmap.style_filter8,
                R.mipmap.style_filter9,
                R.mipmap.style_filter10,
                R.mipmap.style_filter11,
                R.mipmap.style_filter12,
                R.mipmap.style_filter13,
                R.mipmap.style_filter14,
                R.mipmap.style_filter15,
                R.mipmap.style_filter16,
                R.mipmap.style_filter17,
                R.mipmap.style_filter18
        };

        /**
         * Mask drawables that templates may reference; the position of a drawable here is its slot
         * in maskBitmaps.
         */
        int[] maskIcons = {
                R.drawable.ahihi_mask_butterfly,
                R.drawable.ahihi_mask_cloud,
                R.drawable.ahihi_mask_clover,
                R.drawable.ahihi_mask_leaf,
                R.drawable.ahihi_mask_left_foot,
                R.drawable.ahihi_mask_diamond,
                R.drawable.ahihi_mask_santa,
                R.drawable.ahihi_mask_snowman,
                R.drawable.ahihi_mask_paw,
                R.drawable.ahihi_mask_egg,
                R.drawable.ahihi_mask_twitter,
                R.drawable.ahihi_mask_circle,
                R.drawable.ahihi_mask_hexagon,
                R.drawable.ahihi_mask_heart
        };

        /**
         * Linear search; -1 means the id is not listed, and the item is then built with a null
         * mask.
         */
        private int indexOfMask(int maskRes) {
            for (int i = 0; i < maskIcons.length; i++) {
                if (maskRes == maskIcons[i]) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Keeps only the alpha channel of the mask and recycles the original, so the input must
         * not be used afterwards.
         */
        private Bitmap toAlpha8(Bitmap original) {
            Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(original, 0, 0, null);
            original.recycle();
            return bitmap;
        }

        /**
         * Renders the current page into a new bitmap at a whole-number multiple of the on-screen
         * collage size and writes it as PNG. The area uses the canvas width for both sides, for
         * example 1080 px at 16:9 gives 1080 by 607. Returns the file path, or the empty string if
         * writing fails.
         */
        private String saveCollage(int w, int h) {
            String photoPath = "";

            int maxRes = ImageUtils.getMaxResolution(CollageActivity.this, 1500.0F);

            int areaW = (int) (w * widthRatio);
            int areaH = (int) (w * heightRatio);

            int maxSize = Math.max(areaW, areaH);
            // This is integer division, so the output is enlarged only by a whole-number factor.
            // For example, a maximum of 3000 and a longest side of 1080 gives a factor of 2 and an
            // output of 2160 pixels. If the longest side exceeds the maximum, the factor is 1 and
            // the output keeps the unscaled size.
            int scaleFactor = Math.max(1, maxRes / maxSize);

            int outW = areaW * scaleFactor;
            int outH = areaH * scaleFactor;

            // A product that is not positive, as after overflow, falls back to the unscaled size.
            if (outW <= 0) outW = areaW;
            if (outH <= 0) outH = areaH;

            Bitmap imageBitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(imageBitmap);
            PhotoPage page = pages.get(pageIndex);
            Matrix tmpMatrix = new Matrix();

            tmpMatrix.reset();
            // This first pass draws the background at the output scale, without content zoom or
            // offsets.
            tmpMatrix.preScale(scaleFactor, scaleFactor);

            canvas.setMatrix(tmpMatrix);

            if (blurMode == 0) {
                canvas.drawRect(0, 0, areaW, areaH, backgroundPaint);
            }

            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                if (blurMode == 1 || blurMode == 2) {
                    if (blurMode == 2) {
                        // Strip insets use integer division in the output: with areaW 1080 and 4
                        // strips, 1080/4 = 270 and 270/5 = 54, so the strips are inset 54, 108,
                        // 162 and 216 px.
                        float sx = areaW / 4 / (stripCount + 1);
                        float sy = areaH / 4 / (stripCount + 1);
                        for (int i = 0; i < stripCount; i++) {
                            RectF stripRect = stripRects[i];
                            float dx = sx * (i + 1), dy = sy * (i + 1);
                            stripRect.set(dx, dy, areaW - dx, areaH - dy);
                        }
                    }
                    RectF dest = new RectF(0, 0, areaW, areaH);

                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        canvas.drawBitmap(blurBitmap, blurSrcRect, dest, bitmapPaint);
                    }

                    if (blurMode == 2) {
                        for (int i = 0; i < stripCount; i++) {
                            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                canvas.drawBitmap(blurBitmap, blurSrcRect, stripRects[i], bitmapPaint);
                            }
                        }
                    }

                }
            }

            // Items are stored in screen coordinates, so the content scale is applied around the
            // output centre and the collage offset is subtracted before they are drawn.
            tmpMatrix.postScale(contentScale, contentScale, outW / 2, outH / 2);
            tmpMatrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(tmpMatrix);
            // Items draw into this layer, and its id is passed to them in grid mode.
            final int saveLayer = canvas.saveLayer(-w / contentScale, -h / contentScale, offsetX + w / contentScale, offsetY + h / contentScale, null, Canvas.ALL_SAVE_FLAG);

            for (int i = 0; i < page.items.length; i++) {
                // Grid items get the page's active index as their selected flag, not
                // selectedIndex.
                boolean isSelected = (i == page.getActiveIndex());
                if (isScrapBook) {
                    page.items[i].draw(canvas, outW, outH, false);
                } else
                    page.items[i].draw(canvas, outW, outH, saveLayer, isSelected);
            }
            // The stickers, rasterised by saveAndPreview, are drawn over the photos before the
            // layer is merged.
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                canvas.drawBitmap(stickerBitmap, 0F, 0F, null);
            }
            canvas.restoreToCount(saveLayer);

            // Path under external storage: folder, prefix, current time in milliseconds and .png,
            // so each save gets a new name.
            photoPath = Environment.getExternalStorageDirectory() + AppConstants.FOLDER + "/" + AppConstants.FILE_PREFIX + System.currentTimeMillis() + ".png";
            try {
                File saveFile = new File(photoPath);
                // Creates the folder if it does not exist yet.
                saveFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(saveFile);
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // The output bitmap is recycled only after a successful write.
                imageBitmap.recycle();
            } catch (IOException e) {
                Log.e("CollageActivity", e.getMessage());

                return "";
            }
            return photoPath;
        }

        /**
         * Sets blurSrcRect to the largest centred rectangle of the given size with the current
         * ratio. For 400x300 at 16:9, 400 × 9/16 = 225 is under 300, so the rect is 400x225
         * starting at y = (300 - 225) / 2 = 37 after the int cast.
         */
        private void fitRectToRatio(float w, float h) {
            float destW, destH;
            if (w * ratioHeight / ratioWidth < h) {
                destW = w;
                destH = w * ratioHeight / ratioWidth;
            } else {
                destH = h;
                destW = h * ratioWidth / ratioHeight;
            }
            int offsetX = (int) (w - destW) / 2;
            int offsetY = (int) (h - destH) / 2;
            blurSrcRect.set(offsetX, offsetY, offsetX + (int) destW, offsetY + (int) destH);
        }

        /**
         * Scrapbook items are layers picked by hit test; grid items are picked by their touch
         * regions.
         */
        private void selectItemAt(float x, float y, boolean fromUp) {
            if (isScrapBook) {
                selectInLayer(x, y, fromUp);
            } else {
                selectAt(x, y, fromUp);
            }
        }

        /**
         * Builds pages from a template for photoCount photos on a w by w square: each page gets
         * one item per photo, masked where the template lists a mask for that index, otherwise
         * with the template's edge flags. The extra pass k == pageCount runs after all pages exist
         * and, in grid mode, applies the default zoom and, with more than one photo, the default
         * space; then it returns.
         */
        private void buildLayout(int photoCount, int w, int h) {

            pages.clear();
            pageMinSizes.clear();
            LayoutTemplate layout = LayoutTemplate.create(photoCount, w, w, isScrapBook);
            int cellCount = layout.pages.get(0).points.size();
            int pageCount = layout.pages.size();
            for (int k = 0; k <= pageCount; k++) {
                if (k < pageCount) {
                    PhotoItem[] shapeList = new PhotoItem[cellCount];
                    for (int i = 0; i < photoCount; i++) {
                        boolean isMask = false;
                        List<ShapeRef> masks = layout.pages.get(k).masks;
                        int maskIndex = -1;
                        int maskRes = -1;
                        if (masks != null && !layout.pages.get(k).masks.isEmpty()) {
                            for (int j = 0; j < masks.size(); j++) {
                                ShapeRef maskItem = masks.get(j);
                                // If several mask entries name the same index, the last one wins.
                                if (i == maskItem.index) {
                                    maskRes = maskItem.maskRes;
                                    isMask = true;
                                }
                            }
                        }
                        if (isMask) {
                            Bitmap maskBitmap = null;
                            maskIndex = indexOfMask(maskRes);
                            if (maskIndex >= 0) {
                                if (maskBitmaps == null) {
                                    maskBitmaps = new Bitmap[maskIcons.length];
                                }
                                // Each mask drawable is decoded once and shared by every item and
                                // page that uses it.
                                if (maskBitmaps[maskIndex] == null) {
                                    maskBitmaps[maskIndex] = loadMaskBitmap(maskRes);
                                }
                                maskBitmap = maskBitmaps[maskIndex];
                            }
                            // A masked item gets the mask and no edge flags.
                            shapeList[i] = new PhotoItem(layout.pages.get(k).points.get(i), photoBitmaps[i], null, offsetX, offsetY, maskBitmap, isScrapBook, i, false, deleteIcon, resizeIcon, baseSize);
                            if (isScrapBook) {
                                shapeList[i].setShadow(shadowDrawable);
                            }
                        } else {
                            shapeList[i] = new PhotoItem(layout.pages.get(k).points.get(i), photoBitmaps[i], layout.pages.get(k).getEdgeFlags(i), offsetX, offsetY, isScrapBook, i, false, deleteIcon, resizeIcon, baseSize);
                            if (isScrapBook) {
                                shapeList[i].setShadow(shadowDrawable);
                            }
                        }

                    }
                    // Needed by setSpace, which scales spacing by the page's smallest item.
                    float minSize = minHeightOf(shapeList);
                    pageMinSizes.add(minSize);
                    PhotoPage page = new PhotoPage(shapeList);
                    // The template's active index is what grid items draw as selected.
                    page.setActiveIndex(layout.pages.get(k).getActiveIndex());
                    pages.add(page);
                } else {
                    if (!isScrapBook) {
                        // The default size progress is stored on the activity, where the size bar
                        // listener also writes it.
                        CollageActivity.this.zoomProgress = getResources().getInteger(R.integer.default_ssize_value);
                        if (photoCount != 1) {
                            // setSpace reads pageMinSizes for pageIndex, so it runs only after all
                            // pages have been added.
                            setSpace(getResources().getInteger(R.integer.default_space_value));
                            applyZoom(pageMatrix, CollageActivity.this.zoomProgress);
                        } else if (photoBitmaps.length == 1) {
                            applyZoom(pageMatrix, CollageActivity.this.zoomProgress);
                        }
                    }
                    return;
                }
            }
        }

        /**
         * Picks the last item whose touch region contains the point; a miss keeps the previous
         * selection. With a swap pending, a change between two valid items swaps them. Otherwise
         * touching the item already selected at ACTION_DOWN clears the selection, and a new
         * selection opens the tools tabs and takes the handles off the sticker being edited.
         */
        private void selectAt(float x, float y, boolean fromUp) {
            int oldIndex = selectedIndex;
            for (int i = 0; i < pages.get(pageIndex).items.length; i++) {
                if (pages.get(pageIndex).items[i].touchRegion.contains((int) x, (int) y)) {
                    selectedIndex = i;
                }
            }
            if (swapPending) {
                if (oldIndex != selectedIndex && oldIndex > -1 && selectedIndex > -1) {
                    swapPhotos(selectedIndex, oldIndex);
                    swapPending = false;
                }
            } else if (downIndex == selectedIndex) {
                clearSelection();
            } else if (pages.get(0).items.length > 0) {

                editMode = EditMode.TOOLS;
                updateToolsPanel();
                if (editingSticker != null) {
                    editingSticker.setInEdit(false);
                }
            }

            if (selectedIndex >= 0) {
                // Entry 0 of the item's matrix is its x scale, which becomes the starting
                // scaleFactor.
                pages.get(pageIndex).items[selectedIndex].getMatrixValues(matrixValues);
                scaleFactor = matrixValues[0];
            }

            postInvalidate();
        }

        /**
         * Rebuilds the matrix as a uniform scale about the centre of the collage area. The height
         * also uses canvasWidth because the area is laid out from the width; with offsetX 0,
         * canvasWidth 1080 and 1:1, the pivot is (540, offsetY + 540).
         */
        private void applyZoom(Matrix matrix, int progress) {
            matrix.reset();

            contentScale = toScale(progress);

            float pivotX = (offsetX + offsetX + (canvasWidth * widthRatio)) / 2;
            float pivotY = (offsetY + offsetY + (canvasWidth * heightRatio)) / 2;

            matrix.postScale(contentScale, contentScale,
                    pivotX, pivotY);
            invalidate();
        }

        /**
         * Swaps the bitmaps at two indexes on every page, plus the parallel photoBitmaps and
         * photoStates entries, so that all of them stay aligned by index. The cells, and so
         * pageMinSizes (one entry per page), do not change.
         */
        private void swapPhotos(int index1, int index2) {
            hasSaved = false;

            // Bitmaps are read from page 0 and written to the same two indexes on every page.
            Bitmap bitmap1 = pages.get(0).items[index1].getBitmap();
            Bitmap bitmap2 = pages.get(0).items[index2].getBitmap();
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).items[index1].setBitmap(bitmap2, false);
                pages.get(i).items[index2].setBitmap(bitmap1, false);
            }
            Bitmap photo1 = photoBitmaps[index1];

            photoBitmaps[index1] = photoBitmaps[index2];
            photoBitmaps[index2] = photo1;
            PhotoState state1 = photoStates[index1];
            photoStates[index1] = photoStates[index2];
            photoStates[index2] = state1;
            clearSelection();
        }

        /**
         * Creates filter number index and applies it to the preview; a null filter leaves the
         * preview unchanged, and any error is only printed.
         */
        private void applyFilter(GPUImageView view, int index) {
            try {
                final ImageFilter filter = FilterFactory.create(CollageActivity.this, index);
                if (filter != null) {
                    view.setFilter(filter);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();

            }
        }

        /**
         * SELECT matches no panel, so updateToolsPanel hides the tools and every panel and shows
         * the main tabs.
         */
        void clearSelection() {
            editMode = EditMode.SELECT;
            updateToolsPanel();
            selectedIndex = -1;
            postInvalidate();
        }

        /**
         * Removes the item at removedIndex. The remaining bitmaps are packed into new arrays, the
         * removed bitmaps are recycled, and every page is rebuilt from a template for one fewer
         * photo. The last pass of the outer loop (i == totalPhotos + 1) does the rebuild, after
         * the earlier passes have gathered every bitmap except the removed one. An index outside
         * the item range leaves the collage unchanged.
         */
        private void rebuildLayout(int removedIndex, int w, int h) {

            // Kept before rebuilding so scrapbook transforms can be copied from the old items.
            PhotoItem[] oldItems = pages.get(0).items;
            if (removedIndex >= 0 && removedIndex < pages.get(0).items.length) {
                int totalPhotos = pages.get(0).items.length - 1;
                Bitmap[] keptBitmaps = new Bitmap[totalPhotos];
                Bitmap[] keptPhotos = new Bitmap[totalPhotos];
                int k = 0;
                for (int i = 0; i <= totalPhotos + 1; i++) {
                    if (i >= totalPhotos + 1) {
                        // Recycling happens only after the survivors have been copied into
                        // keptBitmaps and keptPhotos. The removed item's bitmaps must not be referenced
                        // after this.
                        photoBitmaps[removedIndex].recycle();
                        pages.get(0).items[removedIndex].getBitmap().recycle();
                        pages.clear();
                        pageMinSizes.clear();
                        // Template for one fewer photo, on the same w by w square as buildLayout.
                        LayoutTemplate layoutTemplate = LayoutTemplate.create(totalPhotos, w, w, isScrapBook);
                        int cellCount = layoutTemplate.pages.get(0).points.size();
                        // photoBitmaps now holds only the survivors, so its indexes match the new
                        // items.
                        photoBitmaps = keptPhotos;
                        int pageCount = layoutTemplate.pages.size();
                        for (int j = 0; j <= pageCount; j++) {
                            if (j < pageCount) {
                                PhotoItem[] shapeList = new PhotoItem[cellCount];
                                for (int m = 0; m < totalPhotos; m++) {
                                    boolean isMask = false;
                                    int maskRes = 0;
                                    List<ShapeRef> masks = layoutTemplate.pages.get(j).masks;
                                    if (masks != null && !layoutTemplate.pages.get(j).masks.isEmpty()) {
                                        for (int n = 0; n < masks.size(); n++) {
                                            if (m == masks.get(n).index) {
                                                maskRes = masks.get(n).maskRes;
                                                isMask = true;
                                            }
                                        }
                                    }
                                    if (isMask) {
                                        Bitmap maskBitmap = null;
                                        int maskIndex = indexOfMask(maskRes);
                                        if (maskIndex >= 0) {
                                            if (maskBitmaps == null) {
                                                maskBitmaps = new Bitmap[maskIcons.length];
                                            }
                                            if (maskBitmaps[maskIndex] == null) {
                                                maskBitmaps[maskIndex] = loadMaskBitmap(maskRes);
                                            }
                                            maskBitmap = maskBitmaps[maskIndex];
                                        }
                                        shapeList[m] = new PhotoItem(layoutTemplate.pages.get(j).points.get(m), keptBitmaps[m], null, offsetX, offsetY, maskBitmap, isScrapBook, m, true, deleteIcon, resizeIcon, baseSize);
                                        if (isScrapBook) {
                                            shapeList[m].setShadow(shadowDrawable);

                                        }
                                    } else {
                                        shapeList[m] = new PhotoItem(layoutTemplate.pages.get(j).points.get(m), keptBitmaps[m], layoutTemplate.pages.get(j).getEdgeFlags(m), offsetX, offsetY, isScrapBook, m, true, deleteIcon, resizeIcon, baseSize);
                                        if (isScrapBook) {
                                            shapeList[m].setShadow(shadowDrawable);
                                        }
                                    }
                                }
                                // Scrapbook items keep their placement: items before the removed
                                // one keep their index, later ones move down one. Removing index 1
                                // of 4 maps old 0, 2, 3 to new 0, 1, 2.
                                if (isScrapBook) {
                                    for (int m = 0; m < oldItems.length; m++) {
                                        if (m < removedIndex) {
                                            shapeList[m].transform.set(oldItems[m].transform);
                                        }
                                        if (m > removedIndex) {
                                            shapeList[m - 1].transform.set(oldItems[m].transform);
                                        }
                                    }
                                }
                                float minSize = minHeightOf(shapeList);
                                pageMinSizes.add(minSize);
                                PhotoPage page = new PhotoPage(shapeList);
                                page.setActiveIndex(layoutTemplate.pages.get(j).getActiveIndex());
                                pages.add(page);
                            } else {
                                // The first page and the style list for the new count are shown,
                                // as after a fresh load.
                                pageIndex = 0;
                                styleIndex = totalPhotos - 1;
                                setupStyleRecycler(LayoutTemplate.styleIcons[totalPhotos - 1]);
                                // In grid mode relayout fits the new cells to the current ratio.
                                if (!isScrapBook) {
                                    relayout(w, h);
                                }
                                clearSelection();

                                // Only the final pass of this loop acts: it redraws and, when one
                                // photo remains, removes spacing and applies the default zoom if
                                // no zoom is active.
                                for (int l = 0; l <= pages.get(0).items.length; l++) {
                                    if (l < pages.get(0).items.length) {
                                    } else {
                                        invalidate();
                                        if (totalPhotos == 1) {
                                            setSpace(0f);
                                            if (contentScale == 1f && !isScrapBook) {
                                                CollageActivity.this.zoomProgress = getResources().getInteger(R.integer.default_ssize_value);

                                                applyZoom(pageMatrix, CollageActivity.this.zoomProgress);
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Earlier passes collect every bitmap except the removed one, in order.
                    if (i != removedIndex) {
                        keptBitmaps[k] = pages.get(0).items[i].getBitmap();
                        keptPhotos[k] = photoBitmaps[i];
                        k++;
                    }
                }

            }
        }

        /**
         * Fits all pages to the current ratio: recomputes widthRatio, heightRatio and offsets,
         * asks for a template of the scaled size, moves each item to its new cell, recomputes the
         * minimum sizes, then reapplies corner radius, spacing and the blur crop. A null template
         * returns with pageMinSizes empty.
         */
        private void relayout(int w, int h) {
            hasSaved = false;
            int numPhotos = pages.get(0).items.length;
            PointF scale = computeScaleRatio();
            computeOffsets();
            LayoutTemplate templates = LayoutTemplate.create(numPhotos, (int) (scale.x * w), (int) (scale.y * w), isScrapBook);
            pageMinSizes.clear();
            if (templates == null)
                return;
            for (int i = 0; i < pages.size(); i++) {
                if (numPhotos == 1) {
                    pages.get(i).items[0].update(templates.pages.get(i).points.get(0), null, offsetX, offsetY, isScrapBook, 0, (int) (scale.x * w), (int) (scale.y * w));
                } else {
                    for (int j = 0; j < numPhotos; j++) {
                        // Items look up their cell by their own index field rather than by array
                        // position.
                        pages.get(i).items[j].update(templates.pages.get(i).points.get(pages.get(i).items[j].index), null, offsetX, offsetY, isScrapBook, j, (int) (scale.x * w), (int) (scale.y * w));
                    }
                }
                float minSize = minHeightOf(pages.get(i).items);
                pageMinSizes.add(minSize);
            }
            setCornerRadius(cornerRadius);
            setSpace(space);
            if (blurBitmap != null) {
                fitRectToRatio(blurBitmap.getWidth(), blurBitmap.getHeight());
            }
            postInvalidate();
        }

        /**
         * Turns ratioWidth:ratioHeight into fractions with the longer side 1. 16:9 gives height
         * 9/16 = 0.5625 and width 1; 9:16 gives 16/9, which is over 1, so width becomes 0.5625 and
         * height 1.
         */
        private PointF computeScaleRatio() {

            heightRatio = 1;
            widthRatio = 1;

            heightRatio = ratioHeight / ratioWidth;
            if (heightRatio > 1) {
                widthRatio = 1 / heightRatio;
                heightRatio = 1;
            }
            return new PointF(widthRatio, heightRatio);
        }

        /**
         * Clears any pattern shader so the plain colour shows.
         */
        private void setBackgroundPaintColor(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            backgroundPaint.setShader(null);
            backgroundPaint.setColor(color);
            postInvalidate();
        }

        /**
         * A colour of -1 resets to plain white; any other value tiles the bitmap in both
         * directions, and the colour argument is otherwise ignored.
         */
        private void setBackgroundBitmap(int color, Bitmap bitmap) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }
            if (color == -1) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(Color.WHITE);
            } else {
                patternBitmap = bitmap;
                Shader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundPaint.setShader(shader);
            }
            postInvalidate();
        }

        /**
         * Centres the collage area horizontally, and vertically between the top and bottom bars,
         * each toolbarHeight tall. For a 1080x1920 canvas, bars of 150 and 1:1: offsetX = 0,
         * offsetY = 150 + (1920 - 300 - 1080) / 2 = 420.
         */
        private void computeOffsets() {
            PointF scale = computeScaleRatio();
            offsetX = (int) (canvasWidth - scale.x * canvasWidth) / 2;
            offsetY = (int) (toolbarHeight + (canvasHeight - toolbarHeight * 2 - scale.y * canvasWidth) / 2);
        }

        /**
         * Wraps an out-of-range index: at or past the end gives page 0, negative gives the last
         * page. Corner radius and space are reapplied because they are set only on the current
         * page's items.
         */
        private void selectPage(int index) {
            hasSaved = false;

            this.pageIndex = index;
            if (this.pageIndex >= this.pages.size()) {
                this.pageIndex = 0;
            }
            if (this.pageIndex < 0) {
                this.pageIndex = this.pages.size() - 1;
            }
            setCornerRadius(this.cornerRadius);
            setSpace(this.space);
        }

        /**
         * Tests layers from the end of the array, which is drawn last, so the top-most hit wins.
         * Tapping empty space or the item already selected at ACTION_DOWN clears the selection. A
         * new hit is moved to the end of the array, with photoBitmaps and photoStates shifted the
         * same way, so it draws on top and the arrays stay aligned.
         */
        private void selectInLayer(float x, float y, boolean fromUp) {

            boolean selected = false;
            for (int i = pages.get(pageIndex).items.length - 1; i >= 0; i--) {
                if (pages.get(pageIndex).items[i].hitTest(x, y)) {
                    selectedIndex = i;
                    selected = true;
                    break;
                }
            }
            if (downIndex == selectedIndex || !selected) {
                clearSelection();
            } else {
                if (selectedIndex >= 0 && selectedIndex < pages.get(pageIndex).items.length) {
                    hasSaved = false;
                    // move the touched item to the end so it is drawn on top
                    PhotoItem rotateShape = pages.get(pageIndex).items[selectedIndex];
                    Bitmap tempPhoto = photoBitmaps[selectedIndex];
                    PhotoState tempPhotoStates = photoStates[selectedIndex];
                    // For 4 items with index 1 touched, the order becomes 0, 2, 3, 1 and
                    // selectedIndex becomes 3.
                    for (int i = 0; i < pages.get(pageIndex).items.length; i++) {
                        if (i >= selectedIndex) {
                            if (i < pages.get(pageIndex).items.length - 1) {
                                pages.get(pageIndex).items[i] = pages.get(pageIndex).items[i + 1];
                                photoBitmaps[i] = photoBitmaps[i + 1];
                                photoStates[i] = photoStates[i + 1];
                            } else {
                                pages.get(pageIndex).items[i] = rotateShape;
                                photoBitmaps[i] = tempPhoto;
                                photoStates[i] = tempPhotoStates;
                            }
                        }
                    }
                    selectedIndex = pages.get(pageIndex).items.length - 1;
                    if (pages.get(0).items.length > 0) {
                        editMode = EditMode.TOOLS;
                        updateToolsPanel();
                        if (editingSticker != null) {
                            editingSticker.setInEdit(false);
                        }
                    }
                }
            }

            if (selectedIndex >= 0) {
                pages.get(pageIndex).items[selectedIndex].getMatrixValues(matrixValues);
                scaleFactor = matrixValues[0];
            }

            postInvalidate();
        }

        /**
         * Applies the rounding to the current page only; selectPage applies it again when the page
         * changes.
         */
        private void setCornerRadius(float radius) {

            this.cornerRadius = radius;
            CornerPathEffect sCornerPathEffect = new CornerPathEffect(radius);

            for (int i = 0; i < this.pages.get(this.pageIndex).items.length; i++) {
                this.pages.get(this.pageIndex).items[i].setCornerEffect(sCornerPathEffect);
            }
            postInvalidate();
        }

        void setSpace(float space) {
            this.space = space;
            for (int j = 0; j < this.pages.get(this.pageIndex).items.length; j++) {
                PhotoItem shape = this.pages.get(this.pageIndex).items[j];
                // Spacing is relative to the page's smallest item: a minimum size of 500 and space
                // 10 give 500 / 250 × 10 = 20.
                float spacing = this.pageMinSizes.get(this.pageIndex) / 250.0F * space;
                shape.setSpace(spacing, this.baseSize, this.baseSize);

            }
            postInvalidate();
        }

        private void applyItemAction(int action) {
            // Tool actions act only on a selected item of the current page.
            if (selectedIndex >= 0) {
                hasSaved = false;
                pages.get(pageIndex).items[selectedIndex].applyAction(action);
                invalidate();
            }
        }

        /**
         * Blurs a one-third-size copy of sourceBitmap. The strength comes from the activity's
         * blurRadius field; the parameter only decides, through its != 0 test, whether the crop is
         * refitted and mode 1 set. A missing source shows the load-fail message.
         */
        public void applyBlur(int blurRadius, boolean force) {
            Bitmap scaled = scaleDownBitmap(copySourceBitmap());
            if (scaled != null) {
                hasSaved = false;


                editMode = EditMode.BLUR;
                blurBitmap = BlurUtils.blur(
                        scaled,
                        CollageActivity.this.blurRadius,
                        true
                );
                if (force) {
                    blurMode = 2;
                    if (!isScrapBook) {
                        sizeSeekBar.setProgress(sizeSeekBar.getMax());
                    }
                }
                // With radius 0 the mode stays as it was.
                if (blurBitmap != null && !blurBitmap.isRecycled() && blurRadius != 0) {
                    if (blurBitmap != null) {
                        fitRectToRatio(blurBitmap.getWidth(), blurBitmap.getHeight());
                    }
                    postInvalidate();
                    blurMode = 1;
                }
                updateAllPanels();
            } else {
                showToast(getString(R.string.strloadFail));
            }
        }


        /**
         * Same as applyBlur but shows the one-third-size copy without blurring.
         */
        public void applyUnblurred(boolean force) {
            Bitmap scaled = scaleDownBitmap(copySourceBitmap());

            blurBitmap = scaled;
            if (blurBitmap != null) {
                hasSaved = false;
                if (force) {
                    blurMode = 2;
                    if (!isScrapBook) {
                        sizeSeekBar.setProgress(sizeSeekBar.getMax());
                    }
                }
                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                    if (blurBitmap != null) {
                        fitRectToRatio(blurBitmap.getWidth(), blurBitmap.getHeight());
                    }
                    postInvalidate();
                    blurMode = 1;
                }
                updateAllPanels();
            } else {
                showToast(getString(R.string.strloadFail));
            }
        }

        /**
         * Opens a filter preview of photoBitmaps[selectedIndex], the photo as loaded, with a list
         * of filter icons; OK replaces the bitmap of the current page's selected item with the
         * filtered image. A selection must exist when this is called.
         */
        public void showFilterDialog() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CollageActivity.this);
            builder.title(R.string.strFilter);
            builder.theme(Theme.LIGHT);
            builder.titleColor(ContextCompat.getColor(CollageActivity.this, R.color.textColorDrawerble));
            builder.customView(R.layout.layout_filterdialog, false);
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    try {
                        editedBitmap = filterView.getFilteredBitmap();
                        pages.get(pageIndex).items[selectedIndex].setBitmap(editedBitmap, false);
                        invalidate();
                        hasSaved = false;
                    } catch (Exception e) {
                        Log.e("CollageActivity", e.getMessage());

                    }
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            MaterialDialog showFilterDialog = builder.show();

            // The dialog window does not dim the collage behind it.
            showFilterDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            View dialog = showFilterDialog.getCustomView();
            if (dialog != null) {
                filterView = ((GPUImageView) dialog.findViewById(R.id.imageFilter));
                setFilterImage(filterView, photoBitmaps[selectedIndex], canvasWidth);
                LinearLayout lbottomFilter = dialog.findViewById(R.id.tabFilter);
                lbottomFilter.getLayoutParams().height = toolbarHeight;
                RecyclerView recyclerFilter = dialog.findViewById(R.id.recycler_filter);
                LinearLayoutManager linearFilterLayoutManager = new LinearLayoutManager(CollageActivity.this);
                linearFilterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                StickerAdapter filterAdapter = new StickerAdapter(CollageActivity.this, filterIcons, toolbarHeight);
                recyclerFilter.setLayoutManager(linearFilterLayoutManager);
                recyclerFilter.setItemAnimator(new DefaultItemAnimator());
                recyclerFilter.setAdapter(filterAdapter);
                ItemClickHelper.attachTo(recyclerFilter).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View view) {
                        applyFilter(filterView, position);
                    }
                });
            }
        }

        /**
         * Each mask is decoded at resource size and reduced to alpha.
         */
        private Bitmap loadMaskBitmap(int maskRes) {
            return toAlpha8(BitmapFactory.decodeResource(getResources(), maskRes));
        }

        /**
         * Sizes the preview: for a landscape or square photo the width is 80% of the screen width
         * and the height keeps the aspect, for example 1080 and 4000x3000 give 864 and 864 × 3000
         * / 4000 = 648 in integer steps. A portrait photo gets height w and a proportional width.
         */
        private void setFilterImage(GPUImageView view, Bitmap b, int w) {
            int dstW, dstH;


            if (b.getWidth() >= b.getHeight()) {
                dstW = AppUtils.screenWidth * 8 / 10;
                dstH = AppUtils.screenWidth * 8 / 10 * b.getHeight() / b.getWidth();
            } else {
                dstH = w;
                dstW = w * b.getWidth() / b.getHeight();
            }

            Bitmap ratioBitmap = Bitmap.createScaledBitmap(b, dstW, dstH, true);

            view.getLayoutParams().width = dstW;
            view.getLayoutParams().height = dstH;
            view.setImage(ratioBitmap);
        }

        /**
         * Returns the smallest getMinSize over all items; the array must be non-empty and without
         * null entries.
         */
        public float minHeightOf(PhotoItem[] shapes) {
            float minSize = shapes[0].getMinSize();
            for (int i = 0; i < shapes.length; i++) {
                float height = shapes[i].getMinSize();
                if (height < minSize) {
                    minSize = height;
                }
            }
            return minSize;
        }

        /**
         * Paints the whole view grey, then the collage background, then the items, the selection
         * border and any overlay; in scrapbook mode the area outside the collage is painted grey
         * again so items dragged past its edge are hidden.
         */
        @Override
        public void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();

            canvas.save();

            canvasRect.set(offsetX, offsetY, offsetX + widthRatio * w, offsetY + heightRatio * w);
            canvas.drawPaint(outsidePaint);


            if (blurMode == 2) {
                // Strips are inset by steps of 120 / (stripCount + 1); with 4 strips the insets
                // are 24, 48, 72 and 96 px.
                float sx = stripWidthBase / (stripCount + 1);
                float sy = stripHeightBase / (stripCount + 1);
                for (int i = 0; i < stripCount; i++) {
                    RectF stripRect = stripRects[i];
                    float dx = sx * (i + 1), dy = sy * (i + 1);
                    stripRect.set(offsetX + dx, offsetY + dy, offsetX + widthRatio * w - dx, offsetY + heightRatio * w - dy);
                }
            }

            if (blurMode == 0) {
                canvas.drawRect(canvasRect, backgroundPaint);
            }

            if (blurBitmap != null && !blurBitmap.isRecycled() && blurMode == 1 || blurMode == 2) {
                blurDest.set(canvasRect);
                canvas.drawBitmap(blurBitmap, blurSrcRect, blurDest, bitmapPaint);
                if (blurMode == 2) {
                    for (int i = 0; i < stripCount; i++) {
                        canvas.drawBitmap(blurBitmap, blurSrcRect, stripRects[i], bitmapPaint);
                    }
                }
            }

            int saveLayer = 0;
            if (!isScrapBook) {
                // Grid items are drawn under the size-bar zoom; scrapbook items are drawn without
                // it.
                canvas.setMatrix(pageMatrix);
            }
            // The layer is enlarged by 1 / contentScale so zoomed-out content stays inside it;
            // scrapbook mode draws without a layer.
            saveLayer = isScrapBook ? 0 : canvas.saveLayer(0, 0, w / contentScale, h / contentScale, null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < pages.get(pageIndex).items.length; i++) {
                boolean isSelected = (i == pages.get(pageIndex).getActiveIndex());
                if (isScrapBook) {
                    // Scrapbook items highlight the touched selection, while grid items use the
                    // page's active index.
                    boolean selected = i == selectedIndex;
                    pages.get(pageIndex).items[i].draw(canvas, w, h, selected);
                } else {
                    pages.get(pageIndex).items[i].draw(canvas, w, h, saveLayer, isSelected);
                }

            }
            // The accent border marks the selected cell only when the grid has more than one item.
            if (!isScrapBook && selectedIndex >= 0 && pages.get(0).items.length > 1) {
                canvas.drawRect(pages.get(pageIndex).items[selectedIndex].bounds, borderPaint);
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap, null, overlayRect, bitmapPaint);
            }
            if (isScrapBook) {

                canvas.restore();
                // These four rectangles cover everything outside canvasRect.
                topRect.set(0, 0, canvas.getWidth(), canvasRect.top);
                leftRect.set(0, canvasRect.top, canvasRect.left, canvasRect.bottom);
                rightRect.set(canvasRect.right, canvasRect.top, canvas.getWidth(), canvasRect.bottom);
                bottomRect.set(0, canvasRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(topRect, outsidePaint);
                canvas.drawRect(leftRect, outsidePaint);
                canvas.drawRect(rightRect, outsidePaint);
                canvas.drawRect(bottomRect, outsidePaint);

            }


        }

        /**
         * Every event goes to the scale and tap detectors, and in scrapbook mode to the rotation
         * detector, before the switch below; returning true keeps the rest of the gesture coming
         * here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            scaleDetector.onTouchEvent(event);

            tapDetector.onTouchEvent(event);

            if (isScrapBook) {
                rotationDetector.onTouchEvent(event);
            }

            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Remembers the selection at the start of the gesture so a tap on the same
                    // item can toggle it off.
                    downIndex = selectedIndex;
                    final float x = event.getX();
                    final float y = event.getY();
                    touchX = x;
                    touchY = y;
                    touchPointerId = event.getPointerId(0);
                    // For a selected scrapbook item, the start point, the angle from its centre
                    // and whether a handle was hit are recorded for the moves that follow.
                    if (isScrapBook && selectedIndex >= 0) {
                        lastTouch.set(x, y);
                        shapeCenter = pages.get(pageIndex).items[selectedIndex].getCenter();
                        if (shapeCenter != null) {
                            lastRotation = -ImageUtils.getAngle(x, y, shapeCenter[0], shapeCenter[1]);
                        }
                        resizePressed = pages.get(pageIndex).items[selectedIndex].isOnResizeHandle(x, y);
                        deletePressed = pages.get(pageIndex).items[selectedIndex].isOnDeleteHandle(x, y);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A press on the delete handle ignores movement; the release asks for
                    // confirmation.
                    if (deletePressed) {
                        break;
                    }
                    // Find the index of the active pointer and fetch its position.
                    final int pointerIndex = event.findPointerIndex(touchPointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Moving with nothing selected selects the item under the finger, so a drag
                    // can start without a tap first.
                    if (selectedIndex < 0) {
                        selectItemAt(x, y, false);
                    }

                    if (selectedIndex >= 0) {
                        hasSaved = false;
                        // Dragging the resize handle rotates by the change in angle around the
                        // item's centre and scales by the ratio of distances from it; moving from
                        // 100 px to 120 px away gives 1.2.
                        if (isScrapBook && resizePressed) {
                            shapeCenter = pages.get(pageIndex).items[selectedIndex].getCenter();
                            float currentRotation = -ImageUtils.getAngle(x, y, shapeCenter[0], shapeCenter[1]);
                            pages.get(pageIndex).items[selectedIndex].rotate(lastRotation - currentRotation);
                            lastRotation = currentRotation;

                            float scaleFactor = (float) Math.sqrt((x - shapeCenter[0]) * (x - shapeCenter[0]) + (y - shapeCenter[1]) * (y - shapeCenter[1]))
                                    / (float) Math.sqrt((lastTouch.x - shapeCenter[0]) * (lastTouch.x - shapeCenter[0]) + (lastTouch.y - shapeCenter[1]) * (lastTouch.y - shapeCenter[1]));
                            float oldFactor = pages.get(pageIndex).items[selectedIndex].getScale();
                            // Below minShapeScale only enlarging is allowed, and lastTouch moves
                            // only when a scale is applied.
                            if (oldFactor >= minShapeScale || (oldFactor < minShapeScale && scaleFactor > 1f)) {
                                pages.get(pageIndex).items[selectedIndex].scale(scaleFactor, scaleFactor);
                                lastTouch.set(x, y);
                            }

                            invalidate();
                        } else {
                            // Other drags move the item by the distance since the last event.
                            final float dx = x - touchX;
                            final float dy = y - touchY;

                            PhotoItem shape = pages.get(pageIndex).items[selectedIndex];
                            shape.translate(dx, dy);
                            // Remember this touch position for the next move event
                            touchX = x;
                            touchY = y;
                            invalidate();
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Ends the gesture; a release that began on the delete handle opens the delete
                    // confirmation.
                    touchPointerId = 1;
                    if (deletePressed) {
                        deleteSelectedShape();
                    }

                    resizePressed = false;
                    deletePressed = false;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    touchPointerId = 1;
                    resizePressed = false;
                    deletePressed = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Resetting rotation makes the next two-finger rotation start from its own
                    // first angle.
                    rotation = 0;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == touchPointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchX = event.getX(newPointerIndex);
                        touchY = event.getY(newPointerIndex);
                        touchPointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Detects completed taps; only onSingleTapUp acts, selecting the item under the finger unless
     * the delete handle was pressed, whose release is handled in onTouchEvent.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.d("Gestures", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d("Gestures", "onSingleTapUp: ");
            if (!collageView.deletePressed) {
                collageView.selectItemAt(event.getX(), event.getY(), true);
            }

            return true;
        }
    }

}
