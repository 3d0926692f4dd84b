/*
 * Lists share targets, each with a name and an icon, for the item in the given ViewItemModel. A
 * tap builds plain text from the item's museum, name, history and details plus a recommendation
 * line, and starts the first installed send activity whose class name contains the target's
 * lowercased name. It then reports the share to the server using ids from shared preferences. The
 * row stays disabled until that report answers or no app matches, and a report that returns a body
 * also dismisses the dialog passed in.
 */
package com.drabedex.morarka.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.SharedContentModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharedAdapter extends RecyclerView.Adapter<SharedAdapter.MyViewHolder> {

    /**
     * Share targets in display order. getImage is used as a drawable resource id, and getName is
     * both the label and the text matched against activity class names.
     */
    private final ArrayList<SharedContentModel> shareTargets;
    private ViewItemModel viewItemModel;
    LinearLayout shareLayout;
    private Context ctx;
    /**
     * Opened once in the constructor from the shared_key preferences file. It supplies the client
     * id, user id and app token sent with each share report.
     */
    private SharedPreferences shPrefer;
    private final Dialog dialog;

    public SharedAdapter(Context ctx, ArrayList<SharedContentModel> shareTargets, ViewItemModel viewItemModel, LinearLayout shareLayout, Dialog dialog) {
        this.ctx = ctx;
        this.shareTargets = shareTargets;
        this.viewItemModel = viewItemModel;
        this.shareLayout = shareLayout;
        shPrefer = this.ctx.getSharedPreferences(this.ctx.getString(R.string.shared_key), Context.MODE_PRIVATE);
        this.dialog = dialog;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shareView;
        ImageView imageView;
        private final TextView name;

        public MyViewHolder(View view) {

            super(view);
            shareView = view.findViewById(R.id.shared_view);
            imageView = view.findViewById(R.id.image_view);
            name = view.findViewById(R.id.name);
        }
    }

    @Override
    public int getItemCount() {
        return shareTargets.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final BeaconDetails beaconDetails = viewItemModel.getBeaconDetails();
        final SharedContentModel data = shareTargets.get(position);

        holder.name.setText(data.getName());
        holder.imageView.setImageResource(data.getImage());

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.shareView.setEnabled(false);
                // Every tap on any row enables the layout the caller passed in, whatever state it
                // was in.
                shareLayout.setEnabled(true);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Content to share");

                // Each setType replaces the previous one, and the later EXTRA_TEXT replaces the
                // placeholder, so the intent goes out as text/plain carrying only the composed
                // text.
                shareIntent.setType("image");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
                // Each part is wrapped in newlines, so parts end up separated by a blank line. A
                // null field appears as the text null.
                String museumName = "\n" + beaconDetails.getMuseum() + "\n";
                String contentName = "\n" + beaconDetails.getName() + "\n";
                String history = "\n" + beaconDetails.getHistoricalInfo() + "\n";
                String details = "\n" + beaconDetails.getDetails() + "\n";
                String download = "Let me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.drabedex.morarka&hl=en";

                shareIntent.putExtra(Intent.EXTRA_TEXT, museumName + contentName + history + details + download);

                PackageManager pm = view.getContext().getPackageManager();
                List<ResolveInfo> activityList;
                // Lists every activity that accepts this text/plain send. With flags 0 the list
                // isn't limited to default-category activities.
                activityList = pm.queryIntentActivities(shareIntent, 0);

                boolean shared = false;
                for (final ResolveInfo app : activityList) {
                    String appName = data.getName();
                    // Matching is by substring of the activity class name. For example, a target
                    // named Mms becomes mms and matches the first listed activity whose class name
                    // contains mms. An empty name matches the first activity in the list.
                    if ((app.activityInfo.name).contains(appName.toLowerCase())) {
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                        // The component set below makes the launch explicit, so no chooser appears
                        // and only that one app opens. NEW_TASK allows the start even when the
                        // context isn't an Activity.
                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        view.getContext().startActivity(shareIntent);
                        shared = true;
                        //apiCalling for content share
                        String clientId = shPrefer.getString(ctx.getString(R.string.sh_clientId), "" + Utils.clientId);
                        String userId = shPrefer.getString(ctx.getString(R.string.sh_id), "");
                        String appToken = shPrefer.getString(ctx.getString(R.string.sh_appToken_id), "");
                        String beaconId = String.valueOf(beaconDetails.getBeaconId());
                        String contentStr = data.getName();
                        // An empty target name sends no report. The name is reported in lowercase,
                        // with Mms mapped to Message, so it goes out as message.
                        if (contentStr.length() > 0) {
                            contentStr = contentStr.equalsIgnoreCase("mms") ? "Message" : contentStr;
                            APIClient.getClient().create(APIInterface.class).guestShareItem(clientId, userId, appToken, beaconId, contentStr.toLowerCase(), UrlList.sharedItems).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    // A response counts as success only if it has a body;
                                    // otherwise the dialog stays open. Either way the row can be
                                    // tapped again.
                                    if (response != null && response.body() != null) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        Log.d("Drabedex app", response.message());
                                    }
                                    holder.shareView.setEnabled(true);
                                }
                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    call.cancel();
                                    holder.shareView.setEnabled(true);
                                }
                            });
                        }
                        // Stops at the first match, so each tap launches at most one app and sends
                        // at most one report.
                        break;
                    }
                }
                // With no app of that name the row can be tapped again.
                if (!shared) {
                    holder.shareView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shared_view, parent, false);
        return new MyViewHolder(view);
    }
}
