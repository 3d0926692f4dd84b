/*
 * Shows and edits the signed-in guest's profile. onCreateView binds the views, and
 * onActivityCreated fills them from SharedPreferences and the translated label model, then loads
 * the country, state and language lists from the server through Retrofit. User actions go through
 * onClick. A profile update is validated and posted. A language change is stored and posted, then
 * MainActivity restarts. The anonymous checkbox posts its new value. A profile photo goes from
 * camera or gallery through the permission callbacks and onActivityResult, is compressed off the
 * main thread and is uploaded as multipart. Several fields are static so the static filter,
 * getStateList and setState can reach them; they hold whatever the most recently created instance
 * stored.
 */
package com.drabedex.morarka.activityList;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drabedex.morarka.DrawerUtils;
import com.drabedex.morarka.MainActivity;
import com.drabedex.morarka.R;
import com.drabedex.morarka.UrlList;
import com.drabedex.morarka.Utils;
import com.drabedex.morarka.adapter.LanguageAdapterView;
import com.drabedex.morarka.fragment.AboutMuseumFragment;
import com.drabedex.morarka.fragment.BookmarkFragment;
import com.drabedex.morarka.fragment.DatePickerFragment;
import com.drabedex.morarka.fragment.VisitedPlacesFragment;
import com.drabedex.morarka.models.LangModel;
import com.drabedex.morarka.models.OtherTextModel;
import com.drabedex.morarka.retrofit.APIClient;
import com.drabedex.morarka.retrofit.APIInterface;
import com.drabedex.morarka.sqlitedata.DatabaseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself is the click listener for most tappable layouts bound in onCreateView, and
 * onClick dispatches on the clicked view's id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    Toolbar toolbar;
    private DatabaseHandler db;
    private Context ctx;
    private CircleImageView profileImg, drawerImage;
    FloatingActionButton captureImg;
    private TextView updateProfile,changeLanguage, genderTxt;
    private TextView userNameTxt, userJobText, optionTxt;
    private TextView visited_museum, item_saved_offline;
    private TextView visited_museum_txt, bookmark_item_txt;
    private TextView anonymousTxt;
    private CheckBox anonymousCheckbox;
    private Button updateProfileBt, proceedLanguage;
    private LinearLayout update_detail_view, languageView, drawerMainLayout;
    private DrawerLayout drawer;
    private NavigationView navLeftView;
    private Spinner langSpinner;
    /**
     * Static so that filter and setState can update these views without an instance; every
     * onCreateView overwrites them with the newest views. The tag of countryEditText holds the
     * chosen country id and the tag of state holds the chosen state id, and both are read when the
     * profile is submitted.
     */
    private static EditText countryEditText, ageGroupSpinner, state;
    private RadioButton maleRedioBt, femaleRedioBt;
    /**
     * Both lists start empty in onCreateView. languageList is the list held by langAdapter and is
     * changed in place. countryList is appended to by setCountry, and the country dialog only opens
     * once it has entries.
     */
    private ArrayList<LangModel> languageList, countryList;
    /**
     * Static because setState fills it from the static getStateList callback; setState clears it
     * before every refill.
     */
    private static ArrayList<LangModel> stateList;
    private EditText name, email, contactNo, city, postCode;
    /**
     * Used both as the gallery activity request code and as the permission request code for
     * gallery access, which is why onRequestPermissionsResult opens the picker under case 1.
     */
    int pickImageRequestCode = 1;
    /**
     * Request code for the camera intent; onActivityResult uses it to apply the size limit to the
     * captured file.
     */
    int captureImageRequestCode = 2;
    /**
     * Its value of 103 matches the case 103 branch in onRequestPermissionsResult. The capture flow
     * uses it for both the camera and the storage permission requests.
     */
    private int CAMERA_PERMISSION_CODE = 103;
    /**
     * Snapshots of the saved preferences taken during setup. The async list callbacks compare
     * entries against them to preselect the saved country and language once the data arrives.
     */
    private String countryOldValue, langOldValue, ageGroupOldValue;
    private TextInputLayout inputName, inputEmail, inputContactNo, inputCity, inputPostCode,dob_input,country_input,state_input;
    /**
     * Static and assigned in onCreateView, so the static setState can read saved values such as
     * the stored state name.
     */
    private static SharedPreferences shPrefer;
    /**
     * Fades a view from full opacity to half; onClick attaches it to whichever view was tapped.
     */
    final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.5F);
    private LanguageAdapterView langAdapter;
    /**
     * Created in onCreateView. getStateList and filter are static and use it, so they need an
     * instance to have gone through onCreateView first.
     */
    private static APIInterface apiInterface;
    /**
     * Translated UI strings parsed in onActivityCreated. Almost every label, hint, prompt and
     * dialog message in this class reads from it, and validateUser compares field text against its
     * prompts.
     */
    private static OtherTextModel lableModel;
    /**
     * Language code captured in onCreateView; filter uses it to build the state URL.
     */
    private static String langCode;
    /**
     * Set to the camera output file before the capture intent starts, or to the picked content Uri
     * in onActivityResult. onStart and the compression callback display it in both avatar views.
     */
    private Uri captureImgUri;
    /**
     * Subfolder under the public Pictures directory where captured photos are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "exhibit_images";

    /**
     * Runs after onCreateView, so every view field, ctx and shPrefer are already assigned here. It
     * restores saved values into the views, sets translated labels and hints, starts the network
     * loads and wires the picker and dialog listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The label JSON must already be stored under text_language. With the empty default, Gson
        // yields null and every lableModel call below would fail.
        lableModel = new Gson().fromJson(shPrefer.getString(ctx.getString(R.string.text_language), ""), OtherTextModel.class);
        // A stored "0" clears the box and any other non-empty value checks it; a missing or empty
        // value leaves the layout's default state.
        if(shPrefer.contains(getString(R.string.sh_anonymous))) {
            String anonymousValue = shPrefer.getString(getString(R.string.sh_anonymous), "");
            if (!anonymousValue.equals("")) {
                if (anonymousValue.equals("0")) {
                    anonymousCheckbox.setChecked(false);
                } else {
                    anonymousCheckbox.setChecked(true);
                }
            }
        }

        // The listener is attached only after the saved state has been restored above, so
        // restoring it posts nothing; only a later user toggle calls setAnonymous.
        anonymousCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setAnonymous("1");
                }else {
                    setAnonymous("0");
                }
            }
        });
        // Translated texts for the option headers and the proceed button.
        changeLanguage.setText(lableModel.getChangeLanguage());
        updateProfile.setText(lableModel.getUpdateDetails());
        optionTxt.setText(lableModel.getOptions());
        proceedLanguage.setText(lableModel.getPROCEED());

        // The country field first shows the prompt text. setCountry later replaces it with the
        // saved country's name if an id matches.
        String country = shPrefer.getString(getString(R.string.sh_selectCountry_txt), "");
        countryEditText.setText(country);

        // The age field starts as the prompt and is overwritten just below by any saved age group.
        // validateUser treats text equal to this prompt as "no age group chosen".
        String dob = lableModel.getSelectAgeGroup() ;
        ageGroupSpinner.setText(dob);

        // The saved country id drives the first state load. For example, id "101" with language
        // "en" requests getState + "101/en".
        String countryId = shPrefer.getString(getString(R.string.sh_country), "");
        if(countryId!=null){
            getStateList(UrlList.getState+countryId+"/"+shPrefer.getString(getString(R.string.sh_langCode), ""));
        }

        // The tag carries the country id, not the name. Both filter and the update button read the
        // id from here.
        countryEditText.setTag(countryId);
        anonymousTxt.setText(lableModel.getAnonymous());
        // Hints for the text inputs come partly from stored preference strings and partly from the
        // label model.
        country_input.setHint(shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""));
        state_input.setHint(lableModel.getState());
        dob_input.setHint(lableModel.getSelectAgeGroup());
        inputName.setHint(shPrefer.getString(getString(R.string.sh_name_txt), ""));
        inputEmail.setHint(shPrefer.getString(getString(R.string.sh_email_txt), ""));
        inputContactNo.setHint(shPrefer.getString(getString(R.string.sh_contactNo_txt), ""));
        inputCity.setHint(lableModel.getCity());
        inputPostCode.setHint(lableModel.getPost_code());
        visited_museum.setText(lableModel.getVisitedLocations());
        item_saved_offline.setText(lableModel.getBookmarkedArtefact());
        name.setText(shPrefer.getString(getString(R.string.sh_name), ""));
        email.setText(shPrefer.getString(getString(R.string.sh_email), ""));
        contactNo.setText(shPrefer.getString(getString(R.string.sh_phone), ""));
        if (shPrefer.contains(getString(R.string.sh_city)))
            city.setText(shPrefer.getString(getString(R.string.sh_city), ""));
        if (shPrefer.contains(getString(R.string.sh_pincode)))
            postCode.setText(shPrefer.getString(getString(R.string.sh_pincode), ""));

        // The state field starts as the prompt; setState replaces the text and tag when a saved
        // state name matches a loaded entry.
        state.setText(lableModel.getState());

        updateProfileBt.setText(lableModel.getUPDATE());
        genderTxt.setText(shPrefer.getString(getString(R.string.sh_gender_txt), "").trim());
        maleRedioBt.setText(shPrefer.getString(getString(R.string.sh_male_txt), "").trim());
        femaleRedioBt.setText(shPrefer.getString(getString(R.string.sh_female_txt), "").trim());
        // Only "M" or "F" checks a radio button; any other stored value leaves both unchecked.
        String gender = shPrefer.getString(getString(R.string.sh_gender), "");
        String ageGroup = shPrefer.getString(getString(R.string.sh_age_group), "");
        if (ageGroup != null) {
            ageGroupSpinner.setText(ageGroup);
        }
        if (gender.equals("M")) {
            maleRedioBt.setChecked(true);
        }
        if (gender.equals("F")) {
            femaleRedioBt.setChecked(true);
        }
        userNameTxt.setText(shPrefer.getString(getString(R.string.sh_name), ""));
        visited_museum_txt.setText(shPrefer.getString(getString(R.string.sh_visitMuseum), ""));
        bookmark_item_txt.setText(shPrefer.getString(getString(R.string.sh_bookmark), ""));

        // Country and language lists are fetched only when online. Offline they stay empty, so the
        // country touch handler and the language spinner have nothing to show.
        if (Utils.networkChecked(ctx)){
            getCountryList(UrlList.getcountry+shPrefer.getString(getString(R.string.sh_langCode), ""));
            getLanguageList();
        }
        // Captured here, before any async callback can run, so setCountry and getLanguageList
        // compare against the values saved at startup.
        ageGroupOldValue = shPrefer.getString(getString(R.string.sh_age_group), "");
        countryOldValue = shPrefer.getString(getString(R.string.sh_country), "");
        langOldValue = shPrefer.getString(getString(R.string.sh_langCode), "");


        // The field is disabled before the picker opens so further taps cannot stack dialogs.
        // DatePickerFragment receives the field and the labels so it can write the choice into it.
        ageGroupSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 ageGroupSpinner.setEnabled(false);
                DialogFragment pickerFragment = new DatePickerFragment(ageGroupSpinner, lableModel.getSelectAgeGroup(), lableModel, ageGroupSpinner);
                if (!pickerFragment.isAdded())
                    pickerFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Each selection dialog is created once and reused. The isShowing check stops repeated
        // touch events (down, move, up) from opening it again while it is visible.
        final Dialog countryDialog = new Dialog(ctx);
        countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        countryEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!countryDialog.isShowing()) {
                    if (countryList.size() > 0)
                        Utils.showSpinnerDialog(countryList, countryEditText, lableModel, ctx, 2, countryDialog);
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });

        // Same pattern as the country field, but for the state list; stateList is filled
        // asynchronously by setState.
        final Dialog stateDialog = new Dialog(ctx);
        stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        state.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!stateDialog.isShowing()) {
                    if (stateList.size() > 0)
                        Utils.showSpinnerDialog(stateList, state, lableModel, ctx, 0, stateDialog);
                }
                return false;
            }
        });

    }

    /**
     * Static entry point that reloads the states for the country id currently in countryEditText's
     * tag, using the cached langCode. The tag must already be set, since toString is called on it
     * directly.
     */
    public static void filter(LangModel itemModel) {
        String countryId = countryEditText.getTag().toString();
        if (countryId != null) {
            getStateList(UrlList.getState + countryId+"/"+langCode);
        }
    }

    /**
     * If the permission is missing, it is requested under the given code and the answer arrives in
     * onRequestPermissionsResult with that code; both branches make the same request. If it is
     * already granted, a toast only reports that.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void askForPermission(@NonNull String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx, permission)) {
                requestPermissions(new String[]{permission}, requestCode);

            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            Toast.makeText(ctx, permission + " is already granted.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean isParmissionAllow(@NonNull String permission) {
        if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Continues only when the first permission in the result is now granted, then dispatches on
     * the request code that askForPermission used.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(ctx, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Gallery flow: selectimage asked for storage with pickImageRequestCode, so once
                // it is granted the image picker opens under that same code.
                case 1://pickImage
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, pickImageRequestCode);
                    break;

                // The camera flow needs both camera and storage. Example with neither granted:
                // selectimage asks for CAMERA under 103; on grant this branch finds storage
                // missing and asks for it under 103; on the second grant it captures.
                case 103:
                    if (!isParmissionAllow(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, CAMERA_PERMISSION_CODE);
                    } else {
                        Utils.freeMemory();
                        captureImage();
                    }

                    break;
                // Opens the MediaStore image picker under request code 11.
                case 3:
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, 11);
                    break;
                default:
                    break;
            }
        }
    }

    private void captureImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera app writes the full image to captureImgUri, and that Uri is kept for
        // onActivityResult. The intent is started only if some activity can handle it.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureImgUri = getOutputMediaFileUri(1);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureImgUri);
        if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, captureImageRequestCode);
        }
    }

    /**
     * Wraps the file from getOutputMediaFile in a file Uri. That file is null when the directory
     * cannot be created or the type is neither 1 nor 3.
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds Pictures/exhibit_images/IMG_<timestamp>.jpg for type 1 or VID_<timestamp>.mp4 for
     * type 3, creating the directory on demand.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);


        // Create the storage directory if it does not exist
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // The timestamp has one-second resolution, so a capture at 14:05:09 gets a name ending
            // in _140509.jpg, and two captures in the same second get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if (type == 1) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == 3) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    /**
     * Handles both the camera and the gallery result. It resolves which Uri to use, applies the
     * size limit to camera shots, converts the Uri to a File through Utils.from and hands it to
     * compressImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {

            if (requestCode == captureImageRequestCode) {
                // For a camera result the Uri was set in captureImage before launch; the camera
                // writes to it, so the path is read from the stored Uri.
                String capturedMediaPath = captureImgUri.getPath();
                // Bytes are divided by 1024 twice with integer division, giving whole megabytes.
                // For example, 70,000,000 bytes gives 68359 KB and then 66 MB, so the shot is
                // rejected. A file of 60.9 MB truncates to 60 and passes.
                long length = new File(capturedMediaPath).length() / 1024;
                long sizeAlowed = length / 1024;
                if (sizeAlowed > 60) {
                    Toast.makeText(ctx, "Media Size not >60MB", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (requestCode == pickImageRequestCode) {
                // For a gallery pick the selected content Uri replaces captureImgUri, so onStart
                // and compressImage show the picked image.
                captureImgUri = data.getData();
            }

            // An IOException from the Uri-to-File conversion is only printed; no compression or
            // upload happens then.
            File actualImage = null;
            try {
                actualImage = Utils.from(ctx, captureImgUri);
                if (actualImage != null) {
                    compressImage(actualImage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compression runs on the io scheduler and its result is delivered on the main thread, because
     * the callback updates the image views. Any error is shown in a dialog with its message.
     */
    public void compressImage(File actualImage) {
        if (actualImage != null) {
            new Compressor(ctx).compressToFileAsFlowable(actualImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
                @Override
                public void accept(File file) {
                    // The avatar views show captureImgUri, the uncompressed source; only the
                    // compressed file is uploaded.
                    if (file.exists()) {
                        profileImg.setImageURI(captureImgUri);
                        drawerImage.setImageURI(captureImgUri);
                    }
                    if (file != null) {
                        // The upload name is the last path segment, so ".../compressed/IMG_1.jpg"
                        // is sent as "IMG_1.jpg".
                        String[] split = file.getAbsolutePath().split("/");
                        String fileName = split[split.length - 1];
                        // Credentials are read at callback time, so the latest stored user id and
                        // token go with the upload.
                        String userId = shPrefer.getString(ctx.getString(R.string.sh_id), "");
                        String appToken = shPrefer.getString(ctx.getString(R.string.sh_appToken_id), "");
                        uploadFile(file, userId, fileName, appToken);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    throwable.printStackTrace();
                    Utils.showAleartDialogSubmit(ctx, throwable.getMessage());
                }
            });
        }
    }

    /**
     * While this screen is visible, the host activity's drawer_main layout is hidden; a successful
     * updateProfile shows it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.setAppBackground(false, ctx);
        // drawer_main is looked up in the host activity, not in this fragment's view, so a host
        // without it just skips the hiding.
        LinearLayout drawerMainLayout = ((Activity) ctx).findViewById(R.id.drawer_main);
        if (drawerMainLayout != null) {
            drawerMainLayout.setVisibility(View.GONE);
        }

        // Restores the last captured or picked image when the fragment starts again, for example
        // after returning from the camera or gallery.
        if (captureImgUri != null && !captureImgUri.equals("")) {
            profileImg.setImageURI(captureImgUri);
            drawerImage.setImageURI(captureImgUri);
        }
    }

    /**
     * userId and appToken are read on every click because the update and language branches send
     * them with their requests.
     */
    @Override
    public void onClick(View view) {
        // Every tapped control gets the fade animation before dispatch.
        view.setAnimation(fadeAnimation);
        String userId = shPrefer.getString(ctx.getString(R.string.sh_id), "");
        String appToken = shPrefer.getString(ctx.getString(R.string.sh_appToken_id), "");
        switch (view.getId()) {

            // The two menu controls behave the same: each toggles the left navigation drawer owned
            // by the host activity.
            case R.id.iv_restLogo:
                if (drawer != null) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawers();
                    } else {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
                break;

            case R.id.iv_restLogo_bt:
                if (drawer != null) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawers();
                    } else {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
                break;

            case R.id.bookmark_items:
                Utils.callFragment(new BookmarkFragment(), getActivity());
                break;

            case R.id.visited_museums:
                Utils.callFragment(new VisitedPlacesFragment(), getActivity());
                break;

            case R.id.capture_img:
                selectimage();
                break;

            // The update panel and the language panel are mutually exclusive: opening one always
            // hides the other.
            case R.id.update_profile_layout:
                if (update_detail_view.isShown()) {
                    update_detail_view.setVisibility(View.GONE);
                } else {
                    update_detail_view.setVisibility(View.VISIBLE);
                }
                proceedLanguage.setVisibility(View.GONE);
                languageView.setVisibility(View.GONE);
                break;

            // Uses the showSpinnerDialog overload without a dialog argument, and only when online.
            case R.id.county:
                if (Utils.networkChecked(ctx)) {
                    Utils.showSpinnerDialog(countryList, countryEditText, lableModel, ctx,2);
                } else {
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                }
                break;

            // The network is checked before validation so an offline tap shows the connection
            // error instead of field errors.
            case R.id.update_profile_bt:
                if (!Utils.networkChecked(ctx)) {
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                    return;
                }
                if (validateUser() && Utils.networkChecked(ctx)) {
                    String email1 = email.getText().toString().trim();
                    String phone = contactNo.getText().toString().trim();
                    String city1 = city.getText().toString().trim();
                    String postCode1 = postCode.getText().toString().trim();

                    // If no age group was picked, ageGroupSpinner still holds the prompt text, but
                    // validateUser already rejects that case.
                    String ageGroup = ageGroupSpinner.getText().toString() != null ? ageGroupSpinner.getText().toString() : "";
                    // Gender is derived from one button: "M" when male is checked and "F"
                    // otherwise, including when neither is checked.
                    String genderCode = maleRedioBt.isChecked() ? "M" : "F";
                    String name1 = name.getText().toString().trim();
                    // Country and state are sent as the ids held in the view tags, or "" when a
                    // tag is missing.
                    String country = countryEditText.getTag() != null && countryEditText.getTag().toString() != null ? countryEditText.getTag().toString() : "";
                    String state1 = state.getTag() != null && state.getTag().toString() != null ? state.getTag().toString() : "";
                    String loginType = shPrefer.getString(getString(R.string.sh_loginType), "");

                    updateProfile(UrlList.updateGuest, email1, phone, city1, postCode1, ageGroup, genderCode, name1, country, state1, loginType, userId, appToken, view);
                }
                break;

            case R.id.change_lang_layout:
                if (languageView.isShown()) {
                    proceedLanguage.setVisibility(View.GONE);
                    languageView.setVisibility(View.GONE);
                } else {
                    proceedLanguage.setVisibility(View.VISIBLE);
                    languageView.setVisibility(View.VISIBLE);
                }
                update_detail_view.setVisibility(View.GONE);
                break;

            // The button stays disabled until the request finishes. The chosen language is saved
            // locally first (through Utils.storeLanguage and both language keys), then posted; on
            // success the local database is wiped and MainActivity restarts so content reloads in
            // the new language.
            case R.id.proceed_language:
                view.setEnabled(false);
                languageView.setVisibility(View.GONE);
                proceedLanguage.setVisibility(View.GONE);
                if (Utils.networkChecked(ctx)) {
                    // The spinner item is the LangModel from languageList, so getCode is the
                    // server language code, for example "en".
                    // Before the languages have loaded nothing is selected, and nothing changes.
                    LangModel selectedLang = (LangModel) langSpinner.getSelectedItem();
                    if (selectedLang == null) {
                        view.setEnabled(true);
                        break;
                    }
                    Utils.storeLanguage(selectedLang.getId(), selectedLang.getName(), selectedLang.getCode(), ctx);
                    // commit writes synchronously, so the new language code is stored before the
                    // request and the master-words load below read it.
                    SharedPreferences.Editor editor = shPrefer.edit();
                    editor.putString(ctx.getString(R.string.sh_guest_language), selectedLang.getCode());
                    editor.putString(ctx.getString(R.string.sh_langCode), selectedLang.getCode());
                    editor.commit();

                    String langCode = selectedLang.getCode();
                    // A fresh client service is created here instead of reusing the static
                    // apiInterface.
                    APIInterface service = APIClient.getClient().create(APIInterface.class);
                    Call<JsonObject> call = service.updateGuestLanguage(userId, appToken, langCode, UrlList.updateGuestLanguage);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            call.cancel();
                            view.setEnabled(true);
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            view.setEnabled(true);
                            if (response != null) {
                                Log.d("Exhibit app", response.message());
                            }
                            JsonObject jsonObj = response.body();
                            // Success means a non-null body whose "success" field reads "1";
                            // anything else only re-enables the button.
                            boolean success = jsonObj != null && jsonObj.get("success").getAsString().equals("1");
                            if (success) {
                                String msg = jsonObj.get("msg").getAsString();
                                // All tables are cleared so data cached in the old language is not
                                // reused after the restart.
                                db.deleteAllTables();
                                SharedPreferences.Editor editor1 = shPrefer.edit();
                                editor1.putString(ctx.getString(R.string.sh_lang_name_login), selectedLang.getName());
                                editor1.commit();
                                Utils.showAleartDialogSubmit(ctx, msg);
                                Intent i = new Intent(ctx, MainActivity.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                        }
                    });
                    // The master word load for the new language starts right after the request is
                    // queued, not after its response.
                    DrawerUtils.getMasterWords(selectedLang.getCode(), ctx, 3);
                } else {
                    view.setEnabled(true);
                    Utils.showAleartDialogSubmit(ctx, getString(R.string.net_connection_error));
                }
                break;
        }
    }

    /**
     * Binds every view and sets the shared state: ctx is the host activity, the static
     * apiInterface and shPrefer are created, and langCode is cached. drawer, nav_left_view with
     * iv_profile1, and drawer_main are looked up in the host activity, so its layout must contain
     * them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.profile_activity, container, false);
        ctx = getActivity();
        apiInterface = APIClient.getClient().create(APIInterface.class);
        toolbar = view.findViewById(R.id.toolbar);
        // The navigation drawer belongs to the activity, so the menu buttons can only toggle it
        // when the host layout defines it.
        drawer = getActivity().findViewById(R.id.drawer);

        LinearLayout imgMenu = view.findViewById(R.id.iv_restLogo);
        navLeftView = getActivity().findViewById(R.id.nav_left_view);
        // The drawer header's avatar is kept so picked images appear in both places at once.
        drawerImage = navLeftView.findViewById(R.id.iv_profile1);


        db = new DatabaseHandler(ctx);
        // Private preferences file named by shared_key; every sh_* key in this class is read from
        // or written to it.
        shPrefer = ctx.getSharedPreferences(getString(R.string.shared_key), Context.MODE_PRIVATE);
        langCode = shPrefer.getString(getString(R.string.sh_langCode), "");
        profileImg = view.findViewById(R.id.profile_image);
        captureImg = view.findViewById(R.id.capture_img);
        updateProfile = view.findViewById(R.id.update_profile);
        LinearLayout updateProfileLayout = view.findViewById(R.id.update_profile_layout);

        updateProfileLayout.setOnClickListener(this);

        updateProfileBt = view.findViewById(R.id.update_profile_bt);
        update_detail_view = view.findViewById(R.id.update_detail_view);
        languageView = view.findViewById(R.id.language_view);
        langSpinner = view.findViewById(R.id.language_name);
        // languageList is created before the adapter so the adapter holds this exact list.
        // getLanguageList edits it in place and then notifies the adapter.
        languageList = new ArrayList<>();

        drawerMainLayout = ((Activity) ctx).findViewById(R.id.drawer_main);
        // LanguageAdapterView renders the language entries with the spinner_profile row layout.
        langAdapter = new LanguageAdapterView(ctx, R.layout.spinner_profile, languageList);
        langSpinner.setAdapter(langAdapter);
        changeLanguage = view.findViewById(R.id.change_language);
        LinearLayout changeLanguage_layout = view.findViewById(R.id.change_lang_layout);
        changeLanguage_layout.setOnClickListener(this);
        proceedLanguage = view.findViewById(R.id.proceed_language);
        maleRedioBt = view.findViewById(R.id.radio1);
        femaleRedioBt = view.findViewById(R.id.radio2);
        LinearLayout country_name = view.findViewById(R.id.county_name);
        LinearLayout age_group = view.findViewById(R.id.age_group);
        countryEditText = view.findViewById(R.id.county);
        state = view.findViewById(R.id.state);
        ageGroupSpinner = view.findViewById(R.id.age_group_sp);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        contactNo = view.findViewById(R.id.contact_no);
        city = view.findViewById(R.id.city);
        postCode = view.findViewById(R.id.postcode);

        // These three inputs use the default typeface rather than whatever the layout sets.
        name.setTypeface(Typeface.DEFAULT);
        email.setTypeface(Typeface.DEFAULT);
        contactNo.setTypeface(Typeface.DEFAULT);

        // Fresh lists for every view creation; because stateList is static, this also resets it
        // for the static callbacks.
        countryList = new ArrayList<>();
        stateList = new ArrayList<>();


        LinearLayout visitedMuseumLayout = view.findViewById(R.id.visited_museums);
        LinearLayout bookMarkItemLayout = view.findViewById(R.id.bookmark_items);
        visitedMuseumLayout.setOnClickListener(this);
        bookMarkItemLayout.setOnClickListener(this);

        userNameTxt = view.findViewById(R.id.userName);
        userJobText = view.findViewById(R.id.userJob);
        visited_museum_txt = view.findViewById(R.id.visited_museum_txt);
        bookmark_item_txt = view.findViewById(R.id.bookmark_item_txt);
        anonymousTxt = view.findViewById(R.id.anonymous_txt);
        visited_museum = view.findViewById(R.id.visited_museum);
        item_saved_offline = view.findViewById(R.id.item_saved_offline);
        anonymousCheckbox = view.findViewById(R.id.checkbox);
        inputName = view.findViewById(R.id.input_name);
        inputEmail = view.findViewById(R.id.input_email);
        inputContactNo = view.findViewById(R.id.input_contact_no);
        inputPostCode = view.findViewById(R.id.input_postcode);
        inputCity = view.findViewById(R.id.input_city);
        genderTxt = view.findViewById(R.id.gender_txt);
        country_input  = view.findViewById(R.id.input_county);
        state_input = view.findViewById(R.id.input_state);
        dob_input = view.findViewById(R.id.input_dob);
        optionTxt = view.findViewById(R.id.options);

        // Both the menu layout and the menu button are registered so either one toggles the
        // drawer.
        imgMenu.setOnClickListener(this);
        updateProfile.setOnClickListener(this);
        changeLanguage.setOnClickListener(this);
        captureImg.setOnClickListener(this);
        ImageView imgMenu_bt = view.findViewById(R.id.iv_restLogo_bt);
        imgMenu_bt.setOnClickListener(this);
        updateProfileBt.setOnClickListener(this);
        proceedLanguage.setOnClickListener(this);
        return view;
    }

    /**
     * Static so filter can call it. A failure only cancels the call and leaves stateList as it
     * was; a non-null body is passed to setState.
     */
    public static void getStateList(String url) {
        Call<JsonObject> call2 = apiInterface.getStateData(url);
        call2.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response without a body is ignored, so the previous state list stays.
                if (response.body() != null) {
                    setState(response.body());
                }
            }
        });

    }

    /**
     * Fetches countries for the URL built in onActivityCreated; a non-null body is parsed by
     * setCountry and a failure is dropped.
     */
    public void getCountryList(String url) {
        Call<JsonObject> call2 = apiInterface.getCountryData(url);
        call2.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    setCountry(response.body());
                }
            }
        });

    }

    /**
     * Appends the server countries to countryList with a prompt entry of id "0" at the head, then
     * shows the saved country's name. For example, data [{id:"5",name:"A"},{id:"7",name:"B"}] with
     * countryOldValue "7" yields [("0",prompt),("5","A"),("7","B")], and the field shows "B".
     */
    private void setCountry(JsonObject jobj) {
        String countryId, countryName;
        JsonArray jsonArray = null;
        // Without a "data" array nothing is added, and the field keeps the prompt text.
        if (jobj.has("data")) {
            jsonArray = jobj.getAsJsonArray("data");
        }
        if (jsonArray != null) {
            // A missing id or name becomes "", so such an entry is still added with blank values.
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject subJsonObj = jsonArray.get(i).getAsJsonObject();
                countryId = "";
                if (subJsonObj.has("id")) {
                    countryId = subJsonObj.get("id").getAsString();
                }
                countryName = "";
                if (subJsonObj.has("name")) {
                    countryName = subJsonObj.get("name").getAsString();
                }
                // The prompt is added only together with the first country, so an empty array
                // produces no prompt either.
                if (i == 0) {
                    countryList.add(new LangModel("0", shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""), ""));
                    countryList.add(new LangModel(countryId, countryName, ""));
                } else {
                    countryList.add(new LangModel(countryId, countryName, ""));
                }
            }
            // The search stops at the first id equal to the saved one; no match leaves the field
            // text unchanged.
            for (int i = 0; i < countryList.size(); i++) {
                LangModel itemModel = countryList.get(i);
                if (itemModel.getId().equals(countryOldValue)) {
                    countryEditText.setText(itemModel.getName());
                    break;
                }
            }
        }
    }

    /**
     * Loads languages for Utils.clientId. The list always starts with two fixed entries,
     * ("0","Select Language","00") and ("1","English","en"), followed by the server's entries.
     */
    public void getLanguageList() {
        String clientId = Utils.clientId + "";
        Call<JsonObject> call = apiInterface.doGetListLanguage(clientId, UrlList.selectLanguage);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Clearing first means a repeated load replaces the entries instead of duplicating
                // them.
                if (languageList != null && languageList.size() > 0) {
                    languageList.clear();
                }
                Log.d("TAG", response.code() + "");
                if (response.body() != null) {
                    JsonArray jsonArray = response.body().getAsJsonArray("data");
                    boolean flag = false;
                    // Each server entry must have id, name and code, and the body must contain
                    // "data", because these are read without has checks.
                    for (JsonElement element : jsonArray) {
                        JsonObject language = element.getAsJsonObject();
                        if (!flag) {
                            flag = true;
                            languageList.add(new LangModel("0", "Select Language", "00"));
                            languageList.add(new LangModel("1", "English", "en"));
                            languageList.add(new LangModel(language.get("id").getAsString(), language.get("name").getAsString(), language.get("code").getAsString()));
                        } else {
                            languageList.add(new LangModel(language.get("id").getAsString(), language.get("name").getAsString(), language.get("code").getAsString()));
                        }

                    }
                    // The adapter is notified after the in-place rebuild so the spinner shows the
                    // new entries.
                    langAdapter.notifyDataSetChanged();
                    // Selects the first entry whose code equals the saved language code; for
                    // example, a saved "en" selects index 1. With no match the spinner keeps its
                    // current position.
                    for (int i = 0; i < languageList.size(); i++) {
                        LangModel itemModel = languageList.get(i);
                        if (itemModel.getCode().equals(langOldValue)) {
                            langSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /*
    * uploads the compressed profile image to the server
    * */
    private void uploadFile(File file, String userId, String imgName, String appTokenId) {
        // Sends the compressed image as the multipart part "image" under the file's own name,
        // together with three form fields: user id, image name and app token.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The part's file name comes from the File itself, while imgName travels separately as a
        // form field.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        // Plain text fields are sent with the multipart form media type.
        RequestBody guestId = RequestBody.create(MultipartBody.FORM, userId);
        RequestBody fileName = RequestBody.create(MultipartBody.FORM, imgName);
        RequestBody appToken = RequestBody.create(MultipartBody.FORM, appTokenId);
        // The endpoint URL is passed as an argument, so the interface method takes a dynamic URL.
        Call<JsonObject> call = apiInterface.uploadProfile(guestId, fileName, appToken, body, UrlList.updateGuestProfile);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Logs the HTTP status message under the app name.
                Log.d(ctx.getString(R.string.app_name), response.message());
                JsonObject jsobj = null;
                if (response.body() != null) {
                    jsobj = response.body();
                    String status = jsobj.get("success").getAsString();
                    // Only status "1" is told as a success and stores the local compressed path
                    // via Utils.storeImageUrl; onResume later loads the avatar from it with Glide.
                    if (status.equals("1")) {
                        Utils.showAleartDialogSubmit(ctx, lableModel.getProfile_update_success());
                        String path = file.getAbsolutePath();
                        Utils.storeImageUrl(path, ctx);
                    }
                }
            }
        });
    }

    /**
     * Posts the profile fields with the current language code. The tapped button is disabled until
     * either callback runs.
     */
    private void updateProfile(String url, String email, String contactNo, String city, String pin, String age, String gender, String name, String country, String state, String loginType, String userId, String appTokenId, View view) {
        // Disabling the button blocks a second submission while this one is pending.
        view.setEnabled(false);
        // The language code is read from preferences at send time, so a language chosen earlier in
        // this session is included.
        String langcode = shPrefer.getString(getString(R.string.sh_langCode), "");
        Call<JsonObject> call = apiInterface.getUpdateProfile(langcode, email, contactNo, city, pin, age, gender, name, country, state, loginType, userId, appTokenId, url);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                view.setEnabled(true);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                view.setEnabled(true);
                JsonObject jsobj = response.body();
                // A missing body ends the handling silently, with the button already re-enabled.
                if (jsobj == null) {
                    return;
                }
                // Only "success" equal to "1" counts; the body must contain that field because it
                // is read directly.
                String status = jsobj.get("success").getAsString();

                if (status.equals("1")) {
                    // Local storage gets the state's display text from the field, while the server
                    // received the state id from its tag.
                    Utils.storeCredentials(email, name, gender, contactNo, age, country,
                            ProfileFragment.state.getText().toString(), city,
                            pin, ctx);
                    if (drawerMainLayout != null) {
                        drawerMainLayout.setVisibility(View.VISIBLE);
                    }
                    Utils.showAleartDialogSubmit(ctx, lableModel.getProfile_update_success());
                    update_detail_view.setVisibility(View.GONE);
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // On success the screen is replaced by AboutMuseumFragment in fragment_layout,
                    // and the transaction is added to the back stack so Back returns here.
                    fragmentTransaction.replace(R.id.fragment_layout, new AboutMuseumFragment()).addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Runs on every return to the screen: it checks that a user id is stored, warns when offline
     * and reloads the avatar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With no stored user id, the session-expired dialog is shown and given an intent for
        // LoginActivity.
        if (!shPrefer.contains(getString(R.string.sh_id))) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getSessionExpired(), new Intent(ctx, LoginActivity.class));
        }
        // The offline Snackbar is anchored to coordinator_layout in this fragment's view. Its
        // Close action does nothing itself, and Snackbar dismisses when its action is tapped.
        if (!Utils.networkChecked(ctx)) {
            Snackbar snackbar = Snackbar
                    .make(getView().findViewById(R.id.coordinator_layout), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            View snackBarView = snackbar.getView();
            // The cast holds because the Snackbar is attached inside a CoordinatorLayout; the
            // margins are zeroed so it sits flush with the edges.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
            params.setMargins(0, 0, 0, 0); // set snackBar position
            snackBarView.setLayoutParams(params);
            snackbar.show();
        }

        // sh_image_url may hold a server URL or the local path saved by uploadFile; Glide loads
        // either.
        String imageUrl = shPrefer.getString(getString(R.string.sh_image_url), "");
        // A half-size thumbnail is shown first; an empty or failing source shows the face_profile
        // drawable.
        Glide.with(ctx).load(imageUrl).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.drawable.face_profile).error(R.drawable.face_profile)).into(profileImg);

    }

    /**
     * Rebuilds stateList from a state response. A "success" of "0" means no states, and the field
     * is reset to the prompt with tag "0" when a "sh_state" key exists. Otherwise the entries are
     * added with a prompt of id "0" at the head.
     */
    private static void setState(JsonObject data) {
        String stateId, stateName;
        JsonArray jsonArray = null;
        // Clearing first makes every response replace the previous list, for example after the
        // country changes.
        if (stateList != null) {
            stateList.clear();
        }
        // A response without a "success" field is treated like a normal list response.
        if (data.has("success") && data.get("success").getAsString().equals("0")) {

            // This key is the literal "sh_state", not a string resource like the other preference
            // keys.
            if (shPrefer.contains("sh_state")) {
                state.setText(lableModel.getState());
                state.setTag("0");
            }

        } else {
            // The field is back at the prompt until an entry matches the stored state, so a state
            // of the previously chosen country is not submitted with this one.
            state.setText(lableModel.getState());
            state.setTag("0");
            // No "data" array leaves the list empty after the clear.
            if (data.has("data")) {
                jsonArray = data.getAsJsonArray("data");
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject subJsonObj = jsonArray.get(i).getAsJsonObject();
                    stateId = "";
                    if (subJsonObj.has("id")) {
                        stateId = subJsonObj.get("id").getAsString();
                    }
                    stateName = "";
                    if (subJsonObj.has("name")) {
                        stateName = subJsonObj.get("name").getAsString();
                    }
                    // An entry whose id and name are both empty stops processing at once, keeping
                    // only the entries added so far.
                    if (!stateId.equals("") || !stateName.equals("")) {
                        if (lableModel.getState() != null) {
                            // When the stored state name equals this entry's name, the field shows
                            // that name and its tag takes the entry's id, which the update button
                            // later submits.
                            if (shPrefer.getString("sh_state", "").equals(stateName)) {
                                state.setText(shPrefer.getString("sh_state", ""));
                                state.setTag(stateId);
                            }
                        }
                        // As with countries, the prompt is inserted only together with the first
                        // valid entry. For example, [{id:"3",name:"S"}] yields
                        // [("0",prompt),("3","S")].
                        if (i == 0) {
                            stateList.add(new LangModel("0", lableModel.getState(), ""));
                            stateList.add(new LangModel(stateId, stateName, ""));
                        } else {
                            stateList.add(new LangModel(stateId, stateName, ""));
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Offers capture, pick and cancel, using translated labels. The tapped option is identified by
     * comparing its text with the label model, so the three labels must differ.
     */
    public void selectimage() {
        // The array is final so the click handler can read the chosen option's text.
        final CharSequence[] options = {lableModel.getCaputreImage(), lableModel.getSelectImg(), lableModel.getCancel()};
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("");
        // Not cancelable, so Back or an outside tap does not close the dialog; the cancel option
        // does.
        builder.setCancelable(false);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                // Capture needs both CAMERA and READ_EXTERNAL_STORAGE. The first missing one is
                // requested under CAMERA_PERMISSION_CODE, and onRequestPermissionsResult continues
                // the chain.
                if (options[which].equals(lableModel.getCaputreImage())) {
                    if (isParmissionAllow(Manifest.permission.CAMERA)) {
                        if (isParmissionAllow(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            captureImage();
                        } else {
                            askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, CAMERA_PERMISSION_CODE);
                        }
                    } else {
                        askForPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_CODE);
                    }

                } else if (options[which].equals(lableModel.getSelectImg())) {
                    // Gallery access needs storage permission; if it is missing, the request uses
                    // pickImageRequestCode so the case 1 branch opens the picker after the grant.
                    if (isParmissionAllow(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, pickImageRequestCode);
                    } else {
                        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, pickImageRequestCode);
                    }

                } else if (options[which].equals(lableModel.getCancel())) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Checks the fields in a fixed order (name, email, phone, country, age group) and stops at the
     * first failure, showing its message. For example, name "A" with an empty email sets the email
     * error, returns false and checks nothing further.
     */
    public boolean validateUser() {
        boolean flag = false;
        String name1 = name.getText().toString().trim();
        String email1 = email.getText().toString().trim();
        String phone = contactNo.getText().toString().trim();
        String city1 = city.getText().toString().trim();
        String postCode1 = postCode.getText().toString().trim();
        // Values are trimmed, so input that is only spaces counts as empty.
        if (name1.isEmpty()) {
            name.setError(lableModel.getFillName());
        } else if (email1.isEmpty()) {
            email.setError(lableModel.getFill_email());
        } else if (phone.isEmpty()) {
            contactNo.setError(lableModel.getNew_pwd_require());
            Utils.showAleartDialogSubmit(ctx, lableModel.getNew_pwd_require());
        } else if (countryEditText.getText().toString().equals(shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""))) {
            Toast.makeText(ctx, shPrefer.getString(getString(R.string.sh_selectCountry_txt), ""), Toast.LENGTH_SHORT).show();
        } else if (ageGroupSpinner.getText().toString().equals(lableModel.getSelectAgeGroup())) {
            Utils.showAleartDialogSubmit(ctx, lableModel.getSelectAgeGroup());
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Posts the anonymous flag ("1" or "0") for the stored user. The checkbox is disabled while
     * the request is pending and re-enabled by either callback.
     */
    private void setAnonymous(String isAnonymous) {
        // Disabling the checkbox stops further toggles from sending overlapping requests.
        anonymousCheckbox.setEnabled(false);
        String appTokenId = shPrefer.getString(getString(R.string.sh_appToken_id), "");
        String userId = shPrefer.getString(getString(R.string.sh_id), "");

        // The endpoint URL is passed as an argument, as in the other calls here.
        Call<JsonObject> call = apiInterface.setAnonymous(userId, isAnonymous, appTokenId, UrlList.setAnonymous);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                anonymousCheckbox.setEnabled(true);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                anonymousCheckbox.setEnabled(true);
                if (response != null) {
                    JsonObject body = response.body();
                    // Only a body whose "success" reads "1" stores the flag locally through
                    // Utils.setAnonymous; any other body shows the network-lost message.
                    if (body != null && body.has("success") && body.get("success").getAsString().equals("1")) {
                        Utils.setAnonymous(isAnonymous,ctx);
                    } else {
                        Utils.showAleartDialogSubmit(ctx,lableModel.getNetwork_lost());
                    }
                }
            }
        });


    }
}
