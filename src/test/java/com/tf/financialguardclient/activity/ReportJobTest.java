/*
 * Robolectric tests for reports that carry a picture, started from the main screen. A camera shot
 * and a picked album picture each reach ReportActivity, which is filled in and committed. The
 * saved record is then looked up on the server. Each test starts the Backend before building
 * MainActivity. The history lookups and the wait for the thank-you dialog are the package-private
 * helpers of ReportTextJobTest, so those helpers must keep their signatures.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * Built fresh in each setUp after Backend.start, so every step of a test runs against the same
     * main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so any request made during or after its setup has
        // a server to reach.
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Robolectric's camera hands over an empty picture: no watermark can be drawn, the empty file
     * is what ReportActivity uploads. Logged out, the report goes out under the device id.
     */
    @Test
    public void cameraPhotoIsReportedUnderDeviceId() throws Exception {
        // Called with a null view; it opens a dialog whose OK button leads to a second dialog
        // holding the photo button.
        main.companyVerifyEvent(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoBtn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once.
        Intent toPhoto = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), toPhoto.getComponent().getClassName());
        // Building PhotoActivity from the captured intent hands it the same extras a real start
        // would.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        photo.findViewById(R.id.take_picture_btn).performClick();
        Intent toReport = shadowOf(photo).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), toReport.getComponent().getClassName());
        // getIntExtra falls back to 0, so an extra lost on the way fails this check instead of
        // passing silently.
        assertEquals(3, toReport.getIntExtra("verifyType", 0));
        // The path extra names the file the photo screen wrote, and it must exist as a regular
        // file.
        File shot = new File(toReport.getStringExtra("path"));
        assertTrue(shot.isFile());
        assertTrue(photo.isFinishing());

        // No user is logged in here, so the record is searched in the device history rather than a
        // user's.
        send(Robolectric.buildActivity(ReportActivity.class, toReport).setup().get(), "拍到的理财广告");
        ReportRecordVo saved = ReportTextJobTest.find(ReportTextJobTest.deviceHistory(), "拍到的理财广告");
        assertEquals("3", saved.getReportType());
        // The uploaded image name only has to end with an underscore plus the local file name: a
        // shot named a.jpg matches anything ending in _a.jpg, whatever prefix comes before it.
        assertTrue(saved.getImgs().endsWith("_" + shot.getName()));
        // The address saved with the report must equal Backend.ADDRESS.
        assertEquals(Backend.ADDRESS, saved.getAddr());
    }

    /** In NATIVE graphics, as the start command runs, the picture is really decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureIsUploadedReportedAndThenRefused() throws Exception {
        // Logged in this time, so the record is searched in this user's history.
        UserInfoVo user = Backend.login();
        File picture = new File(main.getFilesDir(), "album.png");
        // A 40x30 bitmap of one opaque colour, written as PNG, gives a real decodable picture. PNG
        // is lossless, so the quality of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFD11015);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // Request code 0 and RESULT_OK are passed straight to onActivityResult, skipping a real
        // picker.
        main.onActivityResult(0, Activity.RESULT_OK, picked);
        Intent toReport = shadowOf(main).getNextStartedActivity();
        assertEquals(picture.getPath(), toReport.getStringExtra("uri"));
        send(Robolectric.buildActivity(ReportActivity.class, toReport).setup().get(), "街头派发的传单");

        ReportRecordVo saved = ReportTextJobTest.find(ReportTextJobTest.history(user), "街头派发的传单");
        assertEquals("1", saved.getReportType());
        // Here the stored imgs value is a URL. The download's size is compared with the file named
        // by the path extra, which is the copy that was uploaded.
        try (InputStream in = new URL(saved.getImgs()).openStream()) {
            assertEquals(new File(toReport.getStringExtra("path")).length(), in.readAllBytes().length);
        }
        // Picking the identical file a second time must start no screen and answer with a toast
        // instead.
        main.onActivityResult(0, Activity.RESULT_OK, picked);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("该文件已经上传", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types the description, commits and waits for the thank-you dialog, so callers can query the
     * server right after it returns.
     */
    private static void send(ReportActivity report, String text) throws Exception {
        ((EditText) report.findViewById(R.id.descriptionEdittext)).setText(text);
        report.findViewById(R.id.btn_commit).performClick();
        ReportTextJobTest.waitForThanks();
    }
}
