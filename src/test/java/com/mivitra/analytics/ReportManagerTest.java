/*
 * Checks that ReportManager writes one .report file per call, for a named event and for an
 * exception alike, by pointing Constants.FILES_PATH at a temporary folder and reading back every
 * report file found there.
 */
package com.mivitra.analytics;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void anEventAndAnErrorAreEachWrittenAsAReportFile() throws Exception {
        File folder = new File(temporaryFolder.getRoot(), "reports");
        // FILES_PATH is assigned as a static field, so the write calls below pick up this folder
        // with no other setup.
        Constants.FILES_PATH = folder.getPath();

        ReportManager.writeEventReport("connected", "+15550100", "u1", "f1", "device1", null);
        ReportManager.writeEventReport(new IllegalStateException("socket lost"));

        // Only names ending in .report count, so a length of two means each call wrote exactly one
        // file; the contents are joined before checking because listFiles gives no fixed order.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".report"));
        assertEquals(2, files.length);
        StringBuilder all = new StringBuilder();
        for (File file : files) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(all.toString().contains("event: connected\n"));
        assertTrue(all.toString().contains("userId: u1\n"));
        assertTrue(all.toString().contains("fleetId: f1\n"));
        assertTrue(all.toString().contains("event: error\n"));
        assertTrue(all.toString().contains("IllegalStateException: socket lost"));
    }
}
