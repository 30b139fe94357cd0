/*
 * Empty marker interface with no methods, implemented by RecordingNotifier.
 */
package com.brateza.screenrecorder.notification;

public interface Notifier { }
