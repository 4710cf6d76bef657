// Stand-in for the Iterable Android SDK's in-app message manager (not served by Maven Central):
// only the members the app calls.
package com.iterable.iterableapi;

public class IterableInAppManager {

    private boolean mAutoDisplayPaused;

    public void setAutoDisplayPaused(boolean paused) {
        // Only stores the flag; Iterable's also processes waiting messages when unpaused.
        mAutoDisplayPaused = paused;
    }

    public boolean isAutoDisplayPaused() {
        return mAutoDisplayPaused;
    }
}
