/*
 * onCreateView loads the preferences, the stored label texts, the API client and the local
 * database. readItem then turns the arguments into one ViewItemModel and its BeaconDetails, and
 * the bookmark and visited states are read from the database for this client and item. Next come
 * labels, texts and listeners; the extra pictures go into a horizontal list, and loadMainImage
 * fetches the large picture. Taps go through onClick. The bookmark, visit and comment calls share
 * ItemCallback, which ignores replies once the fragment is detached and logs out on an ended
 * session. The new states are written back to the database and shown as full or half opacity.
 */
package com.drabedex.morarka.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drabedex.morarka.DrawerUtils;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.BookmarkAdapter;
import com.drabedex.morarka.adapter.MuseumHistoryAdapter;
import com.drabedex.morarka.adapter.SharedAdapter;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.models.SharedContentModel;
import com.drabedex.morarka.models.ViewItemModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen an item opens in: from a beacon (sh_beacon_info, a ViewItemModel around the stored
 * BeaconDetails and image paths), from a scanned QR code (the same key with sh_qr_code_scan, the
 * item as the server sent it, with whole image URLs) or from the bookmarks (sh_bookmark, the
 * bookmarked item's id). There the guest bookmarks the item, marks it visited,
 * comments on it, shares it and sees its pictures full size.
 */
public class ItemDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * The picture last shown large, which the zoom control shows full screen.
     */
    public static Bitmap imageFullScreen;
    /**
     * Set on each tapped view in onClick; it runs from full to half opacity.
     */
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.5F);
    private Context ctx;
    private SharedPreferences shPrefer;
    private OtherTextModel lableModel;
    private APIInterface apiInterface;
    private DatabaseHandler db;
    private ViewItemModel item;
    private BeaconDetails details;
    /**
     * itemId is the item's beacon id as text, the key for the database lookups and for every call
     * and screen about this item.
     */
    private String clientId, itemId, mainImageUrl;
    /**
     * 1 means bookmarked or visited; any other value is shown as not set.
     */
    private int bookmarkStatus, visitedStatus;
    private ImageView image;
    private ProgressBar progressBar;
    private LinearLayout bookmarkView, visitedView, shareView;
    private EditText commentEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_detail, container, false);
        ctx = getActivity();
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        lableModel = new Gson().fromJson(shPrefer.getString(getString(R.string.text_language), ""), OtherTextModel.class);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        db = new DatabaseHandler(ctx);
        // db and clientId must be ready before readItem, whose bookmark branch reads the item from
        // the database by client; with no stored client id, Utils.clientId is used.
        clientId = shPrefer.getString(getString(R.string.sh_clientId), "" + Utils.clientId);
        // Cleared so the zoom control cannot show the previous item's picture before this item's
        // picture has loaded.
        imageFullScreen = null;
        boolean scanned = readItem(getArguments());
        // details is set by readItem, so this line and the ones after it must follow that call.
        itemId = String.valueOf(details.getBeaconId());
        bookmarkStatus = db.getbookmarkStatus(clientId, itemId);
        // Both states come from the local database, not the server, until a bookmark or visit tap
        // changes them.
        visitedStatus = db.getVisitedPlacesStatus(clientId, itemId);

        ((TextView) view.findViewById(R.id.home_text)).setText(lableModel.getHome());
        ((TextView) view.findViewById(R.id.back_bt_txt)).setText(lableModel.getBack());
        ((TextView) view.findViewById(R.id.museum_name)).setText(details.getMuseum());
        ((TextView) view.findViewById(R.id.tv_name)).setText(details.getName());
        ((TextView) view.findViewById(R.id.tv_title)).setText(details.getHistoricalInfo());
        ((TextView) view.findViewById(R.id.tv_description)).setText(details.getDetails());
        ((TextView) view.findViewById(R.id.bookmark_txt)).setText(lableModel.getBookmark());
        ((TextView) view.findViewById(R.id.visited_txt)).setText(lableModel.getVisited());
        ((TextView) view.findViewById(R.id.share_txt)).setText(lableModel.getShare());
        ((TextView) view.findViewById(R.id.comment_txt)).setText(lableModel.getComments());
        commentEdit = view.findViewById(R.id.comment_edit);
        commentEdit.setHint(lableModel.getOverallCmt());
        Button post = view.findViewById(R.id.post_comment);
        post.setText(lableModel.getSubmit());
        image = view.findViewById(R.id.image);
        progressBar = view.findViewById(R.id.progress_bar);
        bookmarkView = view.findViewById(R.id.bookmark_view);
        visitedView = view.findViewById(R.id.visited_view);
        shareView = view.findViewById(R.id.share_view);
        for (View clickable : new View[]{view.findViewById(R.id.back_view), view.findViewById(R.id.zoom_view),
                bookmarkView, visitedView, shareView, view.findViewById(R.id.comment_view), post}) {
            // One listener serves all seven views, and onClick tells them apart by id.
            clickable.setOnClickListener(this);
        }
        // Relies on bookmarkView and visitedView having been found just above.
        showStatus();

        // Pictures stored with the item are paths under the server's address; a scanned item
        // brings whole URLs.
        RecyclerView imageList = view.findViewById(R.id.recycler_images);
        imageList.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        if (scanned) {
            mainImageUrl = details.getImage();
            // The two adapters differ in what they receive, and only MuseumHistoryAdapter also
            // gets the progress bar.
            imageList.setAdapter(new BookmarkAdapter(ctx, item.getAdditionalImg1(), image));
        } else {
            mainImageUrl = UrlList.baseUrl + details.getImageUrl();
            imageList.setAdapter(new MuseumHistoryAdapter(ctx, item.getAdditionalImg1(), image, progressBar));
        }
        loadMainImage();
        return view;
    }

    /**
     * Reads the item from the arguments and tells whether it came from a QR code.
     */
    private boolean readItem(Bundle arguments) {
        // Read before the branch, so the returned flag reflects this argument whichever source
        // supplies the item.
        boolean scanned = arguments.getBoolean(getString(R.string.sh_qr_code_scan), false);
        // A bookmark id takes precedence over a beacon parcelable. The int id becomes text for the
        // database lookup, and the pictures come from the database by beacon id.
        if (arguments.containsKey(getString(R.string.sh_bookmark))) {
            BeaconDetails bookmark = db.getBeaconDetails("" + arguments.getInt(getString(R.string.sh_bookmark)), clientId);
            item = new ViewItemModel(bookmark, db.getImageUrl(bookmark.getBeaconId()));
        } else {
            ViewItemModel model = arguments.getParcelable(getString(R.string.sh_beacon_info));
            if (scanned) {
                // A scanned item without a client id gets Utils.clientId. The beacon id and any
                // client id must be decimal integers, since Integer.parseInt throws
                // NumberFormatException otherwise.
                int itemClientId = model.getClientId() == null ? Utils.clientId : Integer.parseInt(model.getClientId());
                BeaconDetails scannedItem = new BeaconDetails(Integer.parseInt(model.getBeaconId()), itemClientId, model.getName(),
                        model.getDetails(), model.getHistoricalInfo(), model.getAudio(), model.getVideo(), model.getDate(),
                        model.getLocation(), model.getMuseum(), model.getMainImage());
                // Rebuilt from the scanned model's fields so the rest of the screen reads the item
                // the same way whatever its source.
                item = new ViewItemModel(scannedItem, model.getAdditionalImg());
            } else {
                item = model;
            }
        }
        details = item.getBeaconDetails();
        return scanned;
    }

    private void loadMainImage() {
        progressBar.setVisibility(View.VISIBLE);
        // asBitmap makes the result a Bitmap, which is kept for the zoom control; both outcomes
        // hide the progress bar.
        Glide.with(ctx).asBitmap().load(mainImageUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                imageFullScreen = resource;
                // Returning false leaves Glide to set the bitmap into the image view itself.
                return false;
            }
        }).into(image);
    }

    private void showStatus() {
        // For example, bookmarkStatus 1 shows the bookmark control at full opacity and 0 at half.
        bookmarkView.setAlpha(bookmarkStatus == 1 ? 1.0f : 0.5f);
        visitedView.setAlpha(visitedStatus == 1 ? 1.0f : 0.5f);
    }

    @Override
    public void onClick(View view) {
        view.setAnimation(fadeAnimation);
        switch (view.getId()) {
            case R.id.back_view:
                // Leaves this screen by popping the back stack at once.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.zoom_view:
                // Disabled so repeated taps cannot open several full-screen views; whatever opens
                // the view must enable it again, as PhotoFullPopupWindow does with its anchor on
                // dismiss. imageFullScreen stays null until the main picture has loaded, so the
                // URL is passed along too.
                view.setEnabled(false);
                Utils.showFullScreenImg(ctx, imageFullScreen, view, mainImageUrl);
                break;
            case R.id.comment_view:
                openComments();
                break;
            case R.id.share_view:
                showShareDialog();
                break;
            case R.id.bookmark_view:
                if (Utils.networkChecked(ctx)) {
                    // The new state is taken from the reply's bookmark_status rather than flipped
                    // locally, then saved to the database with the current date and shown. The
                    // reply's Bookmark value goes to Utils.updateBookMark.
                    apiInterface.addLikeItem(guestId(), clientId, appToken(), itemId, UrlList.addLikeItem).enqueue(new ItemCallback() {
                        @Override
                        void done(JsonObject body) {
                            bookmarkStatus = Integer.parseInt(body.get("bookmark_status").getAsString());
                            db.updateBookmarkDetails(details.getBeaconId(), bookmarkStatus, Utils.getCurrentDate());
                            Utils.updateBookMark(body.get("Bookmark").getAsString(), ctx);
                            showStatus();
                        }
                    });
                } else {
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
                }
                break;
            case R.id.visited_view:
                // Visiting is one-way: once it is set, a tap sends nothing.
                if (visitedStatus == 1) {
                    break;
                }
                if (Utils.networkChecked(ctx)) {
                    apiInterface.addVisitorBeacon(itemId, clientId, guestId(), appToken(), UrlList.addVisitorBeacon).enqueue(new ItemCallback() {
                        @Override
                        void done(JsonObject body) {
                            // Any success reply marks the item visited, and the reply's
                            // VisitedItems value goes to Utils.updateVisitMuseum.
                            visitedStatus = 1;
                            db.updateVisitedStatus(itemId, 1, details.getDate());
                            Utils.updateVisitMuseum(body.get("VisitedItems").getAsString(), ctx);
                            showStatus();
                        }
                    });
                } else {
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
                }
                break;
            case R.id.post_comment:
                // Trimmed, so a comment of only spaces counts as empty and shows the
                // required-field message both on the field and in a dialog.
                String comment = commentEdit.getText().toString().trim();
                if (comment.isEmpty()) {
                    commentEdit.setError(lableModel.getField_required());
                    Utils.showAleartDialogSubmit(ctx, lableModel.getField_required());
                } else if (Utils.networkChecked(ctx)) {
                    // When not stored, the anonymous flag defaults to "0" and the language code to
                    // an empty string.
                    apiInterface.getUserComment(shPrefer.getString(getString(R.string.sh_anonymous), "0"), guestId(), clientId, itemId,
                            shPrefer.getString(getString(R.string.sh_langCode), ""), comment, appToken(), UrlList.getUserComment)
                            .enqueue(new ItemCallback() {
                                @Override
                                void done(JsonObject body) {
                                    // After a comment is posted, the field is cleared and the
                                    // comments screen opens.
                                    commentEdit.setText("");
                                    openComments();
                                }
                            });
                } else {
                    Utils.showAleartDialogSubmit(ctx, lableModel.getNetwork_lost());
                }
                break;
        }
    }

    private void openComments() {
        Bundle bundle = new Bundle();
        // CommentActivity is a fragment here; it gets the item's id under itemlist_id and is shown
        // through DrawerUtils.callFragment with the bottom bar.
        bundle.putString(getString(R.string.itemlist_id), itemId);
        Fragment fragment = new CommentActivity();
        fragment.setArguments(bundle);
        DrawerUtils.callFragment(fragment, ctx);
    }

    private void showShareDialog() {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText(lableModel.getShare());
        // Four share targets, each a label and an icon; SharedAdapter also gets the item, the
        // dialog and the share control.
        ArrayList<SharedContentModel> targets = new ArrayList<>();
        targets.add(new SharedContentModel("WhatsApp", R.drawable.share_whatsapp));
        targets.add(new SharedContentModel("Facebook", R.drawable.share_facebook));
        targets.add(new SharedContentModel("Twitter", R.drawable.share_twitter));
        targets.add(new SharedContentModel("Mms", R.drawable.share_mms));
        RecyclerView targetList = dialog.findViewById(R.id.recycler_view);
        targetList.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        targetList.setAdapter(new SharedAdapter(ctx, targets, item, shareView, dialog));
        // The share control stays disabled while the dialog is open and is enabled on any
        // dismissal, so taps cannot stack dialogs.
        shareView.setEnabled(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shareView.setEnabled(true);
            }
        });
        dialog.show();
    }

    private String guestId() {
        // Gives an empty string when no guest is stored; appToken below does the same for the
        // token.
        return shPrefer.getString(getString(R.string.sh_id), "");
    }

    private String appToken() {
        return shPrefer.getString(getString(R.string.sh_appToken_id), "");
    }

    /**
     * A reply to one of the item's calls: "1" is done, "3" an ended session.
     */
    private abstract class ItemCallback implements Callback<JsonObject> {
        /**
         * Runs only for a reply whose success is "1", on the main thread, where Retrofit delivers
         * callbacks on Android.
         */
        abstract void done(JsonObject body);

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            JsonObject body = response.body();
            // A missing body, or a fragment no longer attached, ends here, so done never touches a
            // screen that is gone.
            if (body == null || !isAdded()) {
                return;
            }
            // Any success code other than "1" or "3" is ignored and shows nothing.
            String success = body.get("success").getAsString();
            if (success.equals("1")) {
                done(body);
            } else if (success.equals("3")) {
                Utils.logoutUser(ctx);
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A failed call is only cancelled and the guest sees no message.
            call.cancel();
        }
    }
}
