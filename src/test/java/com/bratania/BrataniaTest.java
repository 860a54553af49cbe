package com.bratania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The small helpers of com.bratania, each as its callers use it. */
@RunWith(RobolectricTestRunner.class)
public class BrataniaTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void episodeInfoFromTheSecondScreenMessage() throws Exception {
        byte[] gbk = ("<?xml version=\"1.0\" encoding=\"GBK\"?><msg><epi oinfo=\"张三\" ownerphoneno=\"13800000000\""
                + " debutyscreentype=\"1\" debutyscreenangle=\"90\" peerServerIp=\"127.0.0.1\" peerServerPort=\"8000\"/></msg>")
                .getBytes(Charset.forName("GBK"));
        EpisodeInfo info = EpisodeInfoParser.parse(new String(gbk, "GBK"));

        assertEquals("张三", info.getOinfo());
        assertEquals("13800000000", info.getOwnerPhoneNo());
        assertEquals("1", info.getDebutScreenType());
        assertEquals("90", info.getDebutScreenAngle());
        assertEquals("127.0.0.1", info.getPeerServerIp());
        assertEquals("8000", info.getPeerServerPort());
        assertNull(EpisodeInfoParser.parse("<msg/>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mergeHorizontalScalesToOneHeight() {
        Bitmap first = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap second = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);

        Bitmap merged = BitmapUtil2.mergeHorizontal(first, second, false);

        assertEquals(400, merged.getWidth());
        assertEquals(100, merged.getHeight());
        assertEquals(Color.RED, merged.getPixel(199, 50));
        assertEquals(Color.BLUE, merged.getPixel(200, 50));
        assertEquals(Color.BLUE, merged.getPixel(399, 99));
        assertEquals(150, BitmapUtil2.mergeHorizontal(first, second, true).getHeight());
    }

    @Test
    public void toastShowsARepeatOnlyAfterASecond() {
        // An earlier test's last message outlives it (its reset went with that test's main looper).
        ReflectionHelpers.setStaticField(ToastUtil.class, "lastMessage", "");
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "权限成功");
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "权限成功");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("权限成功", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "权限成功");
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void permissionsAskedForAreThoseNotHeld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<String> outcome = new ArrayList<>();
        PermissionHelper helper = new PermissionHelper(activity);
        helper.setCallback(new PermissionHelper.PermissionCallback() {
            public void onGranted(int requestCode) {
                outcome.add("granted " + requestCode);
            }

            public void onDenied(int requestCode) {
                outcome.add("denied " + requestCode);
            }
        });

        helper.requestPermissions(7, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        helper.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        helper.requestPermissions(8, Manifest.permission.INTERNET);

        assertEquals("[denied 7, granted 8]", outcome.toString());
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writableVolumeIsTheFirstReadableCardThatIsNotUsb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowStorageManager storage = shadowOf(context.getSystemService(StorageManager.class));
        File usb = temp.newFolder("usbhost1");
        File card = temp.newFolder("extsd");
        storage.addStorageVolume(volume("primary", Environment.getExternalStorageDirectory()));
        storage.addStorageVolume(volume("usb", usb));
        storage.addStorageVolume(volume("card", card));

        assertEquals(card.getPath(), StorageUtil.findWritableVolume(context));
        assertEquals(3, StorageUtil.getVolumePaths(context).length);
    }

    private static StorageVolume volume(String id, File path) {
        return new StorageVolumeBuilder(id, path, id, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .build();
    }
}
