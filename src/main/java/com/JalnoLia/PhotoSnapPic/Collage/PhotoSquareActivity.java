/*
 * Edits one photo inside a square preview and saves the composed square as a PNG. The photo is
 * decoded and downscaled in the background and shown in the crop view, while a blurred copy fills
 * a background layer that the blur, pattern and color panels later replace or tint. A bottom tab
 * bar, whose tab positions map to ToolTab by ordinal, opens the panels; stickers and finished text
 * are added as full-size StickerViews over the preview, with at most one active. Edits clear
 * imageSaved, which a save sets and the exit dialog reads. onCreate must compute panelHeight
 * before initViews builds the panels.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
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

import com.JalnoLia.PhotoSnapPic.Collage.adapter.StickerAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitCallback;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitDialog;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.CropperView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.ItemClickHelper;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter.PatternAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter.StickerGridAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.LineColorPicker;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.OnColorChangedListener;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.model.StickerGroup;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerController;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoSnapPic.Collage.utils.BitmapUtils;
import com.JalnoLia.PhotoSnapPic.Collage.utils.StickerLibrary;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the toolbar's back and save callbacks and, for the blur seek bar only, the seek bar
 * listener; the text size slider has its own listener.
 */
public class PhotoSquareActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener,
        ToolbarView.OnBackClickListener,
        ToolbarView.OnSaveClickListener {

    /**
     * Background layer behind the crop view: holds the blurred photo or a chosen pattern, and
     * carries the color tint.
     */
    private ImageView blurImage;
    private AppBarLayout patternAppBar;
    private AppBarLayout patternItemAppBar;
    private int[] colorPalette;
    private LinearLayout colorLayout;
    /**
     * Shows sourceBitmap and reports drag and scale gestures; the fill and inside actions change
     * only how the image sits in the square.
     */
    private CropperView cropView;
    private LinearLayout stickerAppBar;
    private RelativeLayout stickerContainer;
    private LinearLayout stickerLayout;
    /**
     * Set by setActiveSticker each time a sticker is added and swapped by a sticker's onEdit
     * callback; null before the first sticker.
     */
    private StickerView activeSticker;
    private ExitDialog exitDialog;
    /**
     * Log tag for the color change messages.
     */
    private String tag = PhotoSquareActivity.class.getSimpleName();
    /**
     * Blur amount passed to BlurUtils.blur; starts at 50 for the first background and is replaced
     * by the seek bar value when a drag ends.
     */
    private int blurProgress = 50;
    private TextView blurLabel;
    private RelativeLayout textLayout;
    private EditText textEditor;
    /**
     * The sample row last highlighted in the text panel, null until one is tapped.
     */
    private View selectedTextView;
    /**
     * Null until the background load decodes a photo; the blur seek bar and the blur previews do
     * nothing while it is null.
     */
    private Bitmap originalBitmap;
    /**
     * Square area whose drawing becomes the saved image; initViews sets its height to the screen
     * width.
     */
    private RelativeLayout playerLayout;
    /**
     * Typeface last chosen in the font list; starts as the asset font/UNI.TTF, which the sample
     * labels use.
     */
    private Typeface fontTypeface;
    /**
     * Pixels left below the square preview and the fixed bars, computed in onCreate; panels use
     * half or a third of it for bar heights and item sizes.
     */
    private int panelHeight = 0;
    /**
     * The photo the crop view shows. Rotations and flips replace it with a new bitmap and hand
     * that bitmap to the crop view.
     */
    private Bitmap sourceBitmap;
    private LinearLayout blurLayout;
    /**
     * Target of the last save; the background write sets it to an empty string to signal failure
     * to onPostExecute.
     */
    private String savePath;
    /**
     * True only between a successful save and the next edit; passed to the exit dialog and checked
     * when the user picks its negative action.
     */
    private boolean imageSaved = false;
    private AppBarLayout toolsAppBar;
    /**
     * Index of the sticker group whose items fill the grid; grid clicks resolve their position
     * against this group.
     */
    private int selectedStickerTab = 0;

    /**
     * Delegates to the crop view; the source bitmap itself is unchanged.
     */
    private void cropFill() {
        cropView.cropToFill();
    }

    /**
     * Replaces sourceBitmap with a mirrored bitmap and shows it; does nothing before an image has
     * loaded.
     */
    private void flipHorizontal() {
        if (sourceBitmap != null) {
            sourceBitmap = BitmapUtils.flipHorizontal(sourceBitmap);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Vertical counterpart of flipHorizontal, with the same null guard.
     */
    private void flipVertical() {
        if (sourceBitmap != null) {
            sourceBitmap = BitmapUtils.flipVertical(sourceBitmap);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    private void hidePatternPanels() {
        patternAppBar.setVisibility(View.GONE);
        patternItemAppBar.setVisibility(View.GONE);
    }

    private void hideStickerPanels() {
        stickerAppBar.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
    }

    /**
     * Besides hiding the panel, closes the soft keyboard that showTextPanel opened for the editor.
     */
    private void hideTextPanel() {
        textLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    /**
     * Tints the background layer with the chosen color; ImageView.setColorFilter(int) uses
     * SRC_ATOP, so the visible image takes on that color. colorPalette must hold at least two
     * entries because the second is preselected.
     */
    private void setupColorPanel() {
        colorLayout = findViewById(R.id.viewColorPick);

        LineColorPicker colorPicker = findViewById(R.id.lineColorPick);
        colorPicker.setColors(colorPalette);
        colorPicker.setSelectedColor(colorPalette[1]);
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                Log.d(tag, "Selected color " + Integer.toHexString(c));
                blurImage.setColorFilter(c);
                imageSaved = false;
            }
        });
    }

    /**
     * Builds the pattern panel: one icon tab per icon group and a horizontal list of the selected
     * group's items, starting with group 0, so StickerLibrary must return at least one group.
     */
    private void setupPatternPanel() {
        patternAppBar = findViewById(R.id.appBarPattern);

        patternItemAppBar = findViewById(R.id.appBarPatternItem);
        // Example: with panelHeight 510 the item bar is 255 px tall and each tab icon is 170 px
        // square.
        patternItemAppBar.getLayoutParams().height = panelHeight / 2;

        final List<StickerGroup> groups = StickerLibrary.getIconGroups();

        final RecyclerView recyclerView = patternItemAppBar.findViewById(R.id.recycler_pattern);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        final PatternAdapter adapter = new PatternAdapter(this, groups.get(0).getItems(), panelHeight / 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final TabLayout tabs = findViewById(R.id.tabsPattern);
        tabs.setMinimumHeight(panelHeight / 2);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < groups.size(); i++) {
            TabLayout.Tab tab = tabs.newTab();
            RelativeLayout rl = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            rl.addView(imageView);
            tab.setCustomView(rl);
            imageView.setImageResource(groups.get(i).getIcon());
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(panelHeight / 3, panelHeight / 3);
            para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(para);
            tabs.addTab(tab);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swaps the list to the newly selected group; item clicks later read the group
                // from the same selected tab position.
                adapter.setItems(groups.get(tab.getPosition()).getItems());
                adapter.refresh();
            }
        });

        ItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, int position, View v) {
                // Clears any color tint so the pattern shows in its own colors; TRANSPARENT under
                // SRC_ATOP leaves pixels unchanged.
                blurImage.setColorFilter(Color.TRANSPARENT);
                StickerGroup group = groups.get(tabs.getSelectedTabPosition());
                // Items are raw resource ids; the pattern is copied to the shared temp file and
                // decoded back from it before BitmapUtils prepares it.
                String path = copyRawToTemp(group.getItems()[position]);
                Bitmap bitmap = BitmapUtils.prepareSticker(loadBitmap(path));
                // The pattern replaces the blurred photo in the background layer until the blur
                // seek bar is moved again.
                blurImage.setImageBitmap(bitmap);
                imageSaved = false;
            }
        });
    }

    /**
     * Builds the sticker panel: a horizontal list of group icons above a five-column grid of the
     * selected group's stickers. Picking a group only swaps the grid; picking a grid item adds
     * that sticker and closes the panel.
     */
    private void setupStickerPanel() {
        stickerContainer = findViewById(R.id.rlMainSticker);
        stickerLayout = findViewById(R.id.viewSticker);
        final List<StickerGroup> groups = StickerLibrary.getStickerGroups();

        int[] icons = new int[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            icons[i] = groups.get(i).getIcon();
        }

        stickerAppBar = findViewById(R.id.appBarSticker);
        final RecyclerView recyclerView = findViewById(R.id.recycler_sticker);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        StickerAdapter adapter = new StickerAdapter(this, icons, panelHeight / 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final GridView gridView = findViewById(R.id.gridSticker);
        int padding = dpToPx(1.0F);
        // Six gaps of padding surround five columns. Example: screenWidth 1080 with a padding of 3
        // px gives (1080 - 18) / 5 = 212 px per cell after integer division.
        int itemSize = (AppUtils.screenWidth - (padding * 6)) / 5;
        gridView.setNumColumns(5);
        gridView.setColumnWidth(itemSize);

        final StickerGridAdapter gridAdapter = new StickerGridAdapter(this, groups.get(0).getItems(), itemSize);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the remembered group, since the grid click only reports a position within
                // whatever items it shows.
                StickerGroup group = groups.get(selectedStickerTab);
                addStickerFromAsset(group.getName(), position);
                hideStickerPanels();
            }
        });

        // Group clicks refill the grid and leave the panel open.
        ItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, int position, View v) {
                selectedStickerTab = position;
                StickerGroup group = groups.get(selectedStickerTab);
                gridAdapter.setItems(group.getItems());
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the text panel: sample phrases and date strings, a font row, a color row, a size
     * slider, and buttons that cancel or turn the typed text into a sticker.
     */
    private void setupTextPanel() {
        textLayout = findViewById(R.id.viewText);
        // Example: screenWidth 1080 gives a panel 720 px tall.
        textLayout.getLayoutParams().height = (AppUtils.screenWidth * 2) / 3;

        textEditor = findViewById(R.id.edtMain);
        fontTypeface = Typeface.createFromAsset(getAssets(), "font/UNI.TTF");

        LinearLayout listText = findViewById(R.id.llListText);
        // getTextSamples builds a fresh array on each call; labels show the time when this loop
        // runs, while a click inserts the string built at click time, at the same index.
        for (int i = 0; i < getTextSamples().length; i++) {
            final View view = View.inflate(this, R.layout.item_text, null);
            ImageView imgBg = view.findViewById(R.id.imgBg);
            imgBg.getLayoutParams().height = panelHeight / 3;

            final TextView txtNumber = view.findViewById(R.id.txtNumber);
            txtNumber.getLayoutParams().height = panelHeight / 3;
            txtNumber.setText(getTextSamples()[i]);
            txtNumber.setTypeface(fontTypeface);
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap sets the row, paints it dark and then primary, leaving it
                    // highlighted. Tapping the highlighted row again does nothing; tapping another
                    // row paints the old one dark and the new one primary.
                    if (selectedTextView == null) {
                        selectedTextView = view;
                    } else if (selectedTextView == view) {
                        return;
                    }

                    selectedTextView.findViewById(R.id.imgBg).setBackgroundColor(
                            ContextCompat.getColor(
                                    PhotoSquareActivity.this,
                                    R.color.colorPrimaryDark));
                    selectedTextView = view;
                    selectedTextView.findViewById(R.id.imgBg).setBackgroundColor(
                            ContextCompat.getColor(
                                    PhotoSquareActivity.this,
                                    R.color.colorPrimary));
                    textEditor.setText(getTextSamples()[index]);
                    // The cursor is moved to the end of the new text after a 100 ms delay.
                    textEditor.postDelayed(new Runnable() {
                        public void run() {
                            textEditor.setSelection(textEditor.getText().length());
                        }
                    }, 100L);
                }
            });
            listText.addView(view);
        }

        final LinearLayout llListFont = findViewById(R.id.llListFont);
        llListFont.getLayoutParams().height = panelHeight / 3;
        String[] fonts = getResources().getStringArray(R.array.fonts_items);
        for (int i = 0; i < fonts.length; i++) {
            View view = View.inflate(this, R.layout.row_typeface, null);
            // Each font file is loaded from assets once while its row is built, and the click
            // handler reuses that Typeface.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/" + fonts[i]);
            final TextView txtFont = view.findViewById(R.id.txt_name);
            txtFont.setTypeface(typeface);
            txtFont.getLayoutParams().height = panelHeight / 3;
            txtFont.getLayoutParams().width = panelHeight / 3;
            txtFont.setText(getResources().getString(R.string.strFont));
            txtFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textEditor.setTypeface(typeface);
                    fontTypeface = typeface;
                }
            });
            llListFont.addView(view);
        }

        final LineColorPicker lineColorPick = findViewById(R.id.lineColorPickText);
        lineColorPick.getLayoutParams().height = panelHeight / 3;
        lineColorPick.setColors(colorPalette);
        // Text starts with the first palette color preselected; each color applies to both the
        // text and its hint.
        lineColorPick.setSelectedColor(colorPalette[0]);
        lineColorPick.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                textEditor.setTextColor(c);
                textEditor.setHintTextColor(c);
            }
        });

        SeekBar sliderTextSize = findViewById(R.id.sliderAlphaText);
        sliderTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Progress is used directly as a size in pixels, so the slider's maximum caps the
                // text size.
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });
        // Set after the listener is attached, so the slider starts at the editor's current size
        // and the callback reapplies that size; SeekBar clamps values above its maximum.
        sliderTextSize.setProgress((int) textEditor.getTextSize());

        findViewById(R.id.imgSetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanel();
            }
        });

        findViewById(R.id.imgSetFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text closes the panel without adding a sticker.
                if (textEditor.getText().toString().length() != 0) {
                    // The background is cleared and the cursor hidden before drawing, so the
                    // bitmap holds only the text; the cursor is turned back on after the capture.
                    textEditor.setBackgroundColor(
                            ContextCompat.getColor(
                                    PhotoSquareActivity.this,
                                    R.color.colorTranparent));
                    textEditor.setCursorVisible(false);
                    textEditor.setSelectAllOnFocus(false);
                    textEditor.setError(null);
                    textEditor.setSelected(false);
                    textEditor.clearComposingText();

                    // Render the edited text into a bitmap and place it as a sticker
                    Bitmap viewBitmap = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                    // The bitmap above needs the editor laid out with nonzero width and height,
                    // since Bitmap.createBitmap rejects zero dimensions.
                    Canvas viewCanvas = new Canvas(viewBitmap);
                    textEditor.layout(0, 0, textEditor.getWidth(), textEditor.getHeight());
                    textEditor.draw(viewCanvas);

                    // The rendered text becomes an ordinary sticker, so it can be moved, raised or
                    // deleted like the others.
                    addSticker(viewBitmap);
                    textEditor.setCursorVisible(true);
                }
                hideTextPanel();
            }
        });

        findViewById(R.id.imgSetFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These buttons only make the font and color rows visible and bring them forward;
                // nothing here hides them again.
                llListFont.setVisibility(View.VISIBLE);
                findViewById(R.id.hzFont).bringToFront();
            }
        });

        findViewById(R.id.imgSetColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineColorPick.setVisibility(View.VISIBLE);
                lineColorPick.bringToFront();
            }
        });
    }

    /**
     * Builds the main tab bar from buildMainTabs, whose order must match ToolTab because
     * selectMainTab indexes ToolTab.values() by tab position, then builds every panel the tabs
     * open.
     */
    private void setupToolsMenu() {
        final TabLayout tabLayout = findViewById(R.id.tabsToolsMenu);
        tabLayout.setTabTextColors(
                ContextCompat.getColor(
                        this,
                        R.color.textColorMain),
                ContextCompat.getColor(
                        this,
                        R.color.textColorMain));

        ArrayList<TabItem> tabItems = new TabItem().buildMainTabs();
        for (TabItem tabItem : tabItems) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabItem.getLabel());
            tab.setIcon(tabItem.getIconRes());
            tabLayout.addTab(tab);
        }
        // Selects TOOLS before the listener is attached, so selectMainTab is not called for it
        // here.
        tabLayout.getTabAt(5).select();
        tabLayout.getLayoutParams().height = panelHeight / 2;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only matters for STICKER and TEXT, whose panels close themselves
                // after a grid pick or the text buttons; the blur, color and tools panels are
                // never hidden in this class.
                ToolTab toolTab = ToolTab.values()[tab.getPosition()];
                if (toolTab == ToolTab.STICKER) {
                    showStickerPanel();
                }
                if (toolTab == ToolTab.TEXT) {
                    showTextPanel();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectMainTab(tab.getPosition());
            }
        });

        // colorPalette and panelHeight are already set at this point, and the panel builders read
        // both.
        setupToolTabs();
        setupPatternPanel();
        setupColorPanel();
        setupStickerPanel();
        setupTextPanel();
    }

    /**
     * Builds the icon-only tool tabs; buildToolTabs order must match ImageAction. Selecting and
     * reselecting both run the action, so tapping Left twice rotates twice.
     */
    private void setupToolTabs() {
        TabLayout tabLayout = findViewById(R.id.tabsTools);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));
        ArrayList<TabItem> tabItems = new TabItem().buildToolTabs();
        for (TabItem tabItem : tabItems) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(tabItem.getIconRes());
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectToolTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectToolTab(tab.getPosition());
            }
        });
    }

    /**
     * Finds the views, wires the blur seek bar and crop gestures, builds the tab bar and panels,
     * and starts loading the photo named by the EXTRA_PATH extra.
     */
    private void initViews() {
        colorPalette = getResources().getIntArray(R.array.color_items);
        playerLayout = findViewById(R.id.rlPlayerVideo);
        // Makes the preview square: as tall as the screen is wide.
        playerLayout.getLayoutParams().height = AppUtils.screenWidth;
        RelativeLayout viewMenuBot = findViewById(R.id.viewMenuBot);
        viewMenuBot.getLayoutParams().height =  panelHeight / 2;
        toolsAppBar = findViewById(R.id.appBarTools);
        blurLayout = findViewById(R.id.llBlur);
        SeekBar seekbarBlur = findViewById(R.id.seekbarBlur);
        seekbarBlur.setOnSeekBarChangeListener(this);
        blurLabel = findViewById(R.id.tvBlur);
        blurImage = findViewById(R.id.image_blur);
        cropView = findViewById(R.id.image_crop);
        cropView.fitInside();
        cropView.getImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureStarted() {
                // The grid is shown while the user drags or scales the image.
                cropView.getGridView().setShowGrid(true);
            }

            @Override
            public void onGestureCompleted() {
                // At the end of a gesture on the image, the active sticker leaves edit mode and
                // the grid is hidden again, so it is never saved.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                cropView.getGridView().setShowGrid(false);
                imageSaved = false;
            }
        });

        // Both ad callbacks only defer to the superclass.
        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        exitDialog = new ExitDialog(this);
        setupToolsMenu();

        // Without a path no image is loaded, so sourceBitmap and originalBitmap stay null and the
        // image actions and blur slider do nothing.
        final String mediaPath = getIntent().getStringExtra(AppConstants.EXTRA_PATH);
        if (mediaPath != null) {
            showProgress(getString(R.string.strTitleTextDialog));
            runTask(new TaskCallback() {
                @Override
                public void onPostExecute() {
                    // Decoding can fail and leave sourceBitmap null; then nothing is shown and
                    // only the progress is closed.
                    if (sourceBitmap != null) {
                        cropView.setImageBitmap(sourceBitmap);
                        // The first background uses the default blurProgress of 50 and a downscale
                        // factor of 10, against 2 for later slider changes.
                        blurImage.setImageBitmap(BlurUtils.blur(
                                BitmapUtils.downscale(getOriginalCopy(), 10),
                                blurProgress, true));
                    }
                    hideProgress();
                }

                @Override
                public void doInBackground(boolean cancelled) {
                    // sourceBitmap and originalBitmap are written here and read by onPostExecute
                    // once this work finishes.
                    sourceBitmap = BitmapUtils.decodeFile(mediaPath, null);
                    if (sourceBitmap != null) {
                        sourceBitmap = BitmapUtils.downscale(sourceBitmap, 2);
                        // originalBitmap keeps a copy taken at load time. Later rotations and flips
                        // replace sourceBitmap only, so blur previews are always built from this
                        // copy.
                        originalBitmap = BitmapUtils.copy(sourceBitmap);
                    }
                }
            });
        }
        setupAds();
    }

    private void cropInside() {
        cropView.fitInside();
    }

    /**
     * Builds fourteen samples: four fixed phrases and ten renderings of the current time with
     * Android DateFormat patterns. Example: at 14:05 the HH:mm entry is 14:05 and, in an English
     * locale, HH:mm a gives 14:05 PM.
     */
    private String[] getTextSamples() {
        long date = System.currentTimeMillis();
        return new String[]{"#ExampleStudio", "#Quickeditor", "Merry Christmas", "Happy New Year",
                DateFormat.format("HH:mm", new Date(date)).toString(),
                DateFormat.format("HH:mm a", new Date(date)).toString(),
                DateFormat.format("HH:mm:ss", new Date(date)).toString(),
                DateFormat.format("dd/MM/yyyy", new Date(date)).toString(),
                DateFormat.format("MM/dd/yyyy", new Date(date)).toString(),
                DateFormat.format("MMM dd, yyyy", new Date(date)).toString(),
                DateFormat.format("MMMM dd, yyyy", new Date(date)).toString(),
                DateFormat.format("dd MMMM yyyy", new Date(date)).toString(),
                DateFormat.format("EEE", new Date(date)).toString(),
                DateFormat.format("EEEE", new Date(date)).toString()};
    }

    /**
     * Rotates by -90 degrees into a new bitmap, against +90 in rotateRight; does nothing before an
     * image has loaded.
     */
    private void rotateLeft() {
        if (sourceBitmap != null) {
            sourceBitmap = BitmapUtils.rotate(sourceBitmap, -90.0F);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    private void rotateRight() {
        if (sourceBitmap != null) {
            sourceBitmap = BitmapUtils.rotate(sourceBitmap, 90.0F);
            cropView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * Takes any active sticker out of edit mode, draws the square preview into a bitmap on the
     * calling thread and writes it in the background; on success it marks the image saved, scans
     * the file, shows an interstitial and opens PreviewActivity with the path.
     */
    private void saveImage() {
        // Names the file from the current time in milliseconds, so each save makes a new file.
        savePath = Environment.getExternalStorageDirectory()
                + AppConstants.FOLDER
                + "/" + AppConstants.FILE_PREFIX + System.currentTimeMillis() + ".png";
        showProgress(getString(R.string.str_save_image));

        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

        // Captures the square preview at its current on-screen size, screenWidth by screenWidth,
        // on the main thread; only the file is written in the background.
        final Bitmap bitmap = Bitmap.createBitmap(playerLayout.getWidth(), playerLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        playerLayout.draw(canvas);
        runTask(new TaskCallback() {
            @Override
            public void onPostExecute() {
                // An empty savePath is the background step's failure signal.
                if (savePath.isEmpty()) {
                    hideProgress();
                    showToast(getString(R.string.strSaveFail));
                    return;
                }
                // Set once the file is written and cleared by the next edit. Save and exit then
                // finishes without writing a second copy of an unchanged image.
                imageSaved=true;
                scanFile(savePath);
                showInterstitial(new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        hideProgress();
                        Intent intent = new Intent(PhotoSquareActivity.this, PreviewActivity.class);
                        intent.putExtra(AppConstants.EXTRA_PATH, savePath);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void doInBackground(boolean cancelled) {
                if (!BitmapUtils.saveBitmap(savePath, bitmap)) {
                    savePath = "";
                }
            }
        });
    }

    private void showBlurPanel() {
        blurLayout.setVisibility(View.VISIBLE);
        blurLayout.bringToFront();
    }

    private void showColorPanel() {
        colorLayout.setVisibility(View.VISIBLE);
        colorLayout.bringToFront();
    }

    private void showPatternPanel() {
        patternAppBar.setVisibility(View.VISIBLE);
        patternItemAppBar.setVisibility(View.VISIBLE);
        patternAppBar.bringToFront();
    }

    private void showStickerPanel() {
        stickerAppBar.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);
        stickerAppBar.bringToFront();
    }

    /**
     * Focus, cursor placement and the keyboard wait 100 ms after the panel becomes visible.
     */
    private void showTextPanel() {
        textLayout.setVisibility(View.VISIBLE);
        textLayout.bringToFront();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        textEditor.postDelayed(new Runnable() {
            public void run() {
                textEditor.requestFocus();
                textEditor.setSelection(textEditor.getText().length());
                imm.showSoftInput(textEditor, 0);
            }
        }, 100L);
    }

    private void showToolsPanel() {
        toolsAppBar.setVisibility(View.VISIBLE);
        toolsAppBar.bringToFront();
    }

    /**
     * Adds a bitmap, here rendered text, as a sticker filling the sticker container and makes it
     * the active one.
     */
    private void addSticker(Bitmap bitmap) {
        StickerView stickerView = new StickerView(this, false);
        stickerView.setBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stickerView, params);
        final StickerController controller = new StickerController(stickerView, bitmap);
        setActiveSticker(stickerView);
        // The delete, edit and raise callbacks capture this sticker's controller and layout
        // params.
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerContainer.removeView(controller.stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                imageSaved = false;
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            // Removing and re-adding the view moves it to the end of the container's children,
            // which RelativeLayout draws last, on top.
            @Override
            public void onTop(StickerView stickerView) {
                stickerContainer.removeView(controller.stickerView);
                stickerContainer.addView(stickerView, params);
            }
        });
    }

    /**
     * Leaves the previous sticker's edit mode first, so at most one sticker is in edit mode, then
     * marks the image unsaved.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = stickerView;
        activeSticker.setInEdit(true);
        imageSaved = false;
    }

    /**
     * Copies the asset ecoticon/<filename> into temp.png in the app's data directory and returns
     * that path. copyRawToTemp writes the same file, so each copy overwrites the last and must be
     * decoded before the next. On an exception it logs and returns the name set so far, empty if
     * the asset could not be opened.
     */
    private String copyAssetToTemp(String filename) {
        String newFileName = "";
        try {
            InputStream myInput = getAssets().open("ecoticon/" + filename);
            newFileName = getApplicationInfo().dataDir + "/temp.png";
            OutputStream myOutput = new FileOutputStream(newFileName);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            while (true) {
                int length = myInput.read(buffer);
                if (length == -1) {
                    break;
                }
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return newFileName;
    }

    /**
     * Decodes the file as ARGB_8888; BitmapFactory returns null when the file cannot be decoded.
     */
    private Bitmap loadBitmap(String path) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Takes the active sticker out of edit mode, hides the pattern, sticker and text panels, then
     * shows the panel for the chosen tab; blur, color and tools panels are brought to the front
     * rather than hidden.
     */
    private void selectMainTab(int index) {
        if (activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        hidePatternPanels();
        hideStickerPanels();
        // Hides the text layout directly, without closing the keyboard as hideTextPanel does.
        textLayout.setVisibility(View.GONE);
        // index is a tab position; values()[index] throws if the tab bar has more tabs than
        // ToolTab has constants.
        ToolTab tab = ToolTab.values()[index];
        switch (tab) {
            case BLUR:
                showBlurPanel();
                break;
            case PATTERN:
                showPatternPanel();
                break;
            case COLOR:
                showColorPanel();
                break;
            case STICKER:
                showStickerPanel();
                break;
            case TEXT:
                showTextPanel();
                break;
            case TOOLS:
                showToolsPanel();
                break;
        }
    }

    /**
     * Every tool action clears imageSaved, including fill and inside, which only change the crop
     * view.
     */
    private void selectToolTab(int index) {
        if (activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        ImageAction action = ImageAction.values()[index];
        imageSaved = false;
        switch (action) {
            case FILL:
                cropFill();
                break;
            case INSIDE:
                cropInside();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
        }
    }

    /**
     * Same copy as copyAssetToTemp but from a raw resource id, into the same temp.png.
     */
    private String copyRawToTemp(int rawId) {
        String newFileName = "";
        try {
            InputStream myInput = getResources().openRawResource(rawId);
            newFileName = getApplicationInfo().dataDir + "/temp.png";
            OutputStream myOutput = new FileOutputStream(newFileName);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = myInput.read(buffer);
                if (length == -1) {
                    break;
                }
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return newFileName;
    }

    /**
     * Adds sticker number + 1 of the named group from assets, scaled against the screen width, as
     * the new active sticker. Example: grid position 0 in a group named G loads the asset
     * ecoticon/G1.
     */
    public void addStickerFromAsset(String prefix, int number) {
        StickerView stickerView = new StickerView(this);
        // Asset file names are numbered starting at 1
        Bitmap bitmap = loadBitmap(copyAssetToTemp(prefix + (number + 1)));
        // The sticker is sized against the square preview's width.
        bitmap = BitmapUtils.resizeToMax(bitmap, AppUtils.screenWidth);
        stickerView.setBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stickerView, params);
        final StickerController controller = new StickerController(stickerView, bitmap);
        setActiveSticker(stickerView);
        // The callbacks match those in addSticker.
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerContainer.removeView(controller.stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                imageSaved = false;
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                stickerContainer.removeView(controller.stickerView);
                stickerContainer.addView(stickerView, params);
            }
        });
    }

    @Override
    public void onSaveClick() {
        saveImage();
    }

    /**
     * Blurs a downscaled fresh copy of the original using the blurProgress field; amount only
     * decides whether the result is shown, and zero leaves the background unchanged. Nothing
     * happens before an image has loaded.
     */
    public void applyBlurAmount(int amount) {
        Bitmap source = BitmapUtils.downscale(getOriginalCopy(), 2);
        if (source != null) {
            Bitmap bluredBitmap = BlurUtils.blur(source, blurProgress, true);
            if (bluredBitmap != null) {
                if (!bluredBitmap.isRecycled() && amount != 0) {
                    blurImage.setImageBitmap(bluredBitmap);
                }
            }
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Shows the exit dialog with the current saved state. Its positive action leaves without
     * saving; its negative action leaves if the image is already saved and otherwise saves, which
     * opens the preview instead of finishing.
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
                if(imageSaved){
                    finish();
                }else {
                    saveImage();
                }
            }
        };
        exitDialog.setSaved(imageSaved);
        exitDialog.setExitCallback(callback);
        exitDialog.show();
    }

    /**
     * Loads the screen size before anything reads AppUtils.screenWidth or screenHeight, sets up
     * the toolbar, then computes panelHeight, which initViews needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.loadScreenSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        ToolbarView toolbarView = findViewById(R.id.mMainToolbar);
        toolbarView.setOnSaveClickListener(this);
        toolbarView.setOnBackClickListener(this);
        toolbarView.setTitle(getString(R.string.edit_activity_name));
        toolbarView.setSaveText(getString(R.string.strSave));
        toolbarView.setTextBack(getString(R.string.icon_back_md));
        toolbarView.setupView();

        // Height left for the bottom panels below the square preview
        panelHeight = AppUtils.screenHeight - (dpToPx(50) + dpToPx(60) + AppUtils.screenWidth);
        // Example: screenHeight 1920 and screenWidth 1080, with dpToPx(50) and dpToPx(60) at 150
        // and 180 px, leave panelHeight 1920 - (330 + 1080) = 510.
        initViews();
    }

    /**
     * The home button opens the same exit dialog as back, and the item is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only updates the label while dragging, for example Blur: 30% at 30; the blur itself waits
     * for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seek_bar, int pos, boolean isFromUser) {
        blurLabel.setText("Blur: "+pos+"%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek_bar) {

    }

    /**
     * Stores the final progress, clears any tint, and shows the unblurred copy at 0 or a blur of
     * that amount otherwise; ignored before an image has loaded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek_bar) {
        blurProgress = seek_bar.getProgress();
        if (originalBitmap != null) {
            blurImage.setColorFilter(Color.TRANSPARENT);
            imageSaved = false;
            if (blurProgress <= 0) {
                showUnblurredPreview();
            } else {
                applyBlurAmount(blurProgress);
            }
        }
    }

    protected Bitmap getOriginalCopy() {
        if (originalBitmap == null) {
            return null;
        }
        // Returns a mutable copy so callers can work on the result without changing originalBitmap.
        // Returns null until an image has been loaded.
        return originalBitmap.copy(originalBitmap.getConfig(), true);
    }

    /**
     * Shows a downscaled copy of the original with no blur; does nothing before an image has
     * loaded.
     */
    public void showUnblurredPreview() {
        Bitmap source = BitmapUtils.downscale(getOriginalCopy(), 2);
        if (source != null) {
            blurImage.setImageBitmap(source);
        }
    }

    /**
     * Main tab positions map to these constants by ordinal; the int arguments are not stored.
     */
    public static enum ToolTab {
        BLUR(0),
        PATTERN(1),
        COLOR(2),
        STICKER(3),
        TEXT(4),
        TOOLS(5);

        private ToolTab(int i) {
        }
    }

    /**
     * Tool tab positions map to these constants by ordinal, in buildToolTabs order.
     */
    public static enum ImageAction {
        FILL(0),
        INSIDE(1),
        LEFT(2),
        RIGHT(3),
        HORIZONTAL(4),
        VERTICAL(5);

        private ImageAction(int i) {
        }
    }

    /**
     * Label and icon pair for a tab; the builder methods run on a throwaway instance and return a
     * new list on each call.
     */
    private class TabItem {

        String label = "";
        int iconRes = -1;

        TabItem() {}

        TabItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Order must match ToolTab, since tab positions are read back as ToolTab ordinals.
         */
        ArrayList<TabItem> buildMainTabs() {
            ArrayList<TabItem> tabItems = new ArrayList<>();
            tabItems.add(new TabItem("BLUR", R.drawable.ic_invert_colors));
            tabItems.add(new TabItem("PATTERN", R.drawable.ic_texture));
            tabItems.add(new TabItem("COLOR", R.drawable.ic_palette));
            tabItems.add(new TabItem("STICKER", R.drawable.ic_insert_emoticon));
            tabItems.add(new TabItem("TEXT", R.drawable.ic_format_color));
            tabItems.add(new TabItem("TOOLS", R.drawable.ic_tune));
            return tabItems;
        }

        /**
         * Only the icons appear in the tool bar; these labels are not shown there.
         */
        ArrayList<TabItem> buildToolTabs() {
            ArrayList<TabItem> tabItems = new ArrayList<>();
            tabItems.add(new TabItem("Fill", R.mipmap.ic_fullscreen_white));
            tabItems.add(new TabItem("Inside", R.mipmap.ic_fullscreen_exit_white));
            tabItems.add(new TabItem("Left", R.mipmap.ic_rotate_left_white));
            tabItems.add(new TabItem("Right", R.mipmap.ic_rotate_right_white));
            tabItems.add(new TabItem("Horizontal", R.mipmap.ic_flip_h_white));
            tabItems.add(new TabItem("Vertical", R.mipmap.ic_flip_v_white));
            return tabItems;
        }
    }
}
