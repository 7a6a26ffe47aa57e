/*
 * Plants a Timber debug tree whose tags carry the calling line number. On HUAWEI or samsung
 * devices it raises verbose, debug and info entries to error level before the normal debug output.
 */
package com.brasaren.core;

import android.os.Build;
import android.util.Log;

import timber.log.Timber;

public class TimberLogImplementation extends Timber.DebugTree {
    public static void init() {
        Timber.plant(new TimberLogImplementation());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if((Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("samsung"))
                && (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)) {
            priority = Log.ERROR;
        }

        super.log(priority, tag, message, t);
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        String tag = super.createStackElementTag(element);
        return tag + " - " + element.getLineNumber();
    }
}
