/*
 * Starts SMS_Service whenever this broadcast arrives: through startForegroundService on API level
 * 26 (O) and above, where the service must then move itself to the foreground, and through plain
 * startService on older levels.
 */
package net.dalvirix.abm_n_post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent in = new Intent(context, SMS_Service.class);
            context.startForegroundService(in);
        }
        else {
            Intent in = new Intent(context, SMS_Service.class);
            context.startService(in);
        }
    }
}
