/*
 * Static helpers for an Android app that cover storage paths, content-URI resolution,
 * unit-to-pixel conversion, view id generation, a device summary, share and app-store intents,
 * icon lookup, status bar tinting, locale switching, view fades, Danish phone validation, media
 * file naming, PNG saving, input tinting, toolbar titles and keyboard hiding. The methods take
 * everything they need as arguments, apart from two pieces of shared static state:
 * storageDirectory, computed once at class load, and the atomic view-id counter. Loading the
 * class, and the pixel converters, rely on DialogNetApplication.getInstance() already returning
 * the running application.
 */
package dk.daltario.stp.dialognet.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.BuildConfig;
import dk.daltario.stp.dialognet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Type selectors for getOutputMediaFile; any value other than these two makes it return null.
     */
    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;
    /**
     * External storage root plus the package name, fixed once by the static block;
     * getStorageDirectory hands it out only when it exists or can be created.
     */
    private static String storageDirectory;

    static {
        // Runs on first use of Utils, so the application instance must be reachable before any
        // Utils method is called.
        storageDirectory = Environment.getExternalStorageDirectory() + "/" + DialogNetApplication.getInstance().getPackageName();
    }

    /**
     * The start value is subtracted from Date.getTime(), so it must be a millisecond timestamp
     * despite its name; start 1000 and end 1250 logs "action: 250ms".
     */
    public static void logOperationTime(String tag, String action, long startTimeSeconds) {
        long endTimeSeconds = new Date().getTime();
        Log.d(tag, action + ": " + (endTimeSeconds - startTimeSeconds) + "ms");
    }

    /**
     * False for null and for any URI whose string form lacks this fixed content-provider prefix;
     * only a substring test, so the prefix may appear anywhere.
     */
    public static boolean isFileFromCloud(Uri uri) {
        return uri != null && uri.toString().contains("content://com.google.android.apps.photos.content");
    }

    /**
     * Returns the app folder when it is already a directory or mkdir succeeds, otherwise the
     * external storage root; mkdir creates only the last path segment, so a missing parent or a
     * plain file with that name leads to the fallback.
     */
    public static String getStorageDirectory() {
        String directoryPath;

        File storageDir = new File(storageDirectory);
        if (storageDir.isDirectory()) {
            directoryPath = storageDirectory;
        } else {
            boolean attempted = new File(storageDirectory).mkdir();
            directoryPath = attempted ? storageDirectory : Environment.getExternalStorageDirectory().toString();
        }

        return directoryPath;
    }


    /**
     * Try to return the absolute file path from the given Uri
     *
     * @param context
     * @param contentUri
     * @return the file path or null
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        // Starting from the empty string means any exception in the try returns "" rather than
        // null.
        String realPath = "";

        String[] proj = {MediaStore.Images.Media.DATA};

        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                realPath = contentUri.getPath();
                return realPath;
            }

            int column_index;
            ContentResolver cR = context.getContentResolver();

            // The MIME type picks the image or video column; a provider reporting no type makes
            // this line throw, and the catch then leaves the result as "".
            if (cR.getType(contentUri).contains("image")) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            } else {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            }

            // An empty cursor makes the following getString throw, which is caught and yields "".
            cursor.moveToFirst();

            realPath = cursor.getString(column_index);
            if(realPath==null) {
                realPath = contentUri.getLastPathSegment();
            }
        } catch (Exception e) {
            // Catch the SQLiteException: "no such column: _data"
            // We have already set realPath to "" in case of exception
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return realPath;
    }

    /**
     * Returns -1 for null, empty, non-numeric or out-of-range input, so a real "-1" cannot be told
     * apart from a failure; "12" gives 12, "12a" gives -1.
     */
    public static long parseLong(String value) {
        long parsedInt;
        try {
            parsedInt = Long.parseLong(value);
        } catch (Exception e) {
            parsedInt = -1;
        }
        return parsedInt;
    }

    /**
     * Both bounds are inclusive: randInt(3, 5) calls nextInt(3), giving 0 to 2, then adds 3 to
     * give 3 to 5; max below min makes the bound zero or negative and nextInt throws
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Scaled pixels include the user's font scale; the cast truncates, so 10 sp at scaled density
     * 1.33 gives 13.3 and returns 13.
     */
    public static int convertSpToPixels(int sp) {
        Resources r = DialogNetApplication.getInstance().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * From API 21 the theme-aware overload resolves theme attributes inside the drawable; older
     * versions use the single-argument call.
     */
    public static Drawable getDrawable(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Null views are ignored; View.setBackground exists only from API 16, hence the
     * greater-than-15 check, and older versions use the deprecated setter.
     */
    public static void setBackground(View v, Drawable d) {
        if (v != null) {
            if (Build.VERSION.SDK_INT > 15) {
                v.setBackground(d);
            } else {
                v.setBackgroundDrawable(d);
            }
        }
    }

    /**
     * Multiplies by the screen density and truncates, e.g. 16 dp at density 2.0 gives 32 px, at
     * 1.33 gives 21.28 and returns 21.
     */
    public static int convertDipToPixels(int dip) {
        Resources r = DialogNetApplication.getInstance().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Multiplies by the horizontal dots per inch, so the same inch count varies by device.
     */
    public static int convertInchToPixels(int inch) {
        Resources r = DialogNetApplication.getInstance().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inch, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Shared by every caller across threads; starts at 1 so the first generated id is 1, never 0.
     */
    private static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in
     * View#setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread changed the counter between get and
        // compareAndSet, the loop rereads and tries again, so no two callers get the same value.
        // The returned value is the one read before the increment; when it reaches 0x00FFFFFF the
        // stored next value wraps to 1 and the sequence restarts.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Diagonal in inches is the pixel hypotenuse over densityDpi, e.g. 1080 by 1920 at 480 dpi
     * gives sqrt(4852800), about 2202.9, divided by 480, about 4.59.
     */
    public static String deviceInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        double x = Math.pow(width, 2);
        double y = Math.pow(height, 2);
        double diagonal = Math.sqrt(x + y) / densityDpi;

        // Positional format specifiers fill each line in order; %6$f prints the diagonal with six
        // decimals, and the base URL is read from AppSettings at call time.
        return String.format("App Name: %1$s\n" +
                        "Version Code: %2$d\n" +
                        "Version Number: %3$s\n" +
                        "BaseURL:%4$s\n" +
                        "StatisticURL: %5$s\n" +
                        "Screen size: %6$f inch\n" +
                        "Screen density: %7$d dpi\n" +
                        "Screen sw(dp): %8$d dp\n",
                context.getResources().getString(R.string.app_name),
                BuildConfig.VERSION_CODE,
                BuildConfig.VERSION_NAME,
                AppSettings.getInstance().getBaseUrl(),
                "http://stats.example/AWService.asmx/SetStatistic",
                diagonal,
                densityDpi,
                context.getResources().getConfiguration().smallestScreenWidthDp);
    }

    /**
     * Builds one send intent with a single recipient and adds the attachment only for a non-null
     * URI; the chooser title comes from a string resource, and when no app can handle it nothing
     * happens and no error reaches the caller.
     */
    public static void sendEmail(FragmentActivity activity, String messageType, String messageEmail, String messageTitle, String messageText, Uri messageFilePath) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType(messageType);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{messageEmail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, messageTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        if (messageFilePath != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, messageFilePath);
        }
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.detail_screen_share_dialog_label)));
        } catch (ActivityNotFoundException ex) {
            // no app can handle the share intent
        }
    }

    /**
     * Maps each known icon name to its drawable id and any other name to 0, which callers can test
     * for; a null name throws NullPointerException because a String switch calls hashCode.
     */
    public static int getIconId(String iconName) {
        int iconResId;

        switch (iconName) {
            case "sun_icon":
                iconResId = R.drawable.sun_icon;
                break;
            case "moon":
                iconResId = R.drawable.moon;
                break;
            case "present":
                iconResId = R.drawable.present;
                break;
            case "dance":
                iconResId = R.drawable.dance;
                break;
            case "music_library_icon":
                iconResId = R.drawable.music_library_icon;
                break;
            case "gymnastic":
                iconResId = R.drawable.gymnastic;
                break;
            case "party":
                iconResId = R.drawable.party;
                break;
            case "cards":
                iconResId = R.drawable.cards;
                break;
            case "coffee":
                iconResId = R.drawable.coffee;
                break;
            case "speech":
                iconResId = R.drawable.speech;
                break;
            case "violin":
                iconResId = R.drawable.violin;
                break;
            case "trumpet":
                iconResId = R.drawable.trumpet;
                break;
            case "guitar":
                iconResId = R.drawable.guitar;
                break;
            case "heart":
                iconResId = R.drawable.heart;
                break;

            case "alert":
                iconResId = R.drawable.alert;
                break;
            case "bus":
                iconResId = R.drawable.bus;
                break;
            case "cake":
                iconResId = R.drawable.cake;
                break;
            case "calendar":
                iconResId = R.drawable.calendar;
                break;
            case "car":
                iconResId = R.drawable.car;
                break;
            case "church":
                iconResId = R.drawable.church;
                break;
            case "easter":
                iconResId = R.drawable.easter;
                break;
            case "flag":
                iconResId = R.drawable.flag;
                break;
            case "happy":
                iconResId = R.drawable.happy;
                break;
            case "laugh":
                iconResId = R.drawable.laugh;
                break;
            case "map":
                iconResId = R.drawable.map;
                break;
            case "meeting":
                iconResId = R.drawable.meeting;
                break;
            case "music":
                iconResId = R.drawable.music;
                break;
            case "sad":
                iconResId = R.drawable.sad;
                break;
            case "study":
                iconResId = R.drawable.study;
                break;
            case "study2":
                iconResId = R.drawable.study2;
                break;
            case "tree":
                iconResId = R.drawable.tree;
                break;
            case "noicon":
                iconResId = R.drawable.noicon;
                break;

            default:
                iconResId = 0;
                break;
        }

        return iconResId;
    }

    /**
     * Does nothing below API 21; otherwise the window is set to draw its own status bar
     * background, translucency is cleared, and a darker shade of the given colour is applied.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(darkeningColor(color));
        }
    }

    /**
     * Converts to HSV, scales the value component by 0.85 and keeps hue and saturation, so pure
     * red keeps its hue with the red channel at roughly 85 percent of 255.
     */
    private static int darkeningColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.85f; // value component
        int darkColor = Color.HSVToColor(hsv);

        // HSVToColor always produces an opaque colour, so the input's alpha is copied back onto
        // the darkened RGB.
        return Color.argb(Color.alpha(color), Color.red(darkColor), Color.green(darkColor), Color.blue(darkColor));
    }

    /**
     * Sets both the process-wide default locale and the base context's resources to Danish; only
     * resources loaded through that base context after this call follow the new locale.
     */
    public static void setAppLocaleToDanish(ContextWrapper contextWrapper) {
        // SETTING LOCAL
        Locale locale = new Locale("da", "DK");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        contextWrapper.getBaseContext().getResources().updateConfiguration(config, contextWrapper.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Default fade-out length is 300 ms.
     */
    public static void changeViewAlphaToMin(View view) {
        changeViewAlphaToMin(view, 300);
    }

    public static void changeViewAlphaToMin(View view, int duration) {
        // Skips null views and views already at zero alpha, so repeated calls do not restart a
        // finished fade.
        if (view != null && view.getAlpha() > 0) {
            view.animate().alpha(0.0f).setDuration(duration).start();
        }
    }

    /**
     * Counterpart to the fade-out with the same 300 ms default.
     */
    public static void changeViewAlphaToMax(View view) {
        changeViewAlphaToMax(view, 300);
    }

    public static void changeViewAlphaToMax(View view, int duration) {
        if (view != null && view.getAlpha() < 255) {
            view.animate().alpha(255.0f).setDuration(duration).start();
        }
    }

    /**
     * Null or empty input is invalid; otherwise spaces, hyphens and parentheses are stripped
     * first, so "(+45) 12-34 56 78" becomes "+4512345678" and matches, while seven digits fail.
     */
    public static boolean isValidDanishPhoneNumber(String phoneNumber) {
        boolean valid = false;
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            phoneNumber = preparePhoneNumber(phoneNumber);
            // Two alternatives allow space-separated or hyphen-separated digit pairs, each with an
            // optional +45 prefix in optional parentheses; after preparePhoneNumber, input that
            // matches is an optional "+45" followed by exactly eight digits.
            Pattern p = Pattern.compile("(^((\\(?\\+45\\)?)?)(\\s?\\d{2}\\s?\\d{2}\\s?\\d{2}\\s?\\d{2})$)" + "|(^((\\(?\\+45\\)?)?)(\\-?\\d{2}\\-?\\d{2}\\-?\\d{2}\\-?\\d{2})$)");
            Matcher m = p.matcher(phoneNumber);
            valid = m.matches();
        }
        return valid;
    }

    /**
     * Null or empty gives ""; otherwise runs of whitespace, hyphens and parentheses are removed
     * and everything else is kept, so "+45 (12) 34-56" becomes "+45123456".
     */
    public static String preparePhoneNumber(String phoneNumber) {
        return (phoneNumber != null && !phoneNumber.isEmpty()) ? phoneNumber.replaceAll("\\s+", "").replaceAll("\\-+", "").replaceAll("\\(+", "").replaceAll("\\)+", "") : "";
    }

    /**
     * The extension is taken from the URL text; null comes back when MimeTypeMap has no type
     * registered for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Uri getOutputMediaFileUri(int type){
        // Uri.fromFile requires a non-null file, so a null from getOutputMediaFile returns null here.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a path in a subfolder of the public Pictures directory, creating missing parents, and
     * returns null if creation fails or the type is unknown. Only the name is made, not the file;
     * the timestamp has second precision, so two calls of the same type within one second give the
     * same path.
     */
    public static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Writes the bitmap as PNG into the app's private files directory under the current
     * millisecond time; PNG is lossless, so the quality argument 90 does not change the output.
     * Returns the absolute path, or null if opening, compressing or closing fails.
     */
    public static String saveVideoPreview(Context context, Bitmap image) {
        String savedImagePath = null;

        String imageFileName = System.currentTimeMillis() + ".png";

        FileOutputStream fOut;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fOut = context.openFileOutput(imageFileName, Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
            savedImagePath = context.getFilesDir() + "/" + imageFileName;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
        }
        return savedImagePath;
    }

    /**
     * The layout must already contain an EditText. The colour goes to highlight, hint and
     * background; the tinted background is set back on the field, then the background is mutated
     * so the SRC_ATOP colour filter stays on this view's drawable and does not spread to other
     * views sharing the same drawable state.
     */
    public static void setColorForInput(TextInputLayout inputLayout, int color) {
        inputLayout.getEditText().setHighlightColor(color);
        inputLayout.getEditText().setHintTextColor(color);
        Drawable wrappedDrawable = inputLayout.getEditText().getBackground();
        DrawableCompat.setTint(wrappedDrawable, color);
        setBackground(inputLayout.getEditText(), wrappedDrawable);
        inputLayout.getEditText().getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Picks a create or edit title by node type; "docMessage" and "message_type" share the message
     * title, and unknown or null types get the generic item title because the constants are on the
     * left of equals. Any other mode, including null, gives an empty title.
     */
    public static String makeToolbarTitle(Context context, StpBaseEntity.Mode mode, String nodeType) {
        String toolbarTitle;
        if (mode == StpBaseEntity.Mode.CREATE) {
            if ("docEvent".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_new_event_label);
            } else if ("docArticle".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_new_article_label);
            } else if ("docMessage".equals(nodeType) || "message_type".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_new_message_label);
            } else {
                toolbarTitle = context.getString(R.string.create_screen_new_item_label);
            }
        } else if (mode == StpBaseEntity.Mode.EDIT) {
            if ("docEvent".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_edit_event_label);
            } else if ("docArticle".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_edit_article_label);
            } else if ("docMessage".equals(nodeType) || "message_type".equals(nodeType)) {
                toolbarTitle = context.getString(R.string.create_screen_edit_message_label);
            } else {
                toolbarTitle = context.getString(R.string.create_screen_edit_item_label);
            }
        } else {
            toolbarTitle = "";
        }

        return toolbarTitle;
    }

    /**
     * Does nothing for a null context or an empty message. The positive button opens the app's
     * store page through the market: scheme and falls back to the web URL when no app handles that
     * scheme; the negative button only dismisses.
     */
    public static void showNotSupportedApiError(final Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.update_app_button_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = context.getPackageName();
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel_label, null)
                    .create();

            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Hides the keyboard only when some view in the activity has focus, since its window token is
     * needed; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
