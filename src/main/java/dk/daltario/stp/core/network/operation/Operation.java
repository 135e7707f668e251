/*
 * Base class for the network operations. It holds the per-call options read from the Bundle and
 * decides whether a server response succeeded. It also parses the response Date header and builds
 * success and fail events tagged with the subclass's event type. Subclasses call execute here
 * first so that the option fields are set before they use sendOperationNotification or
 * removeOperationNotification. The options are instance fields, so each execute overwrites those
 * of any earlier call on the same instance.
 */
package dk.daltario.stp.core.network.operation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkPreferences;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.BaseRequest;
import dk.daltario.stp.core.network.response.GeneralBaseResponse;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.client.Header;

public abstract class Operation
{
    /**
     * One shared id, so a new notification with it replaces any earlier one still shown, and a
     * cancel clears it.
     */
    protected static final int GET_DATA_NOTIFICATION_ID = 100;

    /**
     * Bundle keys read by execute; SynchronizeOfflineOperation sets MEEK_REQUEST to true for the
     * requests it sends.
     */
    public static final String MEEK_REQUEST = "meek_request";
    public static final String SHOW_NOTIFICATIONS = "show_notifications";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_TEXT = "notification_text";

    boolean isMeekRequest = false;
    boolean showNotifications = false;

    String notificationTitle;
    String notificationText;

    /**
     * args must not be null; missing keys give false for the flags and null for the title and
     * text.
     */
    public void execute(final BaseRequest request, Bundle args)
    {
        isMeekRequest = args.getBoolean(MEEK_REQUEST, false);

        showNotifications = args.getBoolean(SHOW_NOTIFICATIONS, false);
        notificationTitle = args.getString(NOTIFICATION_TITLE);
        notificationText = args.getString(NOTIFICATION_TEXT);
    }

    public boolean handleResponse(GeneralBaseResponse resp)
    {
        // Success only when the status string is exactly "1"; a null response, missing
        // dataResponse or null status all count as failure, as does "0".
        return resp != null && resp.getDataResponse() != null && resp.getDataResponse().getStatus() != null && resp.getDataResponse().getStatus().equals("1");
    }

    /**
     * Returns null instead of throwing when the header list is null, has no "Date" entry, or the
     * value does not match the pattern.
     */
    public Date getDateFromHeader(List<Header> headers)
    {
        Date headerDate = null;
        try
        {
            Map<String, String> headersMap = new HashMap<String, String>();
            for (Header header : headers)
            {
                // Header names are used as exact map keys, so only a header named exactly "Date"
                // is found; if a name repeats, the last value wins.
                headersMap.put(header.getName(), header.getValue());
            }
            String temp_date = headersMap.get("Date");
            // A fixed en-US locale keeps parsing independent of the device locale.
            headerDate = NetworkPreferences.stringToDate(temp_date, NetworkConfig.getHeaderTimePattern(), new Locale("en", "US"));
        }
        catch(NullPointerException e)
        {
        }
        catch (ParseException e)
        {
        }

        return headerDate;
    }

    protected BaseEvent createSuccessEvent(BaseRequest baseRequest)
    {
        // The sender tag lets subscribers match the event to their own request; the request type
        // is included as well.
        return new OperationSuccess(baseRequest.getSenderTag(), getEventType(), baseRequest.getType());
    }

    protected BaseEvent createFailEvent(BaseRequest baseRequest, String responseCode, String message)
    {
        // Codes used in this package are the server status, "-2" or "0".
        return new OperationFail(baseRequest.getSenderTag(), getEventType(), responseCode, message);
    }

    protected abstract EventType getEventType();

    protected void sendOperationNotification(int notificationId)
    {
        // Uses the system sync icon and the title and text taken from the Bundle of the last
        // execute.
        sendOperationNotification(notificationId, android.R.drawable.ic_popup_sync, notificationTitle, notificationText);
    }

    protected void sendOperationNotification(int notificationId, int smallIcon, String title, String text)
    {
        // Does nothing unless SHOW_NOTIFICATIONS was true in the Bundle.
        if (showNotifications)
        {
            Context context = NetworkConfig.application.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The title doubles as the ticker text; auto-cancel removes the notification when the
            // user taps it.
            Notification notification = new NotificationCompat.Builder(context).setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setAutoCancel(true).setTicker(title).build();
            notificationManager.notify(notificationId, notification);
        }
    }

    protected void removeOperationNotification(int notificationId)
    {
        // Guarded the same way, so a notification is only cancelled when this operation could have
        // shown one.
        if (showNotifications)
        {
            NotificationManager notificationManager = (NotificationManager) NetworkConfig.application.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }
}
