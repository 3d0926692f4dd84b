/*
 * Posts one notification per call, with the launcher icon, sound and vibration defaults,
 * auto-cancel and a tap that launches the given intent. Without an image URL it posts at once;
 * otherwise it first downloads the image through the shared Retrofit client and posts from the
 * callback, with or without the picture. The notification is built in notify, which also creates
 * the channel on Android O and later, and each post gets a new clock-based id so earlier ones
 * stay.
 */
package com.drabedex.morarka.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the app's notifications: a tap sends the given intent, and the picture of imageUrl shows
 * big when it loads.
 */
public class NotificationUtils {
    /**
     * Creating a channel that already exists with this id leaves it in place, so notify can safely
     * create it on every post.
     */
    private static final String CHANNEL_ID = "museum_guide";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * smallIcon names a picture on the server; a notification's small icon must be one of the
     * app's resources, so the launcher icon is used.
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp,
                                        final Intent intent, String imageUrl, String smallIcon) {
        // When Utils.isEmpty reports the URL empty, there is no download and no wait for the
        // network.
        if (Utils.isEmpty(imageUrl)) {
            notify(title, message, timeStamp, intent, null);
            return;
        }
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.fetchImage(imageUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Bitmap picture = null;
                // A failed status or missing body leaves picture null, and decodeStream also
                // returns null for bytes it cannot decode, so each of these falls back to the
                // big-text style instead of dropping the notification.
                if (response.isSuccessful() && response.body() != null) {
                    picture = BitmapFactory.decodeStream(response.body().byteStream());
                }
                // The qualifier is required: inside the anonymous Callback, a bare notify resolves
                // to the inherited no-argument Object.notify, and a five-argument call would not
                // compile.
                NotificationUtils.this.notify(title, message, timeStamp, intent, picture);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                NotificationUtils.this.notify(title, message, timeStamp, intent, null);
            }
        });
    }

    private void notify(String title, String message, String timeStamp, Intent intent, Bitmap picture) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents that match in action, data and
        // component share one PendingIntent whose extras are replaced by the newest; TimeInterval
        // sets a clock-based action to keep each item's intent apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The clock time cut to int gives successive posts different ids, so they show side by
        // side instead of replacing each other.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static long getTimeMilliSec(String timeStamp) {
        try {
            // Parsed in the device's default time zone; a null or unparsable timeStamp falls back
            // to the current time instead of failing the post.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
