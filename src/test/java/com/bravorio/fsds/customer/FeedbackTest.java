package com.bravorio.fsds.customer;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.FeedbackActivity;
import com.bravorio.fsds.account.InfoDetailActivity;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ads.banner.ImageShowActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.customer.CustomerConsultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Feedback as a user sends it: the Me tab's customer-service row, the consult screen's feedback card
 * and its dialog, then the form, which sends through FeedbackManager to the backend replacement;
 * the records page with the server's answer; pictures from the picker page, uploaded; and the older
 * form that a message's detail page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestCase {

    @Test
    public void meTabCustomerServiceSendsFeedbackToTheServer() throws Exception {
        galleryWithOnePicture();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        CustomerServiceTest.tapMeRow(main, R.string.consult_customer_service);
        CustomerConsultActivity consult = follow(main, CustomerConsultActivity.class);

        tap(consult.findViewById(R.id.card3_arrow));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog promise = ShadowDialog.getLatestDialog();
        assertTrue(promise.isShowing());
        tap(promise.findViewById(R.id.tv_btn));
        FeedbackActivity2 form = follow(consult, FeedbackActivity2.class);

        int before = server.store().feedback.size();
        form.phoneEditText.setText("13812345678");
        form.contentEditText.setText("The clone does not start after the update.");
        // the send button is enabled only once a picture is added (updateSubmitButton)
        tap(form.picLayout.getChildAt(0).findViewById(R.id.iv_upload_pic));
        pickFromGrid(form);
        tap(form.submitButton);
        Map<String, Object> sent = awaitFeedback(form, before);
        assertEquals("The clone does not start after the update.", sent.get("content"));
        assertEquals("13812345678", sent.get("contact"));
        assertEquals(1, ((Number) sent.get("category")).intValue());
        assertTrue("form closes after sending", form.isFinishing());
        waitFor(() -> !String.valueOf(sent.get("images")).isEmpty(), "the picture sent");

        // The operator answers; the records page lists the server's records and opens one.
        sent.put("status", 1);
        sent.put("reply_content", "Fixed in the next version.");
        sent.put("images", picture("feedback/a.png") + "|" + picture("feedback/b.png"));
        FeedbackRecordActivity records = follow(form, FeedbackRecordActivity.class);
        waitFor(() -> !records.getMAdapter().getDatas().isEmpty()
                && records.getMAdapter().getDatas().get(0).getStatus() == 1, "the replied record");
        RecyclerView list = records.getMRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(texts(list, new ArrayList<>()).contains("已回复 >"));
        tap(list.getChildAt(0));
        FeedbackRecordDetailActivity detail = follow(records, FeedbackRecordDetailActivity.class);
        assertEquals("The clone does not start after the update.", detail.getTvFeedbackContent().getText().toString());
        assertTrue(detail.getTvReplyContent().getText().toString().contains("Fixed in the next version."));
        // Its two pictures load through Glide (placeholder first), each cropped to its 70dp thumbnail.
        ViewGroup pictures = detail.getLlImages();
        assertEquals(2, pictures.getChildCount());
        waitFor(() -> shows((ImageView) pictures.getChildAt(0)) && shows((ImageView) pictures.getChildAt(1)), "the two pictures");
    }

    private static boolean shows(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == view.getLayoutParams().width;
    }

    /** A picture kept on the server at path (a 40x30 PNG); its address. */
    private static String picture(String path) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        server.store().files.put(path, png.toByteArray());
        return server.baseUrl() + "/files/" + path;
    }

    @Test
    public void picturesComeFromThePickerAtMostFourAndAreUploaded() throws Exception {
        galleryWithOnePicture();
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        for (int i = 1; i <= 4; i++) {
            ViewGroup addSlot = (ViewGroup) form.picLayout.getChildAt(form.picLayout.getChildCount() - 1);
            assertEquals(View.VISIBLE, addSlot.findViewById(R.id.iv_add).getVisibility());
            tap(addSlot.findViewById(R.id.iv_upload_pic));
            assertTrue(pickFromGrid(form).isFinishing());
            assertEquals(i + "/4", form.picNumText.getText().toString());
        }
        assertEquals("four pictures leave no add slot", 4, form.picLayout.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, form.picLayout.getChildAt(i).findViewById(R.id.iv_add).getVisibility());
        }

        int before = server.store().feedback.size();
        form.phoneEditText.setText("13812345678");
        form.contentEditText.setText("Screenshots of the error.");
        assertTrue(form.submitButton.isEnabled());
        tap(form.submitButton);
        Map<String, Object> sent = awaitFeedback(form, before);
        waitFor(() -> String.valueOf(sent.get("images")).split("\\|").length == 4, "four pictures sent");
        for (String url : String.valueOf(sent.get("images")).split("\\|")) {
            assertTrue(url, server.store().files.containsKey(url.substring(url.indexOf("/files/") + 7)));
        }
    }

    @Test
    public void messageDetailFeedbackButtonOpensTheOlderFormWhichSends() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
                .putExtra("message_title", "Survey").putExtra("message_content", "Tell us what you think.");
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
        tap(detail.goFeedButton);
        FeedbackActivity form = resolveNext(detail, FeedbackActivity.class);

        int before = server.store().feedback.size();
        form.addressInput.setText("10001");
        form.contentInput.setText("More spaces, please.");
        assertTrue(form.submitButton.isEnabled());
        tap(form.submitButton);
        waitFor(() -> server.store().feedback.size() > before, "the feedback on the server");
        Map<String, Object> sent = server.store().feedback.get(server.store().feedback.size() - 1);
        assertEquals(0, ((Number) sent.get("category")).intValue());
        assertEquals("10001", sent.get("contact"));
        assertTrue(String.valueOf(sent.get("content")), String.valueOf(sent.get("content")).startsWith("More spaces, please."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("closes after the thank-you note", form.isFinishing());
    }

    /**
     * The device's gallery holds one picture (40x30), and no system photo picker is installed, so
     * the picker page falls back to its own grid of the media store, which may be read.
     */
    static void galleryWithOnePicture() throws Exception {
        gallery(1, 0);
    }

    /** The same with that many screenshots (folder "Screenshots") and camera photos (folder "Camera"). */
    static void gallery(int screenshots, int photos) throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < screenshots + photos; i++) {
            File picture = new File(app.getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
            row.put(MediaStore.Images.Media.BUCKET_ID, i < screenshots ? "1" : "2");
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, i < screenshots ? "Screenshots" : "Camera");
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Follows from to the picker page, waits for its grid and taps the picture in it. */
    static ImageShowActivity pickFromGrid(Activity from) {
        ImageShowActivity picker = follow(from, ImageShowActivity.class);
        waitFor(() -> picker.adapter != null && picker.adapter.getCount() == 2, "the picker lists the picture");
        tap(picker.imageGrid.getChildAt(1).findViewById(R.id.iv_icon));
        return picker;
    }

    @Test
    public void pickerPageShowsItsControlsTheFolderBarSwitchesFoldersAndBackCloses() throws Exception {
        gallery(10, 5);
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        tap(form.picLayout.getChildAt(0).findViewById(R.id.iv_upload_pic));
        ImageShowActivity picker = follow(form, ImageShowActivity.class);
        waitFor(() -> picker.adapter != null && picker.adapter.getCount() == 16, "the camera tile and 15 pictures");
        assertEquals(View.GONE, picker.maskLayout.getVisibility());

        // the camera tile asks for the camera
        tap(picker.imageGrid.getChildAt(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView(), new ArrayList<>()).contains(picker.getString(R.string.permission_for_main_photo)));
        ask.dismiss();

        // the folder bar at the foot opens the folder list over the dimmed grid
        tap(picker.folderText);
        assertTrue(picker.folderPopup.isShowing());
        assertEquals(View.VISIBLE, picker.maskLayout.getVisibility());
        ListView folders = picker.folderPopup.getContentView().findViewById(R.id.lv_image_folder);
        tap(folders.getChildAt(2));
        assertEquals("Camera (5)", picker.folderText.getText().toString());
        assertEquals(6, picker.adapter.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(picker.folderPopup.isShowing());
        assertEquals(View.GONE, picker.maskLayout.getVisibility());

        tap(picker.backButton);
        assertTrue(picker.isFinishing());
    }

    /** Builds the activity that the next implicit intent started by from resolves to, as Android would. */
    static <T extends Activity> T resolveNext(Activity from, Class<T> target) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
        assertNotNull("no activity for " + next, info);
        assertEquals(target.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(target, new Intent(next).setClassName(from, target.getName())).setup().get();
    }

    /** Robolectric has no media provider: this one holds the pictures a test inserts, in MediaStore's columns. */
    public static class Gallery extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Images.Media._ID, rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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

    @Test
    public void contactMustBePhoneAndContentAtMost200() throws Exception {
        galleryWithOnePicture();
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        View hint = form.telHint;
        form.contentEditText.setText("ab");
        tap(form.picLayout.getChildAt(0).findViewById(R.id.iv_upload_pic));
        pickFromGrid(form);

        form.phoneEditText.setText("12345");
        assertEquals("bad phone shows the hint", View.VISIBLE, hint.getVisibility());
        form.phoneEditText.setText("10001");
        assertFalse("a QQ number alone leaves the button disabled", form.submitButton.isEnabled());
        form.phoneEditText.setText("13812345678");
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(form.submitButton.isEnabled());
        assertFalse(form.isValidPhone("12812345678"));
        assertTrue(form.isValidQq("10001"));
        assertFalse(form.isValidQq("01234"));
        assertFalse(form.isValidQq("1234"));

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 201; i++) {
            text.append('x');
        }
        form.contentEditText.setText(text);
        int before = server.store().feedback.size();
        tap(form.submitButton);
        assertEquals(form.getString(R.string.error_feedback_content_long), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", before, server.store().feedback.size());
        assertFalse(form.isFinishing());
    }

    /** Runs the main looper until the form's background send has reached the server and come back. */
    static Map<String, Object> awaitFeedback(FeedbackActivity2 form, int before) {
        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        List<Map<String, Object>> all = server.store().feedback;
        while (System.nanoTime() < deadline && !(all.size() > before && form.isFinishing())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        assertTrue("feedback reached the server", all.size() > before);
        Map<String, Object> sent = all.get(all.size() - 1);
        assertNotNull(sent);
        return sent;
    }
}
