/*
 * Sends debug, warning and error output to Android logcat and to an appended touch.log file, with
 * each destination enabled per level by LogConfig's masks. Each entry carries a tag built from the
 * calling class, method and line. Throwables go to standard error instead of logcat, and only
 * their toString text reaches the file.
 */
package com.elnenex.touch.logging;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.elnenex.touch.TouchPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.FROYO)
public class Logger {
    /**
     * Levels are single bits so LogConfig can test them with its masks; by default DEBUG reaches
     * logcat only, while WARNING and ERROR reach both logcat and the file.
     */
    private static final int DEBUG = 2;
    private static final int WARNING = 8;
    private static final int ERROR = 16;

    public static void d(String format, Object... args) {
        boolean logcat = LogConfig.isLogcatLoggable(DEBUG);
        boolean file = LogConfig.isFileLoggable(DEBUG);
        // Checking first skips formatting and the stack lookup when neither destination accepts
        // the level.
        if (!logcat && !file) {
            return;
        }
        String message = formatMessage(format, args);
        if (logcat) {
            Log.d(getCallerTag(), message);
        }
        if (file) {
            writeToFile(DEBUG, getCallerTag(), message);
        }
    }

    public static void w(Throwable t) {
        if (LogConfig.isLogcatLoggable(WARNING)) {
            t.printStackTrace();
        }
        if (LogConfig.isFileLoggable(WARNING)) {
            writeToFile(WARNING, getCallerTag(), t.toString());
        }
    }

    private static String formatMessage(String format, Object... args) {
        if (null == format) {
            return "";
        }
        // With no arguments the format is returned as is, so a literal % is not parsed; a format
        // that throws falls back to the raw text.
        if (null != args && args.length > 0) {
            try {
                return String.format(format, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return format;
    }

    /**
     * Appends one line (time, level, caller tag, message) to touch.log in the app's files folder.
     */
    private static void writeToFile(int level, String caller, String message) {
        TouchPlugin plugin = TouchPlugin.getInstance();
        // Without the plugin there is no context for the files folder, so the entry is dropped.
        if (null == plugin) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String levelName = ERROR == level ? "E" : WARNING == level ? "W" : "D";
        // The true flag appends, and the file is opened and closed for each line; an IOException
        // only prints a trace.
        try (FileWriter writer = new FileWriter(new File(plugin.getAppContext().getFilesDir(), "touch.log"), true)) {
            writer.write(time + " " + levelName + " " + caller + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void e(String format, Object... args) {
        boolean logcat = LogConfig.isLogcatLoggable(ERROR);
        boolean file = LogConfig.isFileLoggable(ERROR);
        if (!logcat && !file) {
            return;
        }
        String message = formatMessage(format, args);
        if (logcat) {
            Log.e(getCallerTag(), message);
        }
        if (file) {
            writeToFile(ERROR, getCallerTag(), message);
        }
    }

    public static void e(Throwable t) {
        if (LogConfig.isLogcatLoggable(ERROR)) {
            t.printStackTrace();
        }
        if (LogConfig.isFileLoggable(ERROR)) {
            writeToFile(ERROR, getCallerTag(), t.toString());
        }
    }

    // Tag from the class, method and line of the code that called the public log method.
    private static String getCallerTag() {
        // Index 4 assumes this is called directly from a public log method; calling it through
        // another helper shifts the frame and tags the wrong code.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String classNameFull = caller.getClassName();
        // lastIndexOf gives -1 when there is no dot, so the whole name is kept; a.b.Foo becomes
        // Foo.
        String className = classNameFull.substring(classNameFull.lastIndexOf('.') + 1);
        return "octopus#" + className + "." + caller.getMethodName() + "#" + caller.getLineNumber();
    }
}
