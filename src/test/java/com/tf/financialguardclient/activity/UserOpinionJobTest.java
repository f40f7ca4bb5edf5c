package com.tf.financialguardclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.financialguardclient.Backend;
import com.tf.financialguardclient.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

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
    public void feedbackWithPictureIsUploaded() throws Exception {
        String files = "http://127.0.0.1:" + Backend.start().getPort() + "/financialguard/financialguard/";
        Backend.login();
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // a picture removed with its close button is not sent
        UserOpinionActivity opinion = feedback(userInfo, "removed.png");
        opinion.findViewById(R.id.imgclose).performClick();
        send(opinion);
        assertEquals(404, ((HttpURLConnection) new URL(files + "removed.png").openConnection()).getResponseCode());

        send(feedback(userInfo, "opinion.png"));
        try (InputStream in = new URL(files + "opinion.png").openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    /** Opens the feedback screen from the user centre, types a text and picks the picture. */
    private static UserOpinionActivity feedback(UserInfoActivity userInfo, String picture) throws Exception {
        userInfo.userOpinionEvent(null);
        UserOpinionActivity opinion = Robolectric.buildActivity(UserOpinionActivity.class,
                shadowOf(userInfo).getNextStartedActivity()).setup().get();
        ((EditText) opinion.findViewById(R.id.opinion)).setText("希望增加举报进度提醒");
        File pic = new File(opinion.getCacheDir(), picture);
        Files.write(pic.toPath(), PNG);
        opinion.rigthBtnClickListener();
        ShadowActivity.IntentForResult picker = shadowOf(opinion).getNextStartedActivityForResult();
        shadowOf(opinion).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertEquals(View.VISIBLE, opinion.findViewById(R.id.imgclose).getVisibility());
        return opinion;
    }

    private static void send(UserOpinionActivity opinion) throws Exception {
        ShadowToast.reset();
        opinion.findViewById(R.id.btn_commit).performClick();
        Backend.waitFor(() -> "提交成功,感谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionInfoShowsVersion() {
        UserInfoActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        userInfo.versionEvent(null);
        VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class,
                shadowOf(userInfo).getNextStartedActivity()).setup().get();
        assertEquals("当前版本：V1.0", ((TextView) version.findViewById(R.id.versionNameTextView)).getText().toString());
    }
}
