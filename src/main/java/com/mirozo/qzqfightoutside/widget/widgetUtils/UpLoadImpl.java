/*
 * Uploads a fight video through RetrofitHttpTask.uploadFightVideo and mirrors its progress in an
 * ongoing notification with id -2 on the "update_id" channel, with toasts at the start and at the
 * finish. One shared instance holds the notification builder. upLoad resets it, and each observer
 * callback edits and reposts it.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.http.upLoad.FileUploadObserver;
import com.mirozo.qzqfightoutside.widget.MyToast;

import okhttp3.ResponseBody;

public class UpLoadImpl {
    /**
     * Shared instance; only the context from the first getInstance call is kept.
     */
    private static UpLoadImpl updateImpl;//上传单例
    private Context context;
    public String TAG = "UpdateImpl";

    private NotificationManager notifyManager;//通知栏管理器
    private Bitmap largeIcon;
    private NotificationCompat.Builder builder;
    private int progress;

    private UpLoadImpl(Context context) {
        init(context);
    }

    public static UpLoadImpl getInstance(Context context) {
        if (updateImpl == null) {
            updateImpl = new UpLoadImpl(context);
        }
        return updateImpl;
    }

    /**
     * Keeps only the first context but rebuilds the manager, channel and builder on each call. On
     * Android O and later, notifications appear only on an existing channel, and creating it again
     * with the same id is allowed.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        //创建渠道，并配置参数
        notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "update_id";
            String channelName = "update_name";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel WBchannel = new NotificationChannel(channelId, channelName, importance);
            WBchannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            WBchannel.canShowBadge();
            notifyManager.createNotificationChannel(WBchannel);
        }
        // The launcher icon must decode to a BitmapDrawable; any other drawable type makes this
        // cast throw.
        largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        builder = new NotificationCompat.Builder(context, "update_id");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setCategory("progress");
    }

    /**
     * Starts at 0% and posts the notification before the request, so the bar shows even if no
     * progress ever arrives.
     */
    public void upLoad(String token, int userId, int fightId, String filePath) {
        MyToast.showText(context, "上传中");
        progress = 0;
        builder.setContentTitle("上传中");
        builder.setProgress(100, 0, false);
        builder.setContentText("0%");
        notifyShow();

        RetrofitHttpTask.uploadFightVideo(token, userId, fightId, filePath, new FileUploadObserver<ResponseBody>() {
            @Override
            public void onUpLoadSuccess(ResponseBody responseBody) {
                Log.d("afasfdasd", FileUploadObserver.doJson(responseBody));
                builder.setContentTitle("上传完成");
                builder.setProgress(100, 100, false);
                builder.setContentText("100%");
                notifyShow();
                // The completed notification is posted and then removed at once, which leaves the
                // toast as the visible result.
                notifyManager.cancel(-2);
                MyToast.showText(context, "上传完成");
            }

            @Override
            public void onUpLoadFail(Throwable e) {
                builder.setContentTitle("上传失败");
                notifyShow();
                notifyManager.cancel(-2);
                MyToast.showText(context, "上传失败");
            }


            @Override
            public void onProgress(int progresss) {
                Log.d("uploadFightVideo", "onProgress:" + progress);
                builder.setProgress(100, progresss, false);
                builder.setContentText(progresss + "%");
                builder.setAutoCancel(false);
                // Reposts only when the percent changes; for example, repeated callbacks at 42
                // give one notify, while the builder text is still set each time.
                if (UpLoadImpl.this.progress != progresss) {
                    notifyShow();
                    UpLoadImpl.this.progress = progresss;
                }
            }
        });
    }

    private void notifyShow() {
        // Every state shares id -2, so each call replaces the previous notification instead of
        // adding another.
        notifyManager.notify(-2, builder.build());
    }
}
