package com.tf.financialguardclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application and the aapt-built resources are what Robolectric runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationReadsStringsByCommittedId() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertEquals("金融卫士", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
