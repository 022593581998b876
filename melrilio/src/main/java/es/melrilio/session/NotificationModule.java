package es.melrilio.session;

import android.content.Context;

public class NotificationModule implements INotificationModule {

    private Context mContext;

    public NotificationModule(Context context) {
        mContext = context;
    }
}
