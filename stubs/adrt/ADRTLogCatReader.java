/*
 * Stand-in for the IDE's debug log bridge, which no registry serves. Every activity and service
 * calls onContext first; outside that IDE there is no log reader to hand the context to, so the
 * call does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String packageName) {
    }
}
