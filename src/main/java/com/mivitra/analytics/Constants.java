package com.mivitra.analytics;

import java.io.File;

/**
 * Settings of the analytics reports.
 */
public class Constants {

    /**
     * The folder the reports are written to, inside the app's temporary folder (the platform sets
     * java.io.tmpdir to the app's cache folder).
     */
    public static String FILES_PATH = new File(System.getProperty("java.io.tmpdir"), "reports").getPath();
}
