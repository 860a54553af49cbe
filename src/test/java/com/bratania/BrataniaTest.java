/*
 * Checks three pieces of code, each with its input built in Robolectric shadows, one call and
 * assertions on the result: BitmapUtil's side-by-side merge of two bitmaps, StorageUtil's choice
 * among registered storage volumes, and PermissionHelper's reduction of several permission results
 * to a single callback. The TemporaryFolder rule gives the storage test real directories to
 * register as volumes and removes them after each test.
 */
package com.bratania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** com.bratania's bitmap merge and storage volumes (its toast, permission and episode parts run in the start and remote tests). */
@RunWith(RobolectricTestRunner.class)
public class BrataniaTest {

    /**
     * Each test gets a fresh folder under this rule, so the usbhost1 and extsd directories always
     * exist when the volumes are built.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Native graphics mode makes the bitmaps hold real pixels, so getPixel reads back the colours
     * that eraseColor wrote.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mergeHorizontalScalesToOneHeight() {
        Bitmap first = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap second = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);

        // With false the result keeps the first bitmap's height of 100: the 300x150 second bitmap
        // is scaled by 100/150 to 200x100, so the width is 200 + 200 = 400.
        Bitmap merged = BitmapUtil.mergeHorizontal(first, second, false);

        assertEquals(400, merged.getWidth());
        assertEquals(100, merged.getHeight());
        // Columns 199 and 200 sit on either side of the seam, so the first bitmap fills columns 0
        // to 199 and the second starts right after it.
        assertEquals(Color.RED, merged.getPixel(199, 50));
        assertEquals(Color.BLUE, merged.getPixel(200, 50));
        // The bottom-right pixel is blue, so the scaled second bitmap fills all 100 rows up to the
        // last column.
        assertEquals(Color.BLUE, merged.getPixel(399, 99));
        // Passing true gives a height of 150 instead, the second bitmap's height.
        assertEquals(150, BitmapUtil.mergeHorizontal(first, second, true).getHeight());
    }

    @Test
    public void writableVolumeIsTheFirstReadableCardThatIsNotUsb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowStorageManager storage = shadowOf(context.getSystemService(StorageManager.class));
        File usb = temp.newFolder("usbhost1");
        File card = temp.newFolder("extsd");
        // The primary volume uses the external storage directory, and the two temp folders give
        // the other volumes paths that exist on disk.
        storage.addStorageVolume(volume("primary", Environment.getExternalStorageDirectory()));
        storage.addStorageVolume(volume("usb", usb));
        storage.addStorageVolume(volume("card", card));

        // usbhost1 is registered before extsd, yet the extsd path is expected, so the result is
        // not simply the first volume after the primary one.
        assertEquals(card.getPath(), StorageUtil.findWritableVolume(context));
        // All three volumes are listed, including the ones the writable choice skips.
        assertEquals(3, StorageUtil.getVolumePaths(context).length);
    }

    @Test
    public void oneDeniedPermissionOfSeveralIsADenial() {
        List<String> calls = new ArrayList<>();
        PermissionHelper helper = new PermissionHelper(Robolectric.buildActivity(Activity.class).create().get());
        helper.setCallback(new PermissionHelper.PermissionCallback() {
            public void onGranted(int requestCode) { calls.add("granted " + requestCode); }
            public void onDenied(int requestCode) { calls.add("denied " + requestCode); }
        });
        // One of the two results is denied, so onDenied fires once with request code 7 and
        // onGranted never fires.
        helper.onRequestPermissionsResult(7, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("denied 7"), calls);
    }

    /**
     * Builds a mounted volume owned by user 0, whose id is also used as its description.
     */
    private static StorageVolume volume(String id, File path) {
        return new StorageVolumeBuilder(id, path, id, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .build();
    }
}
