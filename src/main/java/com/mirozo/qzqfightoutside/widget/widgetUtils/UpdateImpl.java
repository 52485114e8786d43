/*
 * Downloads an APK update via RetrofitHttpTask.downloadApk and shows its progress in an ongoing
 * notification with id -1. It then offers install or retry through broadcasts caught by
 * InstallReceiver. init must run before download, because init supplies the context, manager and
 * builder that download and its callbacks use. Progress callbacks travel as messages to a
 * main-looper Handler, which turns byte counts into a percent and reposts only when that percent
 * changes.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.mirozo.qzqfightoutside.InstallReceiver;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.http.download.DownloadListener;
import com.mirozo.qzqfightoutside.utils.MyUtil;

public class UpdateImpl {
    /**
     * Shared instance; getInstance takes no context, so nothing is usable until init runs.
     */
    private static UpdateImpl updateImpl;//安装包下载单例
    private Context context;
    public String TAG = "UpdateImpl";

    private NotificationManager notifyManager;//通知栏管理器
    private Bitmap largeIcon;
    private NotificationCompat.Builder builder;
    private int progress;

    private UpdateImpl() {
    }

    public static UpdateImpl getInstance() {
        if (updateImpl == null) {
            updateImpl = new UpdateImpl();
        }
        return updateImpl;
    }

    /**
     * The first call stores the context and registers the receiver once. Later calls keep that
     * context but rebuild the manager, channel and builder.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            // the notification's "install_apk" / "download_error" broadcasts reach InstallReceiver
            registerReceiver(context);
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
        // The launcher icon must be a BitmapDrawable, or this cast throws.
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

    public void download(String urlStr) {
        // Resets the last shown percent so the first changed percent of this download gets posted.
        progress = 0;
        RetrofitHttpTask.downloadApk(context, urlStr, new DownloadListener() {
            @Override
            public void onDownloading(long currentSize, long totalSize) {
                MyUtil.DLog(TAG, "onDownloading:" + totalSize + "    " + currentSize);
                // Each callback becomes a fresh ProgressBean in a NOTIFY_PROGRESS message, so the
                // builder is touched on the main looper whichever thread calls the listener.
                Message msg = Message.obtain();
                msg.what = NOTIFY_PROGRESS;
                ProgressBean obj = new ProgressBean();
                obj.totalSize = totalSize;
                obj.currentSize = currentSize;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable e) {
                MyUtil.DLog(TAG, "onError===" + e.getMessage());
                builder.setProgress(100, 0, false);
                builder.setContentText("下载出错，请重新下载");
                // Tapping the notification broadcasts "download_error" with the URL under
                // "download_url"; setPackage limits delivery to this app.
                Intent intent = new Intent("download_error");
                intent.setPackage(context.getPackageName());
                intent.putExtra("download_url", urlStr);
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context.getApplicationContext(), -1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
                notifyShow();
            }

            @Override
            public void onComplete(Uri fileUri) {
                MyUtil.DLog(TAG, "onComplete===");
                builder.setContentTitle("下载完成");
                builder.setProgress(100, 100, false);
                builder.setContentText("点击安装");
                // Tapping the finished notification broadcasts "install_apk", and
                // MyUtil.installAPK below is also called without waiting for a tap.
                Intent intent = new Intent("install_apk");
                intent.setPackage(context.getPackageName());
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context.getApplicationContext(), -1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
                notifyShow();
                //自动安装
                MyUtil.installAPK(context);

            }
        });
    }

    private final int NOTIFY_PROGRESS = 500;//更新下载进度

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NOTIFY_PROGRESS) {
                ProgressBean bean = (ProgressBean) msg.obj;
                //下载等待
                if (bean.totalSize == 0 && bean.currentSize == 0) {
                    builder.setContentTitle("更新中");
                    builder.setProgress(100, 0, false);
                    builder.setContentText("0%");
                    builder.setAutoCancel(false);
                } else {
                    // Multiplying before dividing keeps precision; for example, 2,500,000 of
                    // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. The cast truncates to
                    // a whole percent.
                    int progress = (int) ((double) (bean.currentSize * 100) / (double) bean.totalSize);
                    MyUtil.DLog(TAG, "onNext===" + progress + "    " + Looper.getMainLooper().getThread().getId() + "   "
                            + Thread.currentThread().getId());
                    builder.setProgress(100, progress, false);
                    builder.setContentText(progress + "%");
                    builder.setAutoCancel(false);
                    // Many byte updates fall within one percent, so only a changed value is
                    // posted, which limits reposts to about one per percent.
                    if (UpdateImpl.this.progress != progress) {
                        notifyShow();
                        UpdateImpl.this.progress = progress;
                    }
                }
            }
        }
    };

    class ProgressBean {
        long totalSize;
        long currentSize;
    }

    private void notifyShow() {
        // Every state reuses id -1, so updates replace a single notification.
        notifyManager.notify(-1, builder.build());
    }

    InstallReceiver installReceiver = new InstallReceiver();

    /**
     * Catches both notification actions, and also stores the context if none is held yet.
     */
    public void registerReceiver(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("install_apk");
        installFilter.addAction("download_error");
        // From API 33 the flagged overload marks the receiver not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(installReceiver, installFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(installReceiver, installFilter);
        }
    }

    public void unregisterReceiver() {
        // Uses the stored context, so it applies only after registerReceiver has registered with
        // it.
        context.unregisterReceiver(installReceiver);
    }
}
