// Stand-in for the SDK's API call record: one call to the stand-in server (name and arguments), plus the SDK's log files in the app's files folder.
package com.zoho.creator.framework.utils;

import android.content.Context;

import com.zoho.creator.ui.base.ZCBaseUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ZCAPI {

    private static final String ACCESS_LOG = "user_accessed_info.txt";
    private static final String CRASH_LOG = "crash_log.txt";
    private static final String OAUTH_LOG = "oauth_log.txt";

    private final String apiName;
    private final List<Object> arguments;
    private final long time = System.currentTimeMillis();

    ZCAPI(String apiName, Object... arguments) {
        this.apiName = apiName;
        this.arguments = Arrays.asList(arguments);
        appendToFile(ACCESS_LOG, new Date(time) + " " + apiName + " " + this.arguments);
    }

    public String getZCAPIDetails(boolean includeArguments) {
        return "API: " + apiName + (includeArguments ? ", arguments: " + arguments : "") + ", time: " + new Date(time);
    }

    public static void deleteAllUserAccessedInfoFiles() {
        File file = logFile(ACCESS_LOG);
        if (file != null) {
            file.delete();
        }
    }

    public static String getFilePathOfUserAccessedInformations() {
        File file = logFile(ACCESS_LOG);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public static void writeCrashLog(String logMessage) {
        appendToFile(CRASH_LOG, new Date() + " " + logMessage);
    }

    public static void writeOAuthLogMessage(String tag, String message) {
        appendToFile(OAUTH_LOG, new Date() + " " + tag + ": " + message);
    }

    private static File logFile(String name) {
        Context context = ZCBaseUtil.getApplicationContext();
        return context == null ? null : new File(context.getFilesDir(), name);
    }

    private static void appendToFile(String name, String line) {
        File file = logFile(name);
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
