/*
 * Opens Google Docs and Sheets links in their own apps. Callers first check whether the matching
 * app is installed, then either open the URL in it or send the user to the app's store page. Each
 * public method only binds one of the two package names to a shared private helper.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class GoogleDocsHelper {

    private static final String DOCS_APP = "com.google.android.apps.docs.editors.docs";
    private static final String SHEETS_APP = "com.google.android.apps.docs.editors.sheets";


    public static void openDocsDocuments(String url, Context context){
        openGoogleDocument(DOCS_APP, url, context);
    }

    public static void openSheetsDocuments(String url, Context context){
        openGoogleDocument(SHEETS_APP, url, context);
    }

    public static boolean isDocsAppInstalled(Context context) {
        return isAppInstalled(DOCS_APP, context);
    }

    public static boolean isSheetsAppInstalled(Context context) {
        return isAppInstalled(SHEETS_APP, context);
    }

    public static void requestDocsAppInstallationFromMarket(Context context){
        requestAppInstallationFromMarket(DOCS_APP, context);
    }

    public static void requestSheetsAppInstallationFromMarket(Context context){
        requestAppInstallationFromMarket(SHEETS_APP, context);
    }

    /**
     * Queries every activity that can VIEW the URL and keeps those whose lowercased package name
     * is contained in the given app name. With the Sheets name, an activity in
     * com.google.android.apps.docs.editors.sheets matches, and so would one in the shorter
     * com.google.android.apps.docs, since it is a substring.
     */
    private static void openGoogleDocument(String app ,String url, Context context){
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setData(Uri.parse(url));
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        Intent targetedShare;
        for (ResolveInfo info: resInfo) {
            targetedShare = new Intent(android.content.Intent.ACTION_VIEW);
            String infoPackageName = info.activityInfo.packageName.toLowerCase();
            if (app.contains(infoPackageName)) {
                targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                targetedShare.setData(Uri.parse(url));
                // NEW_TASK lets the activity start from a context that is not an Activity, which
                // Android otherwise refuses.
                targetedShare.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                targetedShareIntents.add(targetedShare);
            }
        }
        // Only the first matching activity is launched. When nothing matched, nothing is launched.
        if (!targetedShareIntents.isEmpty()) {
            context.startActivity(targetedShareIntents.get(0));
        }
    }

    private static void requestAppInstallationFromMarket(String uri, Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme with the package name as id opens that app's page in the store app on
        // the device.
        intent.setData(Uri.parse("market://details?id=" +uri));
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An app counts as installed when getPackageInfo finds the package; a missing package throws
     * NameNotFoundException, which becomes false.
     */
    private static boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return installed;
    }
}
