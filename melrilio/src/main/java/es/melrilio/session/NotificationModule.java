/*
 * Implements INotificationModule with an empty constructor; the Context it is given is not kept.
 */
package es.melrilio.session;

import android.content.Context;

public class NotificationModule implements INotificationModule {

    public NotificationModule(Context context) {
    }
}
