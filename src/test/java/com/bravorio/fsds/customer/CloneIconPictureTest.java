package com.bravorio.fsds.customer;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.customer.FeedbackTest.galleryWithOnePicture;
import static com.bravorio.fsds.customer.FeedbackTest.pickFromGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.CropImageActivity;
import com.bravorio.fsds.account.CustomPopupWindow;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ads.banner.ImageShowActivity;
import com.bravorio.fsds.clones.CloneMenuTest;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import model.IconItem;

/** A clone's custom icon from a picture: the icon dialog's last slot, the picker page, the square crop. */
@RunWith(RobolectricTestRunner.class)
public class CloneIconPictureTest extends AppTestCase {

    @Test
    public void iconDialogsLastSlotCropsAPictureSquare() throws Exception {
        galleryWithOnePicture();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        AppEntry clone = new AppEntry();
        clone.setPackageName("org.example.game");
        clone.setName("Game One");
        // The long-press menu's custom-icon item, for the clone the menu was opened on.
        CustomPopupWindow popup = new CustomPopupWindow();
        popup.appInfo = clone;
        popup.showCustomIconDialogWithListener(clone, main, null);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog is drawn before the tap
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView icons = dialog.findViewById(R.id.icon_recycler_view);
        CustomPopupWindow.IconAdapter slots = (CustomPopupWindow.IconAdapter) icons.getAdapter();
        tap(CloneMenuTest.iconSlot(dialog, slots.getItemCount() - 1));

        ImageShowActivity picker = pickFromGrid(main);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop page writes through ContentResolver; on this JVM a file descriptor cannot be
        // opened that way (java.io is not opened to Robolectric), so the file is handed over directly.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main.getContentResolver()).registerOutputStream(output, new FileOutputStream(output.getPath()));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        click(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(picker.isFinishing());

        IconItem chosen = slots.getSelectedItem();
        assertTrue(chosen.isCustom());
        assertTrue(new File(chosen.getPath()).exists());
        Bitmap icon = chosen.getIconRes();
        assertEquals("cropped square", icon.getWidth(), icon.getHeight());
    }
}
