package com.mivitra.analytics;

import android.os.Build;

import com.mivitra.analytics.model.ReportDetails;
import com.mivitra.taxi.BuildConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes analytics events and errors as report files into {@link Constants#FILES_PATH}, one file a
 * report.
 */
public class ReportManager {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Reports a connection event of the passenger's app ("connected", "disconnected").
     */
    public static void writeEventReport(String event, String phone, String userId, String fleetId, String ime, String bookId) {
        ReportDetails report = newReport(event);
        report.setPhone(phone);
        report.setUserId(userId);
        report.setFleetId(fleetId);
        report.setIme(ime);
        report.setBookId(bookId);
        write(report);
    }

    /**
     * Reports an error with its stack trace.
     */
    public static void writeEventReport(Throwable throwable) {
        ReportDetails report = newReport(ReportDetails.ERROR);
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        report.setStacktrace(stackTrace.toString());
        write(report);
    }

    private static ReportDetails newReport(String event) {
        ReportDetails report = new ReportDetails(event + "_" + System.currentTimeMillis() + "_" + counter.incrementAndGet());
        report.setEvent(event);
        report.setFrom("passenger");
        report.setOsVersion(Build.VERSION.RELEASE);
        report.setOsBuild(Build.DISPLAY);
        report.setAppVersion(BuildConfig.VERSION_NAME);
        return report;
    }

    /**
     * The shared date format of the reports is changed while a report is written, so one report is
     * written at a time.
     */
    private static void write(ReportDetails report) {
        new File(Constants.FILES_PATH).mkdirs();
        synchronized (ReportDetails.DATE_FORMAT) {
            report.writeCrashReport();
        }
    }
}
