/*
 * Stand-in for the host app's analytics, which no registry serves: a plain stand-in that lets the
 * plug-in's code run. It does no tracking.
 */
package com.elnenex.plugin.mta;

public class MtaManager {
    private static final MtaManager instance = new MtaManager();

    public static MtaManager getInstance() {
        return instance;
    }

    public void track(String event) {
    }
}
