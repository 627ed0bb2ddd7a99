package com.d.a;

import android.content.Context;

/**
 * Stand-in for the analytics agent the app calls under the obfuscated name com.d.a.b: page
 * start/end, session resume/pause and a flush before exit. Nothing is recorded or sent.
 */
public class b {

    /** Page start. */
    public static void a(String page) {
    }

    /** Page end. */
    public static void b(String page) {
    }

    /** Session resume. */
    public static void b(Context context) {
    }

    /** Session pause. */
    public static void a(Context context) {
    }

    /** Flush before the process ends. */
    public static void c(Context context) {
    }
}
