package com.welvitra.common;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops DQService, so that an upload outlives the upload screen.
 */
public class WelvitraService {

    public static void startService(Context context) {
        context.startService(new Intent(context, DQService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DQService.class));
    }
}
