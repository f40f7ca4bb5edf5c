/*
 * Robolectric tests for the feedback screen reached from the user centre, and for the version
 * screen. Feedback pictures are written to the cache dir and handed to the screen as a picker
 * result. The test then counts the files held in the StubServer's private files map, read by
 * reflection. Each send waits for the success toast before the map is read, so the upload has
 * finished when counted.
 */
package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.stub.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The user centre's feedback and version info links. */
@RunWith(RobolectricTestRunner.class)
public class UserOpinionJobTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackWithPictureIsUploaded() throws Exception {
        // files is private in StubServer, so reflection opens it. The map object itself is held,
        // so later uploads show up in it without reading again.
        Field files = StubServer.class.getDeclaredField("files");
        files.setAccessible(true);
        // The object Backend.start returns is the StubServer instance whose map is read.
        Map<String, byte[]> stored = (Map<String, byte[]>) files.get(Backend.start());
        // The server may hold files before the test starts, so only growth beyond this count is
        // checked.
        int seeded = stored.size();
        Backend.login();
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // a picture removed with its close button is not sent
        UserOpinionActivity opinion = feedback(userInfo, "removed.png", PNG);
        // The close button drops the picked picture before sending.
        opinion.findViewById(R.id.imgclose).performClick();
        send(opinion);
        // No new entry shows the removed picture was not uploaded.
        assertEquals(seeded, stored.size());

        // two pictures of the same file name are both kept
        byte[] other = Arrays.copyOf(PNG, PNG.length + 1);
        // other is PNG with one zero byte appended by Arrays.copyOf, so the two files share a name
        // but differ in content.
        send(feedback(userInfo, "opinion.png", PNG));
        send(feedback(userInfo, "opinion.png", other));
        // Two new entries show the second upload did not replace the first despite the shared
        // name.
        assertEquals(seeded + 2, stored.size());
        assertTrue(stored.values().stream().anyMatch(b -> Arrays.equals(b, PNG)));
        assertTrue(stored.values().stream().anyMatch(b -> Arrays.equals(b, other)));
    }

    /** Opens the feedback screen from the user centre, types a text and picks the picture. */
    private static UserOpinionActivity feedback(UserInfoActivity userInfo, String picture, byte[] content) throws Exception {
        // Each call starts a fresh feedback screen from the user centre.
        userInfo.userOpinionEvent(null);
        UserOpinionActivity opinion = Robolectric.buildActivity(UserOpinionActivity.class,
                shadowOf(userInfo).getNextStartedActivity()).setup().get();
        ((EditText) opinion.findViewById(R.id.opinion)).setText("希望增加举报进度提醒");
        File pic = new File(opinion.getCacheDir(), picture);
        Files.write(pic.toPath(), content);
        // rigthBtnClickListener starts an activity for a result. That result is delivered back
        // through the shadow, carrying the file URI.
        opinion.rigthBtnClickListener();
        ShadowActivity.IntentForResult picker = shadowOf(opinion).getNextStartedActivityForResult();
        shadowOf(opinion).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // A visible close button confirms the picture was taken in.
        assertEquals(View.VISIBLE, opinion.findViewById(R.id.imgclose).getVisibility());
        return opinion;
    }

    private static void send(UserOpinionActivity opinion) throws Exception {
        // Clearing toasts first keeps an earlier success toast from satisfying this wait.
        ShadowToast.reset();
        opinion.findViewById(R.id.btn_commit).performClick();
        Backend.waitFor(() -> "提交成功,感谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionInfoShowsVersion() {
        // No Backend.login here; the version screen is opened from a user centre built without a
        // logged-in user.
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        userInfo.versionEvent(null);
        VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class,
                shadowOf(userInfo).getNextStartedActivity()).setup().get();
        assertEquals("当前版本：V1.0", ((TextView) version.findViewById(R.id.versionNameTextView)).getText().toString());
    }
}
