package com.JalnoLia.PhotoSnapPic.Collage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helper: a fake MediaStore ("media" authority) over a list of rows (MatrixCursor, no SQLite), and solid-colour
 * PNG photos written under external storage. Queries honour the projection, an id at the end of the uri, selections
 * of "column = ?" terms joined by AND, and a sort order on one column; update() sets columns of the rows it matches;
 * openFile() opens the row's file.
 */
public class TestMedia {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_id", "bucket_display_name",
            "orientation", "date_added", "date_modified", "datetaken", "mime_type", "width", "height", "_size"};
    static final List<Object[]> rows = new ArrayList<>();

    /** Registers the provider for the "media" authority and forgets earlier photos. */
    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    /** Writes external storage/folder/name.png (w x h, colour 0xRRGGBB), adds it to the provider, returns its id. */
    public static long addPhoto(String folder, String name, int color, int w, int h) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        File file = new File(dir, name + ".png");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(color & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        try {
            dir.mkdirs();
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        long id = rows.size() + 1;
        rows.add(new Object[]{id, file.getAbsolutePath(), file.getName(), (long) dir.getAbsolutePath().hashCode(),
                folder, 0, 1000 + id, 1000 + id, (1000 + id) * 1000, "image/png", w, h, file.length()});
        return id;
    }

    public static String path(long id) {
        return (String) rows.get((int) id - 1)[1];
    }

    private static List<Object[]> match(Uri uri, String selection, String[] args) {
        List<Object[]> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0] : selection.split("(?i)\\s+AND\\s+");
        for (Object[] row : rows) {
            boolean ok = last == null || !last.matches("\\d+") || row[0].toString().equals(last);
            for (int i = 0; ok && i < terms.length; i++) {
                String[] t = terms[i].replaceAll("[()]", "").split("=");
                if (t.length != 2 || !t[1].trim().equals("?")) throw new IllegalArgumentException("selection: " + selection);
                ok = String.valueOf(row[Arrays.asList(COLUMNS).indexOf(t[0].trim())]).equals(args[i]);
            }
            if (ok) found.add(row);
        }
        return found;
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> found = match(uri, selection, args);
            if (sortOrder != null && !sortOrder.trim().isEmpty()) {
                String[] s = sortOrder.trim().split("[\\s,]+");
                final int col = Arrays.asList(COLUMNS).indexOf(s[0]);
                final int sign = s.length > 1 && s[1].equalsIgnoreCase("DESC") ? -1 : 1;
                found.sort((a, b) -> sign * ((Comparable) a[col]).compareTo(b[col]));
            }
            String[] cols = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(cols);
            for (Object[] row : found) {
                Object[] out = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) out[i] = row[Arrays.asList(COLUMNS).indexOf(cols[i])];
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<Object[]> found = match(uri, selection, args);
            for (Object[] row : found) {
                for (String key : values.keySet()) row[Arrays.asList(COLUMNS).indexOf(key)] = values.get(key);
            }
            return found.size();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            List<Object[]> found = match(uri, null, null);
            if (found.isEmpty()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File((String) found.get(0)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
