/*
 * Drives ImageBrowserMainActivity against a fake media store: a ContentProvider under the "media"
 * authority keeps image rows in an in-memory SQLite table. Before each test, real image files are
 * written under external storage with one row per file. Each test opens the browser allowing one
 * selected image and offering the original size, then waits for the background scan to fill the
 * grid. It then taps folders, selection flags and the preview dialog, and reads the result intent.
 * A latch in the provider can hold the scan, so a test can act before the scan answers.
 */
package com.privilia.youji.yoki.imagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.youji.yoki.AppTestBase;
import com.privilia.youji.yoki.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse the device's images by folder, select up to the maximum, preview, return them. */
public class ImageBrowserMainActivityTest extends AppTestBase {

    /** The phone's media store: image rows as the system's scanner writes them. */
    public static class MediaProvider extends ContentProvider {
        /** Holds the browser's scan until a test lets it answer. */
        static CountDownLatch answer = new CountDownLatch(0);
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts with no rows.
            db = SQLiteDatabase.create(null);
            // The columns match the MediaStore fields that photo writes: DATA, MIME_TYPE and
            // DATE_MODIFIED.
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // This blocks the scanning thread until the latch opens; the await result is
                // ignored, so after 10 seconds the query answers anyway.
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The uri is ignored, and the caller's projection, selection and sort order go
            // straight to the table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri ends with the new row id, as a content insert is expected to
            // return.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File camera;
    private File shots;

    @Before
    public void putImagesOnThePhone() throws Exception {
        // The latch is static, so it is reset to an open latch whatever the previous test left
        // behind.
        MediaProvider.answer = new CountDownLatch(0);
        // "media" is the authority of MediaStore's uris, so the inserts and the browser's query
        // reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Shots");
        // The modified times 1, 2 and 3 make c.jpg the newest image.
        photo(camera, "a.png", 1);
        photo(camera, "b.png", 2);
        photo(shots, "c.jpg", 3);
    }

    private static void photo(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // A real encoded 40x30 image is written, so the browser has a decodable file at the row's
        // path.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(
                name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Started as PersonalActivity and NoteStreetViewActivity would (at most one image), offering the original size. */
    private static ImageBrowserMainActivity open() {
        // Extras as the browser reads them: at most one selected image, with the original-size
        // checkbox offered.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserMainActivity.class)
                .putExtra("max_image_selected_count", 1).putExtra("chooise_orginal", true);
        return Robolectric.buildActivity(ImageBrowserMainActivity.class, intent).setup().get();
    }

    private ImageBrowserMainActivity start() {
        return scanned(open());
    }

    private static ImageBrowserMainActivity scanned(final ImageBrowserMainActivity browser) {
        waitFor("the scan", new Callable<Boolean>() {
            public Boolean call() {
                // The grid gets its adapter only once the scan has answered.
                return grid(browser).getAdapter() != null;
            }
        });
        // Idling once more runs the work the adapter posted, so the grid has the child views the
        // tests click.
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    private static GridView grid(Activity browser) {
        return (GridView) browser.findViewById(R.id.image_browser_main_gridView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The child at index 2 of a grid cell is the view that toggles that image's selection.
     */
    private static void tapFlag(GridView grid, int position) {
        ((ViewGroup) grid.getChildAt(position)).getChildAt(2).performClick();
    }

    private static Dialog preview(GridView grid, int position) {
        // An item click opens the preview dialog; idling lets it show before it is fetched.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static int topRightImage(Dialog preview) {
        // The drawable's resource id tells whether the preview marks its image as chosen.
        return shadowOf(((android.widget.ImageView) preview.findViewById(R.id.tt_common_titlebar_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickAnImageInAFolderPreviewItAndSendIt() {
        ImageBrowserMainActivity browser = start();
        // The grid adapter counts one more entry than the three images the count label shows.
        assertEquals(4, grid(browser).getAdapter().getCount());
        assertEquals("3张", text(browser, R.id.image_browser_main_image_count));

        browser.findViewById(R.id.tt_image_browser_main_folder_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tt_image_browser_imagefolder_list);
        assertEquals("Shots", ((ImageFolderModel) folders.getItemAtPosition(1)).getName());
        // Position 2 of the folder list is Camera, as the label checked next confirms.
        folders.performItemClick(folders.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", text(browser, R.id.tt_image_browser_main_folder_name));
        assertEquals("2张", text(browser, R.id.image_browser_main_image_count));
        assertEquals(3, grid(browser).getAdapter().getCount());

        // The expected result path is built from the Camera directory and the name of the image in
        // cell 1.
        String picked = camera + "/" + ((ImageItemModel) grid(browser).getAdapter().getItem(1)).getImageName();
        Dialog preview = preview(grid(browser), 1);
        assertEquals(R.drawable.tt_image_browser_top_not_choosed, topRightImage(preview));
        // Two clicks select the image and then unselect it, so the browser ends with nothing
        // selected.
        preview.findViewById(R.id.tt_common_titlebar_right).performClick();
        preview.findViewById(R.id.tt_common_titlebar_right).performClick();
        preview = preview(grid(browser), 1); // reopened, it shows the browser's selection
        assertEquals(R.drawable.tt_image_browser_top_not_choosed, topRightImage(preview));
        preview.findViewById(R.id.tt_common_titlebar_right).performClick();
        assertEquals(R.drawable.tt_image_browser_top_choosed, topRightImage(preview));
        preview.findViewById(R.id.tt_common_image_preview_orginal_checkbox).performClick(); // already selected
        // The browser's confirm button and the preview's send label both show one selected out of
        // a maximum of one.
        assertEquals("确认(1/1)", text(browser, R.id.rightbtn));
        assertEquals("发送(1/1)", ((TextView) preview.findViewById(R.id.tt_common_image_preview_selected_label)).getText().toString());
        // The send label finishes the browser with RESULT_OK and the selected paths under
        // "selected_images".
        preview.findViewById(R.id.tt_common_image_preview_selected_label).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(Arrays.asList(picked), shadowOf(browser).getResultIntent().getStringArrayListExtra("selected_images"));
    }

    @Test
    public void neitherTheGridNorThePreviewSelectsPastTheMaximum() {
        ImageBrowserMainActivity browser = start();
        // Cell 1 is c.jpg, the newest image, and this tap uses up the single allowed selection.
        tapFlag(grid(browser), 1);
        // A second selection is refused with a toast because the maximum is one.
        tapFlag(grid(browser), 2);
        assertEquals("您最多只能选择1张图片", ShadowToast.getTextOfLatestToast());

        Dialog preview = preview(grid(browser), 2);
        assertEquals(R.drawable.tt_image_browser_top_not_choosed, topRightImage(preview));
        // At the maximum, neither the top-right image nor the original checkbox selects the
        // previewed image.
        preview.findViewById(R.id.tt_common_titlebar_right).performClick();
        assertEquals(R.drawable.tt_image_browser_top_not_choosed, topRightImage(preview));
        preview.findViewById(R.id.tt_common_image_preview_orginal_checkbox).performClick();
        assertEquals(R.drawable.tt_image_browser_top_not_choosed, topRightImage(preview));
        // The left title button closes the preview without changing the selection.
        preview.findViewById(R.id.tt_common_titlebar_left).performClick();
        assertTrue(!preview.isShowing());

        browser.findViewById(R.id.rightbtn).performClick();
        ArrayList<String> result = shadowOf(browser).getResultIntent().getStringArrayListExtra("selected_images");
        // Only c.jpg, the image selected from the grid, is returned.
        assertEquals(Arrays.asList(new File(shots, "c.jpg").getAbsolutePath()), result);
    }

    @Test
    public void aFolderOrImageThatCannotBeReadAndAScanStillRunning() throws Exception {
        // a media row left behind for an image whose folder is now a file
        File old = new File(Environment.getExternalStorageDirectory(), "Pictures/Old");
        old.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, old + "/d.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, 4);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // A closed latch holds the scan, so the screen can be used before any rows arrive.
        MediaProvider.answer = new CountDownLatch(1);
        ImageBrowserMainActivity browser = open();
        browser.findViewById(R.id.tt_image_browser_main_folder_name).performClick();
        // Before the scan answers, tapping the folder name opens no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        MediaProvider.answer.countDown();
        scanned(browser);
        // The count includes the row whose file cannot be read: three photos plus d.jpg.
        assertEquals("4张", text(browser, R.id.image_browser_main_image_count));
        browser.findViewById(R.id.tt_image_browser_main_folder_name).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tt_image_browser_imagefolder_list);
        // Three entries are expected in the folder list, even with the unreadable folder's row
        // present.
        assertEquals(3, folders.getCount());

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone: a file that is not there decodes to null
        Dialog preview = preview(grid(browser), 1); // d.jpg
        // With nothing yet selected, the original checkbox selects the image even though its file
        // does not decode, and the preview marks it chosen with a count of 1/1.
        preview.findViewById(R.id.tt_common_image_preview_orginal_checkbox).performClick();
        assertEquals(R.drawable.tt_image_browser_top_choosed, topRightImage(preview));
        assertEquals("发送(1/1)", ((TextView) preview.findViewById(R.id.tt_common_image_preview_selected_label)).getText().toString());
    }
}
