/*
 * Exercises the square photo editor, PhotoSquareActivity, under Robolectric on one generated
 * photo. setUp grants storage permissions, installs TestMedia and adds an 80 by 40 photo whose
 * right half it then paints blue. Editors open either through the home screen and the picker
 * (openFromStart) or directly with the path extra (open), and load waits until the cropper shows
 * the decoded photo. Touches go in through the root view, so any view lying over the target can
 * take them as it would from a finger; slide builds on touch, and settle follows each tab tap and
 * touch. The tests then read back bitmaps, colour filters, text sizes, sticker views and the
 * intents that a save starts.
 */
package com.JalnoLia.PhotoSnapPic.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Layout;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JalnoLia.PhotoSnapPic.Collage.photosquare.CropperView;
import com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker.StickerView;
import com.JalnoLia.PhotoSnapPic.Collage.utils.StickerLibrary;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoSquareTest {
    /**
     * Absolute path of the test photo, written again before each test.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        photo = TestMedia.path(TestMedia.addPhoto("Camera", "square", 0xFF0000, 80, 40));
        // The right half blue, so that a blur changes the picture
        BufferedImage image = ImageIO.read(new File(photo));
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(40, 0, 40, 40);
        ImageIO.write(image, "png", new File(photo));
    }

    private static void settle() {
        // Five steps of 50 ms move the main looper's clock by 250 ms and run the posted and
        // delayed work that falls due.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void sleep() {
        // Real sleeping gives background threads time to run, which looper time alone does not. An
        // interrupt is rethrown unchecked, so the callers need no throws clause.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Home screen, SQUARE, the photo in the picker: the editor it opens, photo loaded. */
    private static PhotoSquareActivity openFromStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSquare).performClick();
        // The picker is built from the intent the SQUARE button started, so it receives the mode
        // extra exactly as the home screen set it.
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rvGalleryPhotos);
        // The gallery fills in asynchronously, so this waits up to 100 rounds until position 0 has
        // a bound cell.
        for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(0) == null; i++) {
            settle();
            sleep();
        }
        // Tapping that cell starts the editor, and load builds it from the started intent.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        return load(shadowOf(picker).getNextStartedActivity());
    }

    private PhotoSquareActivity open() {
        return load(new Intent(RuntimeEnvironment.getApplication(), PhotoSquareActivity.class)
                .putExtra(AppConstants.EXTRA_PATH, photo));
    }

    private static PhotoSquareActivity load(Intent intent) {
        // Waits up to 100 rounds of looper time and real sleep until the cropper's image view has
        // a drawable. The assertion fails the test if the photo never loads, and the final settle
        // lets layout catch up with the new image.
        PhotoSquareActivity editor = Robolectric.buildActivity(PhotoSquareActivity.class, intent).setup().get();
        CropperView crop = editor.findViewById(R.id.image_crop);
        for (int i = 0; i < 100 && crop.getImageView().getDrawable() == null; i++) {
            settle();
            sleep();
        }
        assertNotNull(crop.getImageView().getDrawable());
        settle();
        return editor;
    }

    private static void tapTab(Activity activity, int tabsId, int index) {
        ((TabLayout) activity.findViewById(tabsId)).getTabAt(index).view.performClick();
        settle();
    }

    private static Bitmap bitmap(ImageView view) {
        // The cast assumes the view shows a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Touches the slider through the window at percent of its track and lets go there. */
    private static void slide(SeekBar seekBar, int percent) {
        // The track is the width between the paddings. For example, width 300 with 20 px padding
        // on each side gives a 260 px track, and 80 percent lands at 20 + 208 = 228.
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        touch(seekBar, seekBar.getPaddingLeft() + Math.round(track * percent / 100f), seekBar.getHeight() / 2f, 0);
    }

    /** A finger through the window: down at (x, y) of the view, moved dx to the right, lifted there. */
    private static void touch(View view, float x, float y, float dx) {
        int[] at = new int[2];
        // Events go to the root view, so their coordinates are window coordinates: the view's
        // window offset plus x or y.
        view.getLocationInWindow(at);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down, move and up arrive at 0, 10 and 20 ms; move and up sit dx to the right of down, so
        // a dx of 0 gives a tap on one spot.
        for (int i = 0; i < 3; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i],
                    at[0] + x + (i > 0 ? dx : 0), at[1] + y, 0));
        }
        settle();
    }

    @Test
    public void blurZeroShowsPlainPhotoAndEightyBlursIt() {
        PhotoSquareActivity editor = openFromStart();
        // Tab 0 of the tools menu is the blur panel.
        tapTab(editor, R.id.tabsToolsMenu, 0);
        SeekBar seekBar = editor.findViewById(R.id.seekbarBlur);
        TextView label = editor.findViewById(R.id.tvBlur);
        ImageView background = editor.findViewById(R.id.image_blur);

        slide(seekBar, 0);
        assertEquals("Blur: 0%", label.getText().toString());
        Bitmap plain = bitmap(background);
        slide(seekBar, 80);
        assertEquals("Blur: 80%", label.getText().toString());
        Bitmap blurred = bitmap(background);

        // Both come from the photo at a quarter of its size; only the second is blurred
        assertEquals(20, plain.getWidth());
        assertEquals(20, blurred.getWidth());
        // sameAs compares pixels; the blue right half is what lets the blurred copy differ from
        // the plain one.
        assertFalse(blurred.sameAs(plain));
    }

    @Test
    public void patternOfTheChosenGroupAndColourChangeTheBackground() {
        PhotoSquareActivity editor = open();
        ImageView background = editor.findViewById(R.id.image_blur);
        // Tab 1 shows the pattern panel, with its pattern groups as tabs.
        tapTab(editor, R.id.tabsToolsMenu, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.appBarPatternItem).getVisibility());
        TabLayout groups = editor.findViewById(R.id.tabsPattern);
        assertEquals(4, groups.getTabCount());

        tapTab(editor, R.id.tabsPattern, 1); // the heart patterns
        RecyclerView items = editor.findViewById(R.id.recycler_pattern);
        assertEquals(15, items.getAdapter().getItemCount());
        // Position 2 of the heart group must set exactly the heart3 resource, decoded at its own
        // size, as the background.
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap expected = BitmapFactory.decodeStream(editor.getResources().openRawResource(R.drawable.heart3));
        assertTrue(bitmap(background).sameAs(expected));

        tapTab(editor, R.id.tabsToolsMenu, 2);
        View picker = editor.findViewById(R.id.lineColorPick);
        int[] colors = editor.getResources().getIntArray(R.array.color_items);
        // The colour row is split into equal slices, one per colour, so 3.5 slices is the middle
        // of the fourth (index 3). For example, 10 colours on 500 px give x = 175.
        float x = picker.getWidth() * 3.5f / colors.length; // the fourth colour
        // Only an ACTION_UP goes straight to the picker, at y 1 just inside its top.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(new PorterDuffColorFilter(colors[3], PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // 720 x 1280, as in the report
    public void blurColourAndStickerPanelsTakeTheirOwnTouches() {
        PhotoSquareActivity editor = open();
        ImageView background = editor.findViewById(R.id.image_blur);
        Bitmap loaded = bitmap(background);
        tapTab(editor, R.id.tabsToolsMenu, 0);
        SeekBar seekBar = editor.findViewById(R.id.seekbarBlur);
        // Touching at width minus the right padding is the end of the track, which gives 100
        // percent.
        touch(seekBar, seekBar.getWidth() - seekBar.getPaddingRight(), seekBar.getHeight() / 2f, 0);
        assertEquals("Blur: 100%", ((TextView) editor.findViewById(R.id.tvBlur)).getText().toString());
        // assertNotSame checks object identity: the blur must replace the loaded bitmap with a new
        // one.
        assertNotSame(loaded, bitmap(background));

        tapTab(editor, R.id.tabsToolsMenu, 2);
        View picker = editor.findViewById(R.id.lineColorPick);
        int[] colors = editor.getResources().getIntArray(R.array.color_items);
        touch(picker, picker.getWidth() * 3.5f / colors.length, 1, 0); // the fourth colour
        assertEquals(new PorterDuffColorFilter(colors[3], PorterDuff.Mode.SRC_ATOP), background.getColorFilter());

        tapTab(editor, R.id.tabsToolsMenu, 3);
        // Child 1 of the sticker group list is the second group; its first item must then head the
        // grid.
        View group = ((RecyclerView) editor.findViewById(R.id.recycler_sticker)).getChildAt(1);
        touch(group, group.getWidth() / 2f, group.getHeight() / 2f, 0);
        GridView stickers = editor.findViewById(R.id.gridSticker);
        assertEquals(StickerLibrary.getStickerGroups().get(1).getItems()[0], stickers.getAdapter().getItem(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fontAndColourRowsTakeTouchesAtTheLargestTextSize() {
        PhotoSquareActivity editor = open();
        // Tab 4 of the tools menu is the text panel.
        tapTab(editor, R.id.tabsToolsMenu, 4);
        slide((SeekBar) editor.findViewById(R.id.sliderAlphaText), 100);
        EditText text = editor.findViewById(R.id.edtMain);
        // At 100 percent the size is 200 px, twice the percent, as textSticker also checks with 2f
        // * sizePercent.
        assertEquals(200f, text.getTextSize(), 0f);
        text.setText("Big\n".repeat(6) + "Big"); // LEGACY font metrics keep a line 35 px at any size: lines make it tall
        settle();

        // The font list and colour row are opened after the text has grown, so these touches check
        // that the rows still take them.
        touch(editor.findViewById(R.id.imgSetFont), 1, 1, 0);
        // Child 1 is the second font; its name view is touched at its centre.
        TextView font = ((ViewGroup) editor.findViewById(R.id.llListFont)).getChildAt(1).findViewById(R.id.txt_name);
        touch(font, font.getWidth() / 2f, font.getHeight() / 2f, 0);
        assertEquals(font.getTypeface(), text.getTypeface());
        touch(editor.findViewById(R.id.imgSetColor), 1, 1, 0);
        View colours = editor.findViewById(R.id.lineColorPickText);
        int[] colors = editor.getResources().getIntArray(R.array.color_items);
        touch(colours, colours.getWidth() * 3.5f / colors.length, colours.getHeight() / 2f, 0);
        assertEquals(colors[3], text.getCurrentTextColor());
    }

    /** Types the text at the given size (percent of the slider), taps OK, and returns the sticker's bitmap. */
    private static Bitmap textSticker(PhotoSquareActivity editor, String typed, int sizePercent) {
        tapTab(editor, R.id.tabsToolsMenu, 4);
        EditText text = editor.findViewById(R.id.edtMain);
        text.setText(typed);
        slide((SeekBar) editor.findViewById(R.id.sliderAlphaText), sizePercent);
        // The 1 px tolerance allows for rounding between slider progress and text size.
        assertEquals(2f * sizePercent, text.getTextSize(), 1f);
        // imgSetFinish turns the text into a sticker view, which is added as the last child of
        // rlMainSticker.
        touch(editor.findViewById(R.id.imgSetFinish), 1, 1, 0);
        ViewGroup container = editor.findViewById(R.id.rlMainSticker);
        // Reads the sticker view's field named bitmap by reflection.
        Bitmap sticker = ReflectionHelpers.getField(container.getChildAt(container.getChildCount() - 1), "bitmap");
        // LEGACY graphics draws no glyphs: the lines' boxes, at the padding and gravity offset, stand for the ink.
        // A scrolled field would clip its top in the capture.
        Layout layout = text.getLayout();
        // These are the top of the first line and the bottom of the last line in the field's own
        // coordinates, padding included.
        int top = text.getTotalPaddingTop() + layout.getLineTop(0);
        int bottom = text.getTotalPaddingTop() + layout.getLineBottom(layout.getLineCount() - 1);
        assertEquals(0, text.getScrollY());
        // Strict bounds: no line may touch or cross an edge of the captured bitmap.
        assertTrue(top > 0 && bottom < sticker.getHeight());
        for (int i = 0; i < layout.getLineCount(); i++) {
            assertTrue(text.getTotalPaddingLeft() + layout.getLineLeft(i) > 0);
            assertTrue(text.getTotalPaddingLeft() + layout.getLineRight(i) < sticker.getWidth());
        }
        return sticker;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void textStickersHoldTheWholeTextAtEverySize() {
        PhotoSquareActivity editor = open();
        // 30 and 100 percent give sizes of 60 and 200 px.
        textSticker(editor, "Hg2", 30);
        textSticker(editor, "Hg2", 100);
        Bitmap twoLines = textSticker(editor, "Hg2\nHg2", 100);
        // LEGACY font metrics give a 35 px line at any size: seven lines outgrow the 64dp box
        Bitmap sevenLines = textSticker(editor, "Hg2\n".repeat(6) + "Hg2", 100);
        assertTrue(sevenLines.getHeight() > twoLines.getHeight());
        // Each of the four textSticker calls added one sticker.
        assertEquals(4, ((ViewGroup) editor.findViewById(R.id.rlMainSticker)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w392dp-h872dp-440dpi") // 1078 x 2398, 20:9
    public void sizeSliderTakesDragsAfterColourRowIsShownOnTallScreen() {
        PhotoSquareActivity editor = open();
        tapTab(editor, R.id.tabsToolsMenu, 4);
        EditText text = editor.findViewById(R.id.edtMain);
        touch(editor.findViewById(R.id.imgSetColor), 1, 1, 0);
        View colours = editor.findViewById(R.id.lineColorPickText);
        int[] colors = editor.getResources().getIntArray(R.array.color_items);
        touch(colours, colours.getWidth() * 3.5f / colors.length, colours.getHeight() / 2f, 0);
        assertEquals(colors[3], text.getCurrentTextColor());

        SeekBar size = editor.findViewById(R.id.sliderAlphaText);
        float before = text.getTextSize();
        // Down at a tenth of the width, then dragged half the width to the right: a real drag,
        // which the slider must follow once the colour row has been shown.
        touch(size, size.getWidth() / 10f, size.getHeight() / 2f, size.getWidth() * 0.5f);
        // The text size must equal the slider's progress value exactly.
        assertEquals(size.getProgress(), text.getTextSize(), 0f);
        // The size must differ by more than 10 px from before, so the drag had an effect.
        assertNotEquals(before, text.getTextSize(), 10f);
    }

    @Test
    public void sampleTextBecomesStickerAndEmptyTextAddsNone() {
        PhotoSquareActivity editor = open();
        ViewGroup container = editor.findViewById(R.id.rlMainSticker);
        tapTab(editor, R.id.tabsToolsMenu, 4);
        View panel = editor.findViewById(R.id.viewText);
        assertEquals(View.VISIBLE, panel.getVisibility());
        LinearLayout samples = editor.findViewById(R.id.llListText);
        // Child 7 of the samples shows today's date in dd/MM/yyyy.
        TextView dateSample = samples.getChildAt(7).findViewById(R.id.txtNumber);
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date()).toString(), dateSample.getText().toString());

        // Clicking the first sample fills the text field with its text.
        samples.getChildAt(0).performClick();
        EditText text = editor.findViewById(R.id.edtMain);
        assertEquals("#ExampleStudio", text.getText().toString());
        settle();
        editor.findViewById(R.id.imgSetFinish).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof StickerView);

        tapTab(editor, R.id.tabsToolsMenu, 4); // TEXT again reopens the panel
        assertEquals(View.VISIBLE, panel.getVisibility());
        text.setText("");
        settle();
        editor.findViewById(R.id.imgSetFinish).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Finishing with empty text closes the panel but adds no sticker, so the count stays at 1.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void flipHorizontalMirrorsPhotoOnEveryTap() {
        PhotoSquareActivity editor = open();
        ImageView photoView = ((CropperView) editor.findViewById(R.id.image_crop)).getImageView();
        Bitmap before = bitmap(photoView);

        // Tab 4 of the second tool row flips the photo, and each tap must produce a new bitmap.
        tapTab(editor, R.id.tabsTools, 4);
        Bitmap once = bitmap(photoView);
        tapTab(editor, R.id.tabsTools, 4);
        Bitmap twice = bitmap(photoView);

        assertNotSame(once, twice);
        // Each shadow records the bitmap and matrix it was made from. The first flip comes from
        // the loaded bitmap and the second from the first, so each flip works on the previous
        // result.
        assertEquals(before, shadowOf(once).getCreatedFromBitmap());
        assertEquals(once, shadowOf(twice).getCreatedFromBitmap());
        float[] values = new float[9];
        shadowOf(twice).getCreatedFromMatrix().getValues(values);
        // X scale -1 with Y scale 1 is a horizontal mirror.
        assertEquals(-1f, values[Matrix.MSCALE_X], 0f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 0f);
    }

    @Test
    public void saveAfterDragWritesSquarePngWithoutGridAndOpensPreview() {
        PhotoSquareActivity editor = open();
        View square = editor.findViewById(R.id.rlPlayerVideo);
        // A dx of 30 drags the photo within the square before the save.
        touch(square, square.getWidth() / 2f, square.getHeight() / 2f, 30); // drags the photo
        editor.findViewById(R.id.toolbarSave).performClick();
        Intent preview = preview(editor);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra(AppConstants.EXTRA_PATH);
        File file = new File(path);
        // The file must be written directly into AppConstants.FOLDER under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory() + AppConstants.FOLDER), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image must be the same size as the rlPlayerVideo square.
        assertEquals(square.getWidth(), saved.getWidth());
        assertEquals(square.getHeight(), saved.getHeight());
        // LEGACY graphics draws no pixels: the square is drawn as saveImage draws it and its lines counted
        Canvas canvas = new Canvas(Bitmap.createBitmap(saved.getWidth(), saved.getHeight(), Bitmap.Config.ARGB_8888));
        square.draw(canvas);
        // No lines drawn means the grid is left out of the saved image.
        assertEquals(0, shadowOf(canvas).getLinePaintHistoryCount());

        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        ImageView shown = previewActivity.findViewById(R.id.imgPreview);
        // The preview must show the saved file at its full width.
        assertEquals(saved.getWidth(), bitmap(shown).getWidth());
    }

    /** Waits for the preview a save opens and returns its intent. */
    private static Intent preview(Activity editor) {
        // peekNextStartedActivity leaves the intent in place while waiting, and
        // getNextStartedActivity then consumes it; the wait is up to 100 rounds.
        for (int i = 0; i < 100 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            settle();
            sleep();
        }
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void flipAfterSavingIsSavedAgainBySaveInTheExitDialog() {
        PhotoSquareActivity editor = open();
        editor.findViewById(R.id.toolbarSave).performClick();
        String first = preview(editor).getStringExtra(AppConstants.EXTRA_PATH);
        // A flip after the save makes the picture differ from the saved file.
        tapTab(editor, R.id.tabsTools, 4); // back from the preview, the photo flipped
        editor.findViewById(R.id.toolbarBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the exit dialog is the one that saves; settle runs the save it
        // starts.
        settle();
        // Saving from the dialog must keep the editor open and open a new preview.
        assertFalse(editor.isFinishing());
        String second = preview(editor).getStringExtra(AppConstants.EXTRA_PATH);
        // The second save must write a different, non-empty file.
        assertNotEquals(first, second);
        assertTrue(new File(second).length() > 0);
    }
}
