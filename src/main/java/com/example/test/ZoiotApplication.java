/*
 * Registers, at process start, the receiver that ReceiverCompat.create builds for this application
 * context.
 */
package com.example.test;

import android.app.Application;

import unnamed.ReceiverCompat;

public class ZoiotApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        ReceiverCompat.register(ReceiverCompat.create(this));
    }
}
