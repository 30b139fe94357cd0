/*
 * Called by updateUiState to show the start or stop control.
 */
package com.brateza.screenrecorder.listeners;

public interface RecordingStateListener {
  void showStopIcon();

  void showStartIcon();
}
