/*
 * Builds a status-bar notification and can also post it, using either a channel-based
 * Notification.Builder or a channel-less NotificationCompat.Builder. createNotification first
 * calls createNotificationChannel2 with null id and name. It takes the channel path only when the
 * device and the app's target SDK are both at least API 26 and a channel was returned.
 * NotificationBuilder gathers the same arguments through chained setters and forwards them to
 * createNotification, and buildSafely turns any thrown error into a null result.
 */
package com.bravorio.fsds.account;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.common.main_export.R;
import com.galtenor.kxqp.util.ResourceUtil2;

/**
 * 通知栏工具类
 * 8.0 及以上使用NotificationChannel，
 * 8.0 以下使用NotificationCompat.Builder
 *
 */
public class NotificationUtil {
    private final static String TAG = "NotificationUtil";

    public static Notification createNotification(Context context, String iconName, String title, String content, PendingIntent contentIntent,
                                                   int channelImportance, int notifyId, boolean isOngoing, boolean showNotify, boolean useLargeIcon,
                                                   int channelFlags) {
        // Null id and name make the channel use the package name's last segment, so every
        // notification built here shares that one channel; channelFlags only affect that channel's
        // lights and vibration.
        NotificationChannel notificationChannel2 = createNotificationChannel2(context, null, null, channelImportance, channelFlags);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "createNotification: title = " + title + ", " + content);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                && notificationChannel2 != null) {
            String id = notificationChannel2.getId();
            // On this path the small icon is the drawable named icon, and iconName is used only
            // for the large icon.
            Notification.Builder builder = new Notification.Builder(context, id)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(ResourceUtil.getIdOfDrawable(context, "icon"));
            // Without braces this if covers the whole chained call: ticker, timestamp and tap
            // action are set only when contentIntent is non-null.
            if (contentIntent != null)
                builder.setTicker(ResourceUtil2.getString(context, R.string.app_name))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);
            if (useLargeIcon) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getIdOfDrawable(context, iconName)));
            }
            notification = builder.build();
        } else {
            // Below API 26, or for an older target SDK, no channel exists, so the compat builder
            // has no channel id. Here iconName supplies the small icon and the drawable named icon
            // supplies the large one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(ResourceUtil.getIdOfDrawable(context, iconName));
            // The if again spans the whole chain, so defaults, big-text style and priority are
            // applied only with a contentIntent. The all-ones mask equals -1, the value of
            // Notification.DEFAULT_ALL, which turns on default sound, vibration and lights.
            if (contentIntent != null)
                builder.setTicker(context.getString(R.string.app_name))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setDefaults(0b1111_1111_1111_1111_1111_1111_1111_1111)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            if (useLargeIcon) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getIdOfDrawable(context, "icon")));
            }
            notification = builder.build();
        }

        //点击自动清除，配合setContentIntent一起使用
        if (notification != null) {
            // Plain assignment replaces any flags build() set, leaving only auto-cancel, plus
            // no-clear when ongoing; auto-cancel removes the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (isOngoing){
                notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            }

            if (showNotify) {
                // Posting with a notifyId that is already showing replaces that notification; with
                // showNotify false the caller just gets the built object.
                notificationManager.notify(notifyId, notification);
                Log.d(TAG, "notify");
            }

        }
        Log.d(TAG, "createNotification: " + notification.toString());
        return notification;
    }

    /**
     * Returns null below API 26 or when the app targets below 26. Empty id or name fall back to
     * the last segment of the package name. For example, "com.bravorio.fsds" gives "fsds". An
     * importance of -1 maps to IMPORTANCE_LOW.
     */
    public static NotificationChannel createNotificationChannel2(Context context, String id, String channelName,
                                                                  int importance, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String packName = context.getPackageName();
            String[] split = packName.split("\\.");
            Log.d(TAG, "createNotificationChannel: " + packName + ", " + split.length);
            id = TextUtils.isEmpty(id) ? split[split.length - 1] : id;
            channelName = TextUtils.isEmpty(channelName) ? split[split.length - 1] : channelName;
            importance = importance == -1 ? NotificationManager.IMPORTANCE_LOW : importance;
            NotificationChannel channel = new NotificationChannel(id, channelName, importance);
            // flags is read as Notification DEFAULT_* bits. For example,
            // DEFAULT_LIGHTS|DEFAULT_VIBRATE, which is 6, enables both, while the DEFAULT_SOUND
            // bit changes nothing here.
            if (flags != 0) {
                //显示指示灯
                if ((flags & Notification.DEFAULT_LIGHTS) == Notification.DEFAULT_LIGHTS)
                    channel.enableLights(true);
                //开启震动
                if ((flags & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE)
                    channel.enableVibration(true);
            } else {
                channel.enableLights(true);
            }
            // Lights are turned on whatever flags holds, so only the vibration bit changes how the
            // channel is set up.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Once a channel id exists, registering it again does not change its importance,
            // lights or vibration, so the settings from the first call for an id stay in force.
            notificationManager.createNotificationChannel(channel);
            return channel;
        }
        return null;
    }

    /**
     * channelImportance starts at -1, which createNotificationChannel2 turns into IMPORTANCE_LOW.
     * largeIcon starts true, and showNotify starts false, so building does not post unless it is
     * set.
     */
    public static class NotificationBuilder {
        public PendingIntent contentIntent;
        public int channelImportance = -1;
        public int notifyId;
        public boolean showNotify;
        public boolean largeIcon = true;
        public boolean ongoing;
        public String title;
        public String content;
        public String iconName;
        public int channelFlags;

        /**
         * Any Throwable thrown while building or posting is printed and becomes a null return.
         */
        public Notification buildSafely(Context context) {
            try {
                Notification build = build(context);
                return build;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        public Notification build(Context context) {
            // Each call creates or re-registers the channel and, when showNotify is set, posts the
            // notification at once.
            Notification notification = NotificationUtil.createNotification(context, iconName, title, content, contentIntent, channelImportance, notifyId, ongoing, showNotify, largeIcon, channelFlags);
            return notification;
        }

        public NotificationBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NotificationBuilder setChannelFlags(int channelFlags) {
            this.channelFlags = channelFlags;
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
            return this;
        }

        public NotificationBuilder setIconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public NotificationBuilder setLargeIcon(boolean largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public NotificationBuilder setShowNotify(boolean showNotify) {
            this.showNotify = showNotify;
            return this;
        }

        public NotificationBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public NotificationBuilder setChannelImportance(int channelImportance) {
            this.channelImportance = channelImportance;
            return this;
        }

        /**
         * The content intent also decides whether the ticker and timestamp are set, and on the
         * compat path the defaults, style and priority too.
         */
        public NotificationBuilder setContentIntent2(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
