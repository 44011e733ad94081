/*
 * Drives the page's album pickers end to end under Robolectric. start() grants the manifest's
 * permissions, opens the page through MediaPage and saves a picture and a two-second video through
 * the bridge's own save calls. gallery() makes a bridge call and builds the
 * PictureSelectorActivity from the intent the page started. pickFirst() ticks the first cell, taps
 * OK and returns the page's replies. Each test matches that reply text or, for cancel and a bad
 * count, the error object.
 */
package com.tencent.core;

import static com.tencent.core.MediaPage.activity;
import static com.tencent.core.MediaPage.call;
import static com.tencent.core.MediaPage.make;
import static com.tencent.core.MediaPage.open;
import static com.tencent.core.MediaPage.replies;
import static com.tencent.core.MediaPage.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.PictureSelectorActivity;

import host.MediaDevice;
import host.PageEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The album pickers of the page's bridge: PictureSelector's gallery over the device's media store (host.MediaStoreProvider). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageEngine.class, MediaDevice.Retriever.class, MediaDevice.Player.class})
public class AlbumPickersTest {
    @Before
    public void start() throws Exception {
        // the permissions the manifest asks for, granted as at install
        android.app.Application app = RuntimeEnvironment.getApplication();
        // requestedPermissions, read with GET_PERMISSIONS, is the manifest's list, so the page is
        // built with every permission it declares already held.
        open(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the album: a picture and a two-second video, saved by the page's own jobs
        call("saveImageToPhotosAlbum", "{\"callback\":\"s\",\"data\":{\"filePath\":\"" + make("pic.jpg", "testsrc=s=320x240", "-frames:v", "1") + "\"}}");
        // The video is 160x120 and two seconds long, the width, height and duration the
        // chooseVideo and chooseMedia tests assert.
        call("saveVideoToPhotosAlbum", "{\"callback\":\"s\",\"data\":{\"filePath\":\"" + make("clip.mp4", "testsrc=s=160x120:d=2", "-pix_fmt", "yuv420p") + "\"}}");
        // Drains the two save replies and moves MediaPage's read mark past them, so a test's
        // replies() holds only what its own calls caused.
        replies();
    }

    /** The gallery the page's call opened, created as the device does. */
    private Activity gallery(String name, String json) throws Exception {
        call(name, json);
        // If the call started no activity this is null and the next line throws, failing the test
        // there.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the picker through create, start and resume with the page's intent, so it
        // sees the options the page passed.
        return Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
    }

    /** The user ticks the first cell of the gallery and taps Completed; gives the page's reply. */
    private String pickFirst(String name, String json) throws Exception {
        Activity gallery = gallery(name, json);
        MediaDevice.pick(gallery, 1);
        gallery.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // One second of clock in 200 ms steps, with real sleeps between, lets the picker's result
        // reach the page as a reply.
        settle(1);
        return replies();
    }

    @Test
    public void chooseImageRepliesThePickedPicture() throws Exception {
        String reply = pickFirst("chooseImage", "{\"callback\":\"c\",\"data\":{\"sourceType\":[\"album\"],\"mediaType\":[\"image\"]}}");
        // (?s) lets the dots cross the newlines replies() joins with; the error slot must be
        // 'null', the data one .jpg path under Pictures/WeApps-Img, the callback 'c'.
        assertTrue(reply, reply.matches("(?s).*'null','\\{\"tempFilePaths\":\\[\"[^\"]*/Pictures/WeApps-Img/[^\"]*\\.jpg\"\\].*'c'.*"));
    }

    @Test
    public void chooseMediaRepliesTheNewestItemWithItsType() throws Exception {
        String reply = pickFirst("chooseMedia", "{\"callback\":\"m\",\"data\":{\"sourceType\":[\"album\"]}}");
        // The video was saved after the picture, so clip.mp4 in the first cell shows newest first.
        assertTrue(reply, reply.contains("\"type\":\"video\"") && reply.contains("clip.mp4") && reply.contains("\"duration\":2"));
    }

    @Test
    public void chooseVideoRepliesTheVideosSizeAndLength() throws Exception {
        String reply = pickFirst("chooseVideo", "{\"callback\":\"v\",\"data\":{\"sourceType\":[\"album\"]}}");
        assertTrue(reply, reply.contains("clip.mp4\",\"duration\":2,") && reply.contains("\"height\":120,\"width\":160}','v')"));
    }

    @Test
    public void chooseMessageFileRepliesTheFileOfItsType() throws Exception {
        String reply = pickFirst("chooseMessageFile", "{\"callback\":\"f\",\"data\":{\"count\":2,\"type\":\"image\"}}");
        assertTrue(reply, reply.matches("(?s).*\\{\"name\":\"[^\"/]+\\.jpg\",.*\\.jpg\",\"type\":\"image\",\"time\":\"\\d+\"}]}','f'\\).*"));
    }

    @Test
    public void chooseMessageFileRefusesACountOutOfRangeWithoutAPicker() throws Exception {
        call("chooseMessageFile", "{\"callback\":\"f\",\"data\":{\"count\":101}}");
        // 101 is one past the accepted range; the error, code 2, fills the first slot and the data
        // slot is 'null'.
        assertTrue(replies().contains("{\"code\":2,\"msg\":\"count范围需要在0～100\"}','null','f')"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closingTheGalleryRepliesCancel() throws Exception {
        // Backing out of the gallery without ticking anything is how the user cancels.
        gallery("chooseImage", "{\"callback\":\"c\",\"data\":{\"sourceType\":[\"album\"]}}").onBackPressed();
        settle(1);
        assertTrue(replies().contains("{\"code\":1,\"msg\":\"用户取消\"}','null','c')"));
    }
}
