/*
 * Decides, per level bit, whether a log entry goes to logcat or to the file, using masks held on a
 * lazily created shared instance.
 */
package com.elnenex.touch.logging;

class LogConfig {
    private static LogConfig instance;
    private int logcatMask = 0xff;
    private int fileMask = 48;

    private static synchronized LogConfig getInstance() {
        if (null == instance) {
            instance = new LogConfig();
        }
        return instance;
    }

    static boolean isFileLoggable(int level) {
        // Any of bits 4, 8, 16 or 32 passes here; DEBUG 2 fails both this test and fileMask 48.
        if ((level & 0x3c) > 0) {
            return true;
        }
        return matchesFileMask(level);
    }

    static boolean matchesFileMask(int level) {
        return (level & LogConfig.getInstance().fileMask) > 0;
    }

    static boolean isLogcatLoggable(int level) {
        return (level & LogConfig.getInstance().logcatMask) > 0;
    }
}
