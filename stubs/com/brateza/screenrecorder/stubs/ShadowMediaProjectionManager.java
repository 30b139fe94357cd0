package com.brateza.screenrecorder.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's screen capture, which Robolectric lacks (its getMediaProjection
 * gives null). A granted consent gets a real MediaProjection over a projection session that
 * reports its stop to the callback the projection started it with, as the system does; the
 * virtual display then comes from Robolectric's DisplayManager.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @RealObject
    private MediaProjectionManager realManager;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = ReflectionHelpers.getField(realManager, "mContext");
        IMediaProjectionCallback[] started = new IMediaProjectionCallback[1];
        IMediaProjection session = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        started[0] = (IMediaProjectionCallback) args[0];
                    } else if (method.getName().equals("stop")) {
                        started[0].onStop();
                    }
                    return null;
                });
        return new MediaProjection(context, session);
    }
}
