package com.elnenex.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.elnenex.touch.logging.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class LoggerTest extends PluginTestCase {

    @Test
    public void logcatTakesEveryLevelAndTheFileWarningsAndErrors() throws Exception {
        Logger.d("debug %d", 1);
        Logger.e("error %d", 2);
        Logger.w(new IllegalStateException("warning 3"));

        List<ShadowLog.LogItem> logcat = ShadowLog.getLogs();
        assertEquals("debug 1", logcat.get(logcat.size() - 2).msg);
        assertEquals(Log.ERROR, logcat.get(logcat.size() - 1).type);
        assertEquals("error 2", logcat.get(logcat.size() - 1).msg);

        List<String> file = Files.readAllLines(new File(activity.getFilesDir(), "touch.log").toPath());
        assertEquals(2, file.size());
        assertTrue(file.get(0).matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]+ E \\S+ error 2"));
        assertTrue(file.get(1).matches(".* W \\S+ java.lang.IllegalStateException: warning 3"));
        assertFalse(file.toString().contains("debug"));
    }
}
