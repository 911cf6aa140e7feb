/*
 * Edits one photo on a square canvas. The image named by the caller is decoded and shown in a
 * cropper over a blurred copy of itself, and it can be scaled, rotated or flipped, given a styled
 * caption label and decorated with stickers. A bottom tab bar switches between four panels, and
 * showMenuPanel hides every panel before it shows one, so only one is open at a time. Many
 * listeners share the fields for text colour, alpha, padding, gravity mode and the active sticker,
 * so the init methods must run in the order initViews sets. Saving draws the whole canvas layout
 * into a PNG and then opens a preview of that file.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import lib.emoji.keyboard.view.EmojiKeyboard;

import com.JalnoLia.PhotoSnapPic.Collage.adapter.StickerAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitCallback;
import com.JalnoLia.PhotoSnapPic.Collage.dialog.ExitDialog;
import com.JalnoLia.PhotoSnapPic.Collage.utils.BitmapUtils;
import com.JalnoLia.PhotoSnapPic.Collage.utils.StickerLibrary;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.CropperView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.ItemClickHelper;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.TextViewLabel;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.LineColorPicker;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.color.OnColorChangedListener;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper.CropperImageView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.adapter.StickerGridAdapter;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.model.StickerGroup;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerController;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoSnapPic.Collage.ui.ToolbarView;
import com.devlibs.emoticon.Helper.EmojiconEditText;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.moviemaker.libs.blur.BlurUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one sticker is in edit mode at a time. Every tool action, gesture on the photo and save
 * first calls setInEdit(false) on activeSticker, and setActiveSticker or onEdit then hands the
 * edit state to the new sticker.
 */
public class SnapPicActivity extends BaseActivity implements
        View.OnClickListener, ToolbarView.OnBackClickListener, ToolbarView.OnSaveClickListener {

    private String TAG = SnapPicActivity.class.getSimpleName();
    /**
     * Radius passed to BlurUtils.blur for the background, which is applied to a copy of the blur
     * source that has first been downscaled by 10.
     */
    private int blurRadius = 50;
    private String savedImagePath;

    /**
     * currentBitmap is the image shown in the cropper and is replaced by each rotate or flip;
     * originalBitmap is the blur source, made once after loading and only read through
     * getOriginalCopy.
     */
    private Bitmap currentBitmap;
    private Bitmap originalBitmap;

    private RelativeLayout canvasLayout;
    private AppBarLayout appBarTools;
    private LinearLayout viewColorPick;
    private AppBarLayout appBarGravity;
    private LinearLayout appBarSticker;
    private LinearLayout viewSticker;
    private RelativeLayout rlMainSticker;
    private StickerView activeSticker;
    private RelativeLayout viewText;
    /**
     * Palette from a resource array. The gravity colour row starts on index 1, while the text
     * colour row and the label text colour use index 0, so the array needs at least two entries.
     */
    private int[] textColors;
    private TextViewLabel labelText;
    private EmojiconEditText edtMain;

    private ImageView blurImageView;

    private LinearLayout rlMarginTextView;

    private CropperView cropperView;
    /**
     * Height in pixels left for the tool panels. onCreate computes it before initViews, and panels
     * and tab rows use a half or a third of it.
     */
    private int panelSize = 0;
    /**
     * Set once a save finishes and cleared by every later edit. The exit dialog reads it, so a
     * save request with no edit since the last save just closes the activity.
     */
    private boolean isSaved = false;

    /**
     * Read by the padding slider to decide which side gets the padding. initViews sets it before
     * that listener first runs, because a null value would fail in its switch.
     */
    private GravityMode gravityMode;
    private int textColor = Color.WHITE;
    /**
     * Percentage from 0 to 100, the alpha slider's range, divided by 100 before it is passed to
     * applyAlpha; the default 60 gives 0.6.
     */
    private float textAlpha = 60;
    /**
     * Pixel padding from the padding slider. Centred modes put it on both sides, while left and
     * right modes put twice the value on the opposite side only.
     */
    private int textPadding = 0;
    private String textContent = "";

    private ExitDialog exitDialog;

    /**
     * Index into the sticker group list. It starts at 0 to match the grid, which is first filled
     * with group 0.
     */
    private int selectedStickerGroup = 0;
    private Typeface textTypeface;
    EmojiKeyboard emojiKeyboard;

    /**
     * Gravity tab values are turned into a mode with values()[value], so declaration order decides
     * the mapping and must match the order of getGravityIcons; the constructor argument is
     * discarded.
     */
    public enum GravityMode {
        CENTER(0),
        TOP_CENTER(1),
        BOTTOM_CENTER(2),
        CENTER_LEFT(3),
        TOP_RIGHT(4),
        TOP_LEFT(5),
        CENTER_RIGHT(6),
        BOTTOM_LEFT(7),
        BOTTOM_RIGHT(8);

        GravityMode(int value) {
        }
    }

    /**
     * Indexed by the main menu tab value through values()[value], so the order must match
     * buildMainMenuItems: index 0 opens the gravity panel, 1 the text panel, 2 the sticker panel
     * and 3 the tools panel.
     */
    public enum ToolMenuType {
        KHUNG(0),
        CHU(1),
        MATCUOI(2),
        CONGCU(3);

        ToolMenuType(int value) {
        }
    }

    /**
     * Indexed by the scale tab value through values(), so the order must match buildLayoutItems;
     * the constructor argument is not stored.
     */
    public enum ScaleMode {
        FILL(0),
        INSIDE(1),
        LEFT(2),
        RIGHT(3),
        HORIZONTAL(4),
        VERTICAL(5);

        ScaleMode(int value) {
        }
    }

    private void fillImage() {
        cropperView.cropToFill();
    }

    private void fitImageInside() {
        cropperView.fitInside();
    }

    /**
     * Each rotate or flip replaces currentBitmap with the transformed result and hands it back to
     * the cropper, so transforms stack: two rotateRight calls give a 180 degree turn. Nothing
     * happens before the image has loaded.
     */
    private void rotateLeft() {
        if (currentBitmap != null) {
            currentBitmap = BitmapUtils.rotate(currentBitmap, -90);
            cropperView.setImageBitmap(currentBitmap);
        }
    }

    private void rotateRight() {
        if (currentBitmap != null) {
            currentBitmap = BitmapUtils.rotate(currentBitmap, 90);
            cropperView.setImageBitmap(currentBitmap);
        }
    }

    private void flipHorizontal() {
        if (currentBitmap != null) {
            currentBitmap = BitmapUtils.flipHorizontal(currentBitmap);
            cropperView.setImageBitmap(currentBitmap);
        }
    }

    private void flipVertical() {
        if (currentBitmap != null) {
            currentBitmap = BitmapUtils.flipVertical(currentBitmap);
            cropperView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Closes the gravity, sticker and text panels and leaves the tools panel as it is. The text
     * part also dismisses the emoji keyboard, so emojiKeyboard must exist before this runs.
     */
    private void hideAllPanels() {
        hideGravityPanel();
        hideStickerPanel();
        hideTextPanel();
    }

    private void hideGravityPanel() {
        appBarGravity.setVisibility(View.GONE);
        viewColorPick.setVisibility(View.GONE);
    }

    private void hideStickerPanel() {
        appBarSticker.setVisibility(View.GONE);
        viewSticker.setVisibility(View.GONE);
    }

    private void hideTextPanel() {
        viewText.setVisibility(View.GONE);
        emojiKeyboard.dismiss();
    }

    /**
     * Builds the gravity panel. It adds one tab per gravity icon, each icon a third of panelSize
     * square (170 px when panelSize is 510), plus sliders for label alpha, corner radius and side
     * padding and a colour row for the label background. Calling setProgress on a slider runs its
     * listener at once, so labelText, gravityMode and textColors must already be set.
     */
    private void initGravityPanel() {
        appBarGravity = findViewById(R.id.appBarGravity);
        TabLayout mTab = findViewById(R.id.tabsGravity);
        mTab.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));
        // Tabs are added in icon order, and applyGravity later reads the tab value as a
        // GravityMode index, so this order is the mapping.
        for (int res : new TabItem().getGravityIcons()) {
            TabLayout.Tab tabView = mTab.newTab();
            RelativeLayout tabRelative = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            tabRelative.addView(imageView);
            tabView.setCustomView(tabRelative);
            imageView.setImageResource(res);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(panelSize / 3, panelSize / 3);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(lp);
            mTab.addTab(tabView);
        }
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The value from the tab becomes an index into GravityMode.values(), so it must
                // stay below nine.
                int value = tab.getPosition();
                applyGravity(value);
            }
        });
        mTab.getTabAt(1).select();
        SeekBar seekbarAlpha = findViewById(R.id.seekbarAlpha);
        seekbarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so the colour picker below can reuse the current alpha. For example,
                // progress 40 turns the label colour into applyAlpha(textColor, 0.4f).
                textAlpha = progress;
                labelText.setLabelColor(BitmapUtils.applyAlpha(textColor, textAlpha / 100f));
                isSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekbarAlpha.setProgress((int) textAlpha);
        SeekBar seekbarCorner = findViewById(R.id.seekbarCorner);
        seekbarCorner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelText.setCornerRadius(progress);
                isSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbarCorner.setProgress(10);
        SeekBar seekbarPadding = findViewById(R.id.seekbarRatio);
        seekbarPadding.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: textPadding 30 pads only the right side by 60 px in a left mode and
                // only the left side by 60 px in a right mode, and pads 30 px on each side in a
                // centred mode, so the total inset stays the same.
                textPadding = progress;
                isSaved = false;
                switch (gravityMode) {
                    case CENTER:
                    case TOP_CENTER:
                    case BOTTOM_CENTER:
                        rlMarginTextView.setPadding(textPadding, 0, textPadding, 0);
                        labelText.setGravity(Gravity.CENTER);
                        break;
                    case CENTER_LEFT:
                    case TOP_LEFT:
                    case BOTTOM_LEFT:
                        rlMarginTextView.setPadding(0, 0, textPadding * 2, 0);
                        labelText.setGravity(Gravity.START);
                        break;
                    case TOP_RIGHT:
                    case CENTER_RIGHT:
                    case BOTTOM_RIGHT:
                        rlMarginTextView.setPadding(textPadding * 2, 0, 0, 0);
                        labelText.setGravity(Gravity.END);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress is set while it is still 0, and the maximum then becomes a third of the screen
        // width, 360 px on a 1080 px wide screen.
        seekbarPadding.setProgress(textPadding);
        seekbarPadding.setMax(AppUtils.screenWidth / 3);

        viewColorPick = findViewById(R.id.viewColorPick);
        LineColorPicker lineColorPicker = findViewById(R.id.lineColorPick);
        lineColorPicker.setColors(textColors);
        lineColorPicker.setSelectedColor(textColors[1]);
        lineColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Stores the colour so later alpha changes keep it, and applies it at once with
                // the current alpha.
                textColor = color;
                labelText.setLabelColor(BitmapUtils.applyAlpha(color, textAlpha / 100f));
                isSaved = false;
            }
        });
    }

    /**
     * Hides the label until text is typed. If the intent carries a path in EXTRA_PATH, it decodes
     * the file under a loading dialog. The decode, a downscale by 2 and the blur source are made
     * in doInBackground; the cropper and blurred background are set only in onPostExecute, which also hides
     * the dialog. A path that fails to decode leaves the canvas empty but still hides the dialog.
     */
    private void initStatusAndImage() {
        textContent = getString(R.string.app_name);
        labelText = findViewById(R.id.tvStatus);
        labelText.setText("");
        labelText.setVisibility(View.GONE);
        labelText.setOnClickListener(this);

        if (getIntent() == null) return;
        final String path = getIntent().getStringExtra(AppConstants.EXTRA_PATH);
        if (path != null) {
            showProgress(getString(R.string.strTitleTextDialog));
            runTask(new TaskCallback() {
                @Override
                public void doInBackground(boolean cancelled) {
                    currentBitmap = BitmapUtils.decodeFile(path, null);
                    if (currentBitmap != null) {
                        currentBitmap = BitmapUtils.downscale(currentBitmap, 2);
                        originalBitmap = BitmapUtils.copy(currentBitmap);
                    }
                }

                @Override
                public void onPostExecute() {
                    if (currentBitmap != null) {
                        cropperView.setImageBitmap(currentBitmap);
                        // Works on a copy from getOriginalCopy, so downscaling and blurring never
                        // alter originalBitmap itself.
                        Bitmap smallBitmap =
                                BitmapUtils.downscale(getOriginalCopy(), 10);
                        blurImageView.setImageBitmap(
                                BlurUtils.blur(smallBitmap, blurRadius, true));
                    }
                    hideProgress();
                }
            });

        }
    }

    /**
     * Fills the sticker panel with a horizontal list of group icons and a five-column grid of the
     * selected group's stickers. Tapping a group swaps the grid contents and remembers its index;
     * tapping a grid cell adds that sticker from the remembered group and closes the panel. At
     * least one group is needed, since the grid starts with group 0.
     */
    private void initStickerPanel() {
        rlMainSticker = findViewById(R.id.rlMainSticker);
        viewSticker = findViewById(R.id.viewSticker);
        final List<StickerGroup> stickerGroups = StickerLibrary.getStickerGroups();
        int[] icons = new int[stickerGroups.size()];
        for (int i = 0; i < stickerGroups.size(); i++) {
            icons[i] = stickerGroups.get(i).getIcon();
        }

        appBarSticker = findViewById(R.id.appBarSticker);
        RecyclerView listStickerGroup = findViewById(R.id.recycler_sticker);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final StickerAdapter adapter = new StickerAdapter(this, icons, panelSize / 2);
        listStickerGroup.setLayoutManager(mLayoutManager);
        listStickerGroup.setItemAnimator(new DefaultItemAnimator());
        listStickerGroup.setAdapter(adapter);

        final GridView gridSticker = findViewById(R.id.gridSticker);
        // Five columns with six 1 dp gaps. At 3 px per dp on a 1080 px screen this is (1080 - 18)
        // / 5 = 212 px per cell, after integer division.
        int itemSize = (AppUtils.screenWidth - dpToPx(1f) * 6) / 5;
        gridSticker.setNumColumns(5);
        gridSticker.setColumnWidth(itemSize);
        final StickerGridAdapter gridAdapter = new StickerGridAdapter(this, stickerGroups.get(0).getItems(), itemSize);
        gridSticker.setAdapter(gridAdapter);
        gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the sticker index inside the group now shown, so the group
                // is looked up by selectedStickerGroup and not taken from the clicked view.
                StickerGroup group = stickerGroups.get(selectedStickerGroup);
                addSticker(group.getName(), position);
                hideStickerPanel();
            }
        });

        ItemClickHelper.attachTo(listStickerGroup).setOnItemClickListener(new ItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                selectedStickerGroup = position;
                gridAdapter.setItems(stickerGroups.get(selectedStickerGroup).getItems());
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the text panel: the edit box with its emoji keyboard, a row of fonts, a text colour
     * row and a size slider. The TextWatcher mirrors every edit into labelText and shows the label
     * only while the text is non-empty. The panel height is two thirds of the screen width.
     */
    private void initTextPanel() {
        labelText.setCornerRadius(10);
        labelText.setLabelColor(BitmapUtils.applyAlpha(textColor, textAlpha / 100f));
        viewText = findViewById(R.id.viewText);
        viewText.getLayoutParams().height = AppUtils.screenWidth * 2 / 3;
        edtMain = findViewById(R.id.edtMain);
        // The same Typeface goes to the edit box and the label, so the caption looks like what is
        // typed.
        textTypeface = Typeface.createFromAsset(getAssets(), "font/UVN11.TTF");
        edtMain.setTypeface(textTypeface);
        edtMain.setText("");
        final ImageView emoji_btn = findViewById(R.id.emoji_btn);
        emojiKeyboard = new EmojiKeyboard(this, viewText, edtMain, emoji_btn);
        emojiKeyboard.setUp();
        emojiKeyboard.setKeyboardStateListener(new EmojiKeyboard.KeyboardStateListener() {
            @Override
            public void onKeyboardClose() {
                Log.e("Keyboard", "close");
            }

            @Override
            public void onKeyboardOpen() {
                Log.e("Keyboard", "open");
            }
        });
        labelText.setTextColor(textColors[0]);
        labelText.setTypeface(textTypeface);
        // Copies the edit box's pixel size, so both views start at the same text size.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, edtMain.getTextSize());
        edtMain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText in applyTextColor and onActivityResult also passes through here, so
                // coloured spans and returned text reach the label too.
                labelText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                labelText.setText(s);
                isSaved = false;
            }
        });
        edtMain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        final LinearLayout llListFont = findViewById(R.id.llListFont);
        llListFont.getLayoutParams().height = panelSize / 3;
        String[] fontPaths = getResources().getStringArray(R.array.fonts_items);
        // Each font item shows a sample text in its own typeface. Clicking it applies the typeface
        // to the edit box and the label and keeps it in textTypeface.
        for (int i = 0; i < fontPaths.length; i++) {
            View view = View.inflate(this, R.layout.row_typeface, null);
            final Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + fontPaths[i]);
            TextView txtName = view.findViewById(R.id.txt_name);
            txtName.setTypeface(tf);
            txtName.getLayoutParams().height = panelSize / 3;
            txtName.getLayoutParams().width = panelSize / 3;
            txtName.setText(getResources().getString(R.string.strFont));
            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtMain.setTypeface(tf);
                    labelText.setTypeface(tf);
                    textTypeface = tf;
                    isSaved = false;
                }
            });
            llListFont.addView(view);
        }
        final LineColorPicker lineColorPickText = findViewById(R.id.lineColorPickText);
        lineColorPickText.getLayoutParams().height = panelSize / 3;
        lineColorPickText.setColors(textColors);
        lineColorPickText.setSelectedColor(textColors[0]);
        lineColorPickText.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextColor(color);
            }
        });
        SeekBar sliderTextSize = findViewById(R.id.sliderAlphaText);
        sliderTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is used directly as a pixel size for both views at once, so their
                // sizes never drift apart.
                edtMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                isSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the slider at the edit box's current pixel size; this also runs the listener
        // once.
        sliderTextSize.setProgress((int) edtMain.getTextSize());

        // The font row and the colour row share one space, so showing one hides the other.
        findViewById(R.id.imgSetFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llListFont.setVisibility(View.VISIBLE);
                lineColorPickText.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.imgSetColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineColorPickText.setVisibility(View.VISIBLE);
                llListFont.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.imgSetFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanel();
            }
        });
    }

    /**
     * Builds the bottom main menu from buildMainMenuItems and routes each tab to showMenuPanel,
     * then builds the scale tabs and the three panels. The panels are built here, after
     * initStatusAndImage, because the gravity and text panels style labelText.
     */
    private void initToolsMenu() {
        TabLayout mTab = findViewById(R.id.tabsToolsMenu);
        mTab.setTabTextColors(ContextCompat.getColor(this, R.color.textColor),
                ContextCompat.getColor(this, R.color.textColor));
        ArrayList<TabItem> tabItems = new TabItem().buildMainMenuItems();
        for (TabItem item : tabItems) {
            TabLayout.Tab tabView = mTab.newTab();
            tabView.setText(item.getLabel());
            tabView.setIcon(item.getIconRes());
            mTab.addTab(tabView);
        }
        mTab.getTabAt(tabItems.size() - 1).select();
        // Main menu tabs take half of panelSize, for example 255 px when panelSize is 510.
        mTab.getLayoutParams().height = panelSize / 2;
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Both callbacks with a body route the tab value to showMenuPanel, so the value
                // must be a valid ToolMenuType index.
                int value = tab.getPosition();
                showMenuPanel(value);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int value = tab.getPosition();
                showMenuPanel(value);
            }
        });
        initScaleTabs();

        initGravityPanel();
        initStickerPanel();
        initTextPanel();
    }

    /**
     * Builds the scale and transform tabs from buildLayoutItems, using only each item's icon; the
     * tab value goes to applyScale as a ScaleMode index.
     */
    private void initScaleTabs() {
        TabLayout mTab = findViewById(R.id.tabsTools);
        mTab.setTabTextColors(ContextCompat.getColor(this, R.color.textColorMain),
                ContextCompat.getColor(this, R.color.textColorMain));
        ArrayList<TabItem> tabItems = new TabItem().buildLayoutItems();
        for (TabItem item : tabItems) {
            TabLayout.Tab tabView = mTab.newTab();
            tabView.setIcon(item.getIconRes());
            mTab.addTab(tabView);
        }
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int value = tab.getPosition();
                applyScale(value);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int value = tab.getPosition();
                applyScale(value);
            }
        });
    }

    /**
     * Order matters here. gravityMode, textColor and textColors are set before any panel is built,
     * because slider and colour listeners read them as soon as they are attached.
     * initStatusAndImage runs before initToolsMenu so that labelText exists when the panels style
     * it.
     */
    private void initViews() {
        gravityMode = GravityMode.TOP_CENTER;
        textColor = ContextCompat.getColor(this, R.color.black);
        textColors = getResources().getIntArray(R.array.color_items);
        rlMarginTextView = findViewById(R.id.rlMarginTextView);
        canvasLayout = findViewById(R.id.rlPlayerVideo);
        // The canvas is a square as wide as the screen, which is why panelSize subtracts
        // screenWidth from the height.
        canvasLayout.getLayoutParams().height = AppUtils.screenWidth;
        ((RelativeLayout) findViewById(R.id.viewMenuBot)).getLayoutParams().height = panelSize / 2;
        appBarTools = findViewById(R.id.appBarTools);
        blurImageView = findViewById(R.id.image_blur);
        cropperView = findViewById(R.id.image_crop);
        // When a gesture on the photo completes, the active sticker leaves edit mode and every
        // panel closes.
        cropperView.getImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureStarted() {
            }

            @Override
            public void onGestureCompleted() {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                hideAllPanels();
                isSaved = false;
            }
        });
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
        setupAds();
        initStatusAndImage();
        initToolsMenu();
    }

    /**
     * Closes all panels and shows the exit dialog. Exiting always finishes the activity. Asking to
     * save finishes it only if the image is already saved; otherwise it starts saveImage, which
     * ends on the preview screen without closing this one.
     */
    @Override
    public void onBackPressed() {
        hideAllPanels();
        ExitCallback exitCallback = new ExitCallback() {
            @Override
            public void onPositive() {
                finish();
            }

            @Override
            public void onNegative() {
                if (isSaved) {
                    finish();
                } else {
                    saveImage();
                }
            }
        };

        exitDialog.setSaved(isSaved);
        exitDialog.setExitCallback(exitCallback);
        exitDialog.show();
    }

    /**
     * The file name ends in the current time in milliseconds, so every save makes a new file. The
     * active sticker leaves edit mode before the canvas is drawn into the bitmap. When drawing and
     * writing finish, isSaved is set, the path goes to scanFile, and after the interstitial the
     * preview activity starts with the path in EXTRA_PATH. A file that cannot be written is
     * reported instead.
     */
    private void saveImage() {
        savedImagePath = Environment.getExternalStorageDirectory() +
                AppConstants.FOLDER +
                "/" + AppConstants.FILE_PREFIX +
                System.currentTimeMillis() + ".png";
        showProgress(getString(R.string.str_save_image));
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        // Render the whole canvas (photo, label and stickers) into one bitmap on the main thread
        final Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvasLayout.draw(canvas);
        runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean cancelled) {
                if (!BitmapUtils.saveBitmap(savedImagePath, bitmap)) {
                    savedImagePath = "";
                }
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                if (savedImagePath.isEmpty()) {
                    showToast(getString(R.string.strSaveFail));
                    return;
                }
                isSaved = true;
                scanFile(savedImagePath);
                showInterstitial(new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SnapPicActivity.this, PreviewActivity.class);
                        intent.putExtra(AppConstants.EXTRA_PATH, savedImagePath);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Both gravity parts are brought to the front of their parents, so they are drawn over their
     * sibling views.
     */
    private void showGravityPanel() {
        appBarGravity.setVisibility(View.VISIBLE);
        viewColorPick.setVisibility(View.VISIBLE);
        appBarGravity.bringToFront();
        viewColorPick.bringToFront();
    }

    private void showStickerPanel() {
        appBarSticker.setVisibility(View.VISIBLE);
        viewSticker.setVisibility(View.VISIBLE);
        appBarSticker.bringToFront();
    }

    /**
     * The panel shows at once, but focus, moving the cursor to the end and opening the soft
     * keyboard wait 100 ms. That way they run after the newly visible edit box has been laid out.
     */
    private void showTextPanel() {
        viewText.setVisibility(View.VISIBLE);
        viewText.bringToFront();
        final InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        edtMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtMain.requestFocus();
                edtMain.setSelection(edtMain.getText().length());
                inputManager.showSoftInput(edtMain, 0);
            }
        }, 100);
    }

    private void showToolsPanel() {
        appBarTools.setVisibility(View.VISIBLE);
        appBarTools.bringToFront();
    }

    /**
     * Clears sticker edit mode and hides all panels before opening the one picked. A value outside
     * 0 to 3 throws from values() before the default branch is reached.
     */
    private void showMenuPanel(int value) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        hideAllPanels();
        switch (ToolMenuType.values()[value]) {
            case KHUNG:
                showGravityPanel();
                break;
            case CHU:
                showTextPanel();
                break;
            case MATCUOI:
                showStickerPanel();
                break;
            case CONGCU:
                showToolsPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Sets both where the label sits inside rlMarginTextView and how its text is aligned. Left
     * modes put doubled padding on the right and right modes put it on the left, as the padding
     * slider does, so switching modes keeps the inset chosen there. The centred modes leave the
     * padding as it is.
     */
    private void applyGravity(int value) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        gravityMode = GravityMode.values()[value];
        isSaved = false;
        switch (gravityMode) {
            case CENTER:
                rlMarginTextView.setGravity(Gravity.CENTER);
                labelText.setGravity(Gravity.CENTER);
                break;
            case TOP_CENTER:
                rlMarginTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                labelText.setGravity(Gravity.CENTER);
                break;
            case BOTTOM_CENTER:
                rlMarginTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                labelText.setGravity(Gravity.CENTER);
                break;
            case CENTER_LEFT:
                rlMarginTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                labelText.setGravity(Gravity.START);
                rlMarginTextView.setPadding(0, 0, textPadding * 2, 0);
                break;
            case TOP_LEFT:
                rlMarginTextView.setGravity(Gravity.START | Gravity.TOP);
                labelText.setGravity(Gravity.START);
                rlMarginTextView.setPadding(0, 0, textPadding * 2, 0);
                break;
            case BOTTOM_LEFT:
                rlMarginTextView.setGravity(Gravity.START | Gravity.BOTTOM);
                labelText.setGravity(Gravity.START);
                rlMarginTextView.setPadding(0, 0, textPadding * 2, 0);
                break;
            case CENTER_RIGHT:
                rlMarginTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                labelText.setGravity(Gravity.END);
                rlMarginTextView.setPadding(textPadding * 2, 0, 0, 0);
                break;
            case TOP_RIGHT:
                rlMarginTextView.setGravity(Gravity.END | Gravity.TOP);
                labelText.setGravity(Gravity.END);
                rlMarginTextView.setPadding(textPadding * 2, 0, 0, 0);
                break;
            case BOTTOM_RIGHT:
                rlMarginTextView.setGravity(Gravity.END | Gravity.BOTTOM);
                labelText.setGravity(Gravity.END);
                rlMarginTextView.setPadding(textPadding * 2, 0, 0, 0);
                break;
        }
    }

    /**
     * FILL and INSIDE only change how the cropper fits the image; the other four replace
     * currentBitmap through the rotate and flip helpers.
     */
    private void applyScale(int value) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        isSaved = false;
        switch (ScaleMode.values()[value]) {
            case FILL:
                fillImage();
                break;
            case INSIDE:
                fitImageInside();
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
            default:
                break;
        }
    }

    /**
     * Example: with "Hello" and the range 1 to 3 selected, only "el" gets a ForegroundColorSpan,
     * and the rebuilt text goes through setText, so the TextWatcher copies it to the label. With
     * no selection, the whole edit box, its hint and the label take the colour.
     */
    private void applyTextColor(int color) {
        int selectionStart = edtMain.getSelectionStart();
        int selectionEnd = edtMain.getSelectionEnd();
        isSaved = false;
        // Colour only the selected part when there is a selection, otherwise the whole text
        if (edtMain.getText().toString().substring(selectionStart, selectionEnd).length() > 0) {
            Spannable spannable = new SpannableString(edtMain.getText());
            spannable.setSpan(new ForegroundColorSpan(color), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            edtMain.setText(spannable);
        } else {
            edtMain.setTextColor(color);
            edtMain.setHintTextColor(color);
            labelText.setTextColor(color);
        }
    }

    /**
     * Takes a non-null sticker. The previous sticker, if any, leaves edit mode first, so at most
     * one is in edit at a time.
     */
    private void setActiveSticker(StickerView activeSticker) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = activeSticker;
        this.activeSticker.setInEdit(true);
        isSaved = false;
    }

    /**
     * Loads sticker number position + 1 of the group with the given prefix, so grid position 0
     * loads the asset named by the prefix followed by "1". The asset is copied to a temporary
     * file, decoded, resized to at most the screen width (1080 px on a 1080 px screen) and added
     * full size over the photo as the new active sticker. Every copy reuses the same temporary
     * file, so each bitmap is loaded before the next sticker is copied.
     */
    public void addSticker(String sticker, int position) {
        final StickerView stickerView = new StickerView(this);
        Bitmap bitmap = BitmapUtils.loadBitmap(copyAssetToTemp(sticker + (position + 1)));
        bitmap = BitmapUtils.resizeToMax(bitmap, AppUtils.screenWidth);
        stickerView.setBitmap(bitmap);
        final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlMainSticker.addView(stickerView, layoutParam);
        final StickerController controller = new StickerController(stickerView, bitmap);
        setActiveSticker(stickerView);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                rlMainSticker.removeView(controller.stickerView);
            }

            // Moves the edit state from the current sticker to the touched one. It reads
            // activeSticker, which setActiveSticker has already set when this sticker was added.
            @Override
            public void onEdit(StickerView view) {
                isSaved = false;
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            // Removing and re-adding the view makes it the last child of rlMainSticker, which is
            // drawn last, so the sticker ends up above the others.
            @Override
            public void onTop(StickerView view) {
                rlMainSticker.removeView(controller.stickerView);
                rlMainSticker.addView(view, layoutParam);
            }
        });
    }

    /**
     * Returns a mutable copy, or null before loading, so callers can downscale or blur it while
     * originalBitmap stays unchanged.
     */
    protected Bitmap getOriginalCopy() {
        if (originalBitmap == null) {
            return null;
        } else {
            return originalBitmap.copy(originalBitmap.getConfig(), true);
        }
    }

    // Copies a sticker from the assets to a temporary file and returns its path
    private String copyAssetToTemp(String name) {
        String pathTemp = "";
        try {
            InputStream my_input;
            OutputStream my_output;

            // Sticker files come from the "ecoticon/" asset folder and are written in 1024-byte
            // chunks to one file in the app's data directory, which each call overwrites.
            my_input = getAssets().open("ecoticon/" + name);
            byte[] buffer = new byte[1024];
            pathTemp = getApplicationInfo().dataDir + "/temp.png";
            my_output = new FileOutputStream(pathTemp);
            int length = 0;
            while ((length = my_input.read(buffer)) != -1) {
                my_output.write(buffer, 0, length);
            }
            my_input.close();
            my_output.flush();
            my_output.close();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return pathTemp;
    }

    /**
     * Toolbar back goes through the same path as the system back key, so the exit dialog appears
     * in both cases.
     */
    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Toolbar save starts a save directly, without the exit dialog.
     */
    @Override
    public void onSaveClick() {
        saveImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size is loaded first because panelSize and most layout sizes below read
        // AppUtils.screenWidth and screenHeight.
        AppUtils.loadScreenSize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_pic);
        ToolbarView mToolbarView = findViewById(R.id.mMainToolbar);
        mToolbarView.setOnSaveClickListener(this);
        mToolbarView.setOnBackClickListener(this);
        mToolbarView.setTitle(getString(R.string.snappic_activity));
        mToolbarView.setSaveText(getString(R.string.strSave));
        mToolbarView.setTextBack(getString(R.string.icon_back_md));
        mToolbarView.setupView();
        // Height left below the toolbar, the square canvas and the bottom bar
        panelSize = AppUtils.screenHeight - (dpToPx(50) + dpToPx(60) + AppUtils.screenWidth);
        initViews();
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; the edit box calls this
     * when it loses focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with this request code is used. The returned text replaces the
        // caption in both the label and the edit box.
        if ((resultCode == RESULT_OK) && (requestCode == 345)) {
            String content = data.getStringExtra(AppConstants.EXTRA_PATH);
            Log.e(TAG, "content = " + content);
            textContent = content;
            labelText.setText(textContent);
            edtMain.setText(textContent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tapping the caption on the canvas reopens the text panel for editing and closes the gravity
     * and sticker panels; the tools panel is left as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStatus:
                showTextPanel();
                hideGravityPanel();
                hideStickerPanel();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button routes to onBackPressed, so it also shows the exit dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a label and an icon for one tab. Instances made with the no-argument constructor are
     * used only to call the builder methods.
     */
    private class TabItem {
        int iconRes = -1;
        String label = "";

        TabItem() {
        }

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
         * Nine icons in GravityMode order; each icon's tab is turned into the mode at the same
         * index.
         */
        int[] getGravityIcons() {
            return new int[]{
                    R.drawable.gravity1,
                    R.drawable.gravity2,
                    R.drawable.gravity3,
                    R.drawable.gravity4,
                    R.drawable.gravity5,
                    R.drawable.gravity6,
                    R.drawable.gravity7,
                    R.drawable.gravity8,
                    R.drawable.gravity9
            };
        }

        /**
         * Order must match ToolMenuType, since the tab value indexes it.
         */
        ArrayList<TabItem> buildMainMenuItems() {
            ArrayList<TabItem> items = new ArrayList<>();
            items.add(new TabItem("SNAPPIC", R.mipmap.ic_pattern_while));
            items.add(new TabItem("STATUS", R.mipmap.ic_text_white));
            items.add(new TabItem("STICKERS", R.mipmap.ic_emoticon_white));
            items.add(new TabItem("TOOLS", R.mipmap.ic_tune_white));
            return items;
        }

        /**
         * Order must match ScaleMode; initScaleTabs reads only the icons from these items.
         */
        ArrayList<TabItem> buildLayoutItems() {
            ArrayList<TabItem> items = new ArrayList<>();
            items.add(new TabItem("Fill", R.mipmap.ic_fullscreen_white));
            items.add(new TabItem("Inside", R.mipmap.ic_fullscreen_exit_white));
            items.add(new TabItem("Left", R.mipmap.ic_rotate_left_white));
            items.add(new TabItem("Right", R.mipmap.ic_rotate_right_white));
            items.add(new TabItem("Horizontal", R.mipmap.ic_flip_h_white));
            items.add(new TabItem("Vertical", R.mipmap.ic_flip_v_white));
            return items;
        }

    }

}
