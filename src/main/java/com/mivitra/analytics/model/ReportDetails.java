/*
 * Holds one report's string fields and turns them into two outputs: a JSON object built by the
 * nested ReportAdapter, and a plain-text "key: value" file written by writeCrashReport. Callers
 * fill the fields through the setters, or directly since they are public, then either register
 * ReportAdapter with Gson or call writeCrashReport. The static getters read the same fields both
 * outputs use. The key constants are shared by both outputs, so changing one renames the JSON
 * property and the file header line together.
 */
package com.mivitra.analytics.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.analytics.Constants;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDetails {
    /**
     * A single formatter shared by every instance. writeCrashReport sets its time zone to GMT
     * before each use, so the quoted 'Z' is only a literal suffix placed after the GMT clock time.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US);

    // log type
    public static final String CONNECTED = "connected";
    /**
     * Keys used both as JSON property names in ReportAdapter and as line headers in
     * writeCrashReport; changing a value changes both formats.
     */
    public static final String REQUEST_JOB = "rqJob";
    public static final String PHONE = "phone";
    public static final String IME = "ime";
    public static final String USER_ID = "userId";
    public static final String OS_VERSION = "osVersion";
    public static final String OS_BUILD = "osBuild";
    public static final String APP_VERSION = "version";
    public static final String BOOK_ID = "bookId";
    public static final String STACK_TRACE = "stacktrace";
    public static final String REQUEST_URL = "url";

    public static final String DROP = "drop";
    public static final String DISCONNECTED = "disconnected";
    public static final String REGISTER = "register";
    public static final String CRASH = "crash";
    public static final String ERROR = "error";

    public static final String FLEET_ID = "fleetId";
    public static final String EVENT = "event";
    public static final String TIME = "time";
    public static final String FROM = "from";

    /**
     * Set once by the constructor and used only as the base name of the .report file; it is never
     * serialized to JSON.
     */
    public final String reportName;

    public String fleetId;
    public String userId;
    public String phone;
    public String event;
    public String time;
    public String from;
    public String ime;
    public String appVersion;
    public String bookId;
    public String stacktrace;
    public String osVersion;
    public String osBuild;
    public String url;

    /**
     * Only reportName is set here; every other field starts as null until a setter or direct
     * assignment fills it.
     */
    public ReportDetails(String name) {
        this.reportName = name;
    }

    /**
     * Static readers take the report as an argument and are what ReportAdapter reads through;
     * passing a null report throws NullPointerException on the field access.
     */
    public static String getUserId(ReportDetails reportDetails) {
        return reportDetails.userId;
    }

    public static String getFleetId(ReportDetails reportDetails) {
        return reportDetails.fleetId;
    }

    public static String getOsVersion(ReportDetails reportDetails) {
        return reportDetails.osVersion;
    }

    public static String getOsBuild(ReportDetails reportDetails) {
        return reportDetails.osBuild;
    }

    public static String getUrl(ReportDetails reportDetails) {
        return reportDetails.url;
    }

    public static String getPhone(ReportDetails reportDetails) {
        return reportDetails.phone;
    }

    public static String getEvent(ReportDetails reportDetails) {
        return reportDetails.event;
    }

    public static String getTime(ReportDetails reportDetails) {
        return reportDetails.time;
    }

    public static String getFrom(ReportDetails reportDetails) {
        return reportDetails.from;
    }

    public static String getIme(ReportDetails reportDetails) {
        return reportDetails.ime;
    }

    public static String getAppVersion(ReportDetails reportDetails) {
        return reportDetails.appVersion;
    }

    public static String getBookId(ReportDetails reportDetails) {
        return reportDetails.bookId;
    }

    public static String getStacktrace(ReportDetails reportDetails) {
        return reportDetails.stacktrace;
    }

    /**
     * Setters do no checks: null and empty strings are stored as given, and each output decides
     * how to treat them.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public void setOsBuild(String osBuild) {
        this.osBuild = osBuild;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gson serializer: adds "platform" and eight top-level keys for every report, then an "info"
     * object with only the optional fields that hold text. It takes effect only once registered,
     * for example through GsonBuilder.registerTypeAdapter.
     */
    public static class ReportAdapter implements JsonSerializer<ReportDetails> {
        @Override
        public JsonElement serialize(ReportDetails report, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonReport = new JsonObject();
            jsonReport.addProperty("platform", "Android");
            // Top-level keys are added whether or not they are set. addProperty stores a null
            // string as JsonNull, so whether such keys appear in the output depends on Gson's
            // serializeNulls setting.
            jsonReport.addProperty(USER_ID, ReportDetails.getUserId(report));
            jsonReport.addProperty(FLEET_ID, ReportDetails.getFleetId(report));
            jsonReport.addProperty(PHONE, ReportDetails.getPhone(report));
            jsonReport.addProperty(EVENT, ReportDetails.getEvent(report));
            jsonReport.addProperty(TIME, ReportDetails.getTime(report));
            jsonReport.addProperty(FROM, ReportDetails.getFrom(report));
            jsonReport.addProperty(IME, ReportDetails.getIme(report));
            jsonReport.addProperty(APP_VERSION, ReportDetails.getAppVersion(report));

            // Each optional field goes into info only if TextUtils.isEmpty is false, which
            // excludes both null and "". For example, with only bookId "B1" set, info is
            // {"bookId":"B1"}; with none set, an empty info object is still attached.
            JsonObject jsonInfo = new JsonObject();
            if (!TextUtils.isEmpty(ReportDetails.getBookId(report))) {
                jsonInfo.addProperty(BOOK_ID, ReportDetails.getBookId(report));
            }
            if (!TextUtils.isEmpty(ReportDetails.getStacktrace(report))) {
                jsonInfo.addProperty(STACK_TRACE, ReportDetails.getStacktrace(report));
            }
            if (!TextUtils.isEmpty(ReportDetails.getOsVersion(report))) {
                jsonInfo.addProperty(OS_VERSION, ReportDetails.getOsVersion(report));
            }
            if (!TextUtils.isEmpty(ReportDetails.getOsBuild(report))) {
                jsonInfo.addProperty(OS_BUILD, ReportDetails.getOsBuild(report));
            }
            if (!TextUtils.isEmpty(ReportDetails.getUrl(report))) {
                jsonInfo.addProperty(REQUEST_URL, ReportDetails.getUrl(report));
            }
            jsonReport.add("info", jsonInfo);
            return jsonReport;
        }
    }

    /**
     * Writes to Constants.FILES_PATH/<reportName>.report, replacing any existing file because
     * FileWriter opens without append. Seven header lines are written even when a field is null,
     * in which case the value text is "null". Optional lines follow only when non-empty, and the
     * stacktrace comes last. I/O failures are swallowed, so the caller cannot tell whether a file
     * was produced.
     */
    public void writeCrashReport() {
        String FILES_PATH = Constants.FILES_PATH + "/";
        // For example, reportName "crash1" gives FILES_PATH + "/crash1.report".
        String reportFile = FILES_PATH + this.reportName + ".report";

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(reportFile));
            writeField(writer, FLEET_ID, fleetId);
            writeField(writer, EVENT, event);
            writeField(writer, IME, ime);
            writeField(writer, FROM, from);
            writeField(writer, OS_VERSION, osVersion);
            writeField(writer, OS_BUILD, osBuild);
            writeField(writer, APP_VERSION, appVersion);
            // The shared formatter's zone is set before formatting. The time line holds the moment
            // of writing, not the report's time field.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            writeField(writer, TIME, DATE_FORMAT.format(new Date()));

            // These four lines are skipped when null or empty, so a reader of the file must not
            // expect them.
            if (!TextUtils.isEmpty(userId)) {
                writeField(writer, USER_ID, userId);
            }
            if (!TextUtils.isEmpty(phone)) {
                writeField(writer, PHONE, phone);
            }
            if (!TextUtils.isEmpty(bookId)) {
                writeField(writer, BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(url)) {
                writeField(writer, REQUEST_URL, url);
            }
            // Every header line already ends in "\n", so this extra newline leaves an empty line
            // before the raw, header-less trace text.
            if (!TextUtils.isEmpty(stacktrace)) {
                //separate the stacktrace with other field
                writer.write("\n");
                writer.write(stacktrace);
            }
            // Pushes the buffered text to the FileWriter before close in the finally block.
            writer.flush();
        } catch (IOException e) {
            // Do nothing
        } finally {
            // Closing in finally releases the file even after a failed write; a failure to close
            // is ignored as well.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    /**
     * Writes "header: value" plus a newline, so writeField(w, "event", "crash") gives "event:
     * crash\n". A null field becomes the text "null" through string concatenation.
     */
    private void writeField(Writer writer, String header, String field) throws IOException {
        writer.write(header + ": " + field + "\n");
    }

}
