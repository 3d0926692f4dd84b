/*
 * Turns Firebase data messages into notifications that open MainActivity. onMessageReceived parses
 * a nested JSON payload into string fields and an EventModel, and handleDataMessage copies the
 * model into intent extras. showNotificationMessageWithBigImage then sets task flags and hands the
 * intent, along with title, text, timestamp, big image and small icon, to NotificationUtils. Parse
 * failures and exceptions in handleDataMessage are logged, and no notification is shown.
 */
package com.drabedex.morarka.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.EventModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced with a new instance for each notification shown.
     */
    private NotificationUtils notificationUtils;

    /**
     * Formats the current time with the pattern yyyy-MM-dd HH:mm:ss in the default time zone and
     * locale. It returns null if formatting throws, and the caller passes that value on to the
     * notification.
     */
    public static String getCurrentTimeStamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new Date());

            return currentTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // A message with an empty data map produces no notification here.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Notification Payload: " + remoteMessage.getData());
            try {
                String id = "";
                String image = "";
                String logo = "";
                String sound = "";
                String vibrate = "";
                String description = "";
                String location = "";
                String title = "";
                String event_img = "";
                String event_date = "";
                String intrested = "";
                String not_intrested = "";
                String maybe_intrested = "";
                // The data map's data entry is a JSON string whose own data object holds the
                // fields, so the payload is nested twice. A missing entry is parsed as an empty
                // string, which throws JSONException, as does a payload with no inner data object;
                // both are caught below.
                String payload = remoteMessage.getData().get("data");
                JSONObject json = new JSONObject(payload != null ? payload : "");
                JSONObject data = json.getJSONObject("data");
                // Each field is optional and stays an empty string when its key is absent.
                if(data.has("id")){
                    id = data.getString("id");
                }
                if(data.has("image")){
                    image = data.getString("image");
                }
                if(data.has("logo")){
                    logo = data.getString("logo");
                }
                if(data.has("sound")){
                    sound = data.getString("sound");
                }
                if(data.has("vibrate")){
                    vibrate = data.getString("vibrate");
                }
                if(data.has("description")){
                    description = data.getString("description");
                }
                if(data.has("location")){
                    location = data.getString("location");
                }
                if(data.has("title")){
                    title = data.getString("title");
                }
                if(data.has("event_image")){
                    event_img = data.getString("event_image");
                }
                if(data.has("dateTime")){
                    event_date = data.getString("dateTime");
                }
                if(data.has("intrested")){
                    intrested = data.getString("intrested");
                }
                if(data.has("not_intrested")){
                    not_intrested = data.getString("not_intrested");
                }
                if(data.has("maybe")){
                    maybe_intrested = data.getString("maybe");
                }

                // The event gets its own picture; image is the notification's big picture.
                EventModel notificationModel = new EventModel(id, "" + Utils.clientId, description, title, title,
                        location, event_date, event_img, intrested, not_intrested, maybe_intrested);
                handleDataMessage(title,description,image,logo,sound,vibrate,location,notificationModel);

            } catch (JSONException e) {
                // A malformed payload is only logged, and no notification is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs every EventModel field into extras for MainActivity, with R.string.sh_intent_flag set
     * to 2, then shows the notification. Any exception here is logged, and no notification is
     * shown.
     */
    private void handleDataMessage(String title,String message, String resourceImage,String smallIcon,String sound,String vibrate,String place,EventModel model) {
        try {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra(getString(R.string.sh_intent_flag), 2);
                resultIntent.putExtra("not_id",model.getId());
                resultIntent.putExtra("not_date",model.getDate());
                resultIntent.putExtra("not_details",model.getDescription());
                resultIntent.putExtra("not_img",model.getImg());
                resultIntent.putExtra("not_interested",model.getIntrested());
                resultIntent.putExtra("not_not_interested",model.getNot_intrested());
                resultIntent.putExtra("not_maybe",model.getMaybe());
                resultIntent.putExtra("not_name",model.getName());
                resultIntent.putExtra("not_title",model.getTitle());
                resultIntent.putExtra("not_location",model.getPlace());
                // A unique action per message makes intents for different messages unequal under
                // Intent.filterEquals, which ignores extras, so one message's intent is not taken
                // as equal to another's.
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // May be null if formatting failed; it is passed on unchanged.
                String timeStamp = getCurrentTimeStamp();
                showNotificationMessageWithBigImage(getApplicationContext(), title, message,
                        timeStamp, resultIntent, resourceImage,smallIcon);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl,String smallIcon) {
        notificationUtils = new NotificationUtils(context);
        // setFlags overwrites the flags added in handleDataMessage, so the activity starts in a
        // new, cleared task rather than with CLEAR_TOP and SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl,smallIcon);
    }
}
