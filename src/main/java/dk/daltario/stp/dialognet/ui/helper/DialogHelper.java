package dk.daltario.stp.dialognet.ui.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dk.daltario.stp.dialognet.R;

/**
 * Class contains static methods to construct and show library dialogs
 */
public class DialogHelper {

    /**
     * Constructs and shows dialog used by user to select media type.
     *
     * @param context      context
     * @param listCallback list callback
     * @see MaterialDialog
     */
    public static void showImageAndVideoPicker(@NonNull Context context,
                                               @NonNull MaterialDialog.ListCallback listCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.title(R.string.select_media_type_title);
        // Items are MediaType objects, so the callback can cast the selected item to read its
        // option instead of matching the label text.
        builder.items(new MediaType(MediaType.MediaTypeOption.Photo,
                        context.getString(R.string.media_source_photo)),
                new MediaType(MediaType.MediaTypeOption.Video,
                        context.getString(R.string.media_source_video)));
        builder.itemsCallback(listCallback);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Constructs and shows dialog used by user to select media source.
     *
     * @param context      context
     * @param listCallback list callback
     * @see MaterialDialog
     */
    public static void showMediaSourcePicker(@NonNull Context context,
                                             @NonNull MaterialDialog.ListCallback listCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.title(R.string.select_media_source_title);
        // Items are MediaSource objects, so the callback can cast the selected item back to read
        // Pick or Take.
        builder.items(new MediaSource(MediaSource.MediaSourceOption.Pick,
                        context.getString(R.string.media_source_select)),
                new MediaSource(MediaSource.MediaSourceOption.Take,
                        context.getString(R.string.media_source_create)));
        builder.itemsCallback(listCallback);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Constructs and shows material dialog to select repeat period
     *
     * @param context context
     * @param listCallback list callback
     */
    public static void showRepeatSelectDialog(@NonNull Context context,
                                              @NonNull MaterialDialog.ListCallback listCallback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(context.getResources().getString(R.string.create_screen_repeat_label));
        // Item order follows R.array.repeat_periods_labels, so the callback index maps to that
        // array.
        builder.items(R.array.repeat_periods_labels);
        builder.positiveText(R.string.general_ok_label);
        builder.negativeText(R.string.general_cancel_label);
        builder.itemsCallback(listCallback);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Constructs and shows material input dialog used to enter a name.
     *
     * @param context      context
     * @param inputCallback input callback
     * @see MaterialDialog
     */
    public static void showEnterNameDialog(@NonNull Context context,
                                           @NonNull MaterialDialog.InputCallback inputCallback) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.detail_screen_enter_name_dialog_label))
                .positiveText(R.string.accept)
                .negativeText(R.string.general_cancel_label)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .input(context.getResources().getString(R.string.detail_screen_enter_name_dialog_hint_label), "", false, inputCallback)
                .show();
    }
}
