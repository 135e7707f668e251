/*
 * Shows one node's detail content. The node is reloaded from the dao, and a video or article
 * presenter supplies the header. The node's HTML text is rendered with each table swapped for a
 * tappable placeholder image. When the node is editable, a floating menu offers edit and delete.
 * onCreate reads the node and color written by newInstance, and onCreateView then builds the views
 * in a fixed order. replaceHTMLTableWithImage fills htmlTablesMap, which openInWebView later
 * reads. Link clicks go through StpSpan, and edit or delete results reach the
 * DetailsEditDeleteCallBack given to setNodeEditDeleteListener.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.WebViewActivity;
import dk.daltario.stp.dialognet.ui.adapter.details.event.NestedScrollViewScrollListener;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentPresenter;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentView;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.impl.ArticleContentPresenter;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.impl.VideoContentPresenter;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.DialogNetEntityType;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.ViewPagerAppBarObservLinearLayoutBehavior;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionButton;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionMenu;
import dk.daltario.stp.pdf.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * Acts as the edit dialog's done listener, the receiver of app-bar margin changes and scroll
 * direction, and the ContentView that the presenters talk back to.
 */
public class DetailContentFragment extends BaseFragment implements CreateNodeFragment.OnCreateEditDoneListener,
        ViewPagerAppBarObservLinearLayoutBehavior.onChangeViewByCoordinateLayoutListener,
        NestedScrollViewScrollListener.NestedScrollViewCallBacks, ContentView {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String COLOR_ARG = "colorTheme";

    private static final String NODE_ARG = "currentNode";

    private static final String TAG = "DetailContentFragment";

    /**
     * Prefix for placeholder link ids such as "HTMLTable0". StpSpan sends any URL containing it to
     * openInWebView.
     */
    private static final String HTML_TABLE = "HTMLTable";

    /**
     * Marker used as the img src of table placeholders, so ImageGetterAsyncTask returns the drawn
     * placeholder instead of downloading.
     */
    private static final String RES_ID = "ResId";

    private View fragment;

    private NestedScrollView contentContainer;

    private FloatingActionMenu actionMenu;

    private FloatingActionButton editButton;

    private FloatingActionButton deleteButton;

    private DetailsEditDeleteCallBack nodeEditDeleteListener;

    private NodeEntity currentNode;

    private int colorTheme;

    /**
     * Last bottom margin reported by onObservedViewChanged, kept so configFloatingMenu can apply
     * it if the report came before the menu was built. A value of -1 is applied as 0.
     */
    private int startBottomMargin = 0;

    private TextView nodeDescription;

    private ContentPresenter mContentPresenter;

    private ViewGroup imageVideoContainer;

    /**
     * Maps each placeholder id to the full original table HTML, so a tap can reopen the table in a
     * web view.
     */
    private Map<String, String> htmlTablesMap = new HashMap<String, String>();

    /**
     * Base text size in pixels, multiplied by the zoom factor in setViewOptions.
     */
    private float defaultTextSize;

    /**
     * True only for editable nodes with no pending state. It decides whether the scroll listener
     * and the floating menu are set up.
     */
    private boolean inEditableState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Requires the arguments bundle written by newInstance.
        currentNode = (NodeEntity) arguments.getSerializable(NODE_ARG);
        colorTheme = arguments.getInt(COLOR_ARG);
        defaultTextSize = getResources().getDimensionPixelSize(R.dimen.default_details_content_text_size);
    }

    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the passed copy with the stored one. Nodes in "created" state are looked up by
        // fldExtra, and all others by id.
        if ("created".equals(currentNode.getState())) {
            currentNode = dao.findByFldExtra(currentNode.getFldExtra());
        } else {
            currentNode = (NodeEntity) dao.findById(currentNode.getId());
        }

        // A node whose state is neither empty nor "synchronized" gets no edit or delete menu, even
        // if isEditable() is true.
        inEditableState = (TextUtils.isEmpty(currentNode.getState()) || "synchronized".equals(currentNode.getState())) &&
                currentNode.isEditable();

        fragment = inflater.inflate(R.layout.fragment_detail_layout, null);

        contentContainer = (NestedScrollView) fragment.findViewById(R.id.detail_content_container);
        nodeDescription = (TextView) fragment.findViewById(R.id.detail_content_text);
        actionMenu = (FloatingActionMenu) fragment.findViewById(R.id.floating_action_menu_details_content);
        if (inEditableState) {
            // Scroll events only fade the action menu, so the listener is attached only when that
            // menu exists.
            contentContainer.setOnScrollChangeListener(new NestedScrollViewScrollListener(this));
        }


        // Only the Video type gets the video presenter; every other type is shown as an article.
        if (DialogNetEntityType.Video.equals(NodeUtils.getNodeType(currentNode))) {
            mContentPresenter = new VideoContentPresenter(this, currentNode);
        } else {
            mContentPresenter = new ArticleContentPresenter(this, currentNode);
        }
        imageVideoContainer = (ViewGroup) fragment.findViewById(R.id.detail_header_container);
        // The header gets the same state check as inEditableState, without isEditable(), plus the
        // parent container's current width.
        imageVideoContainer.addView(mContentPresenter.getHeaderView((TextUtils.isEmpty(currentNode.getState()) || "synchronized".equals(currentNode.getState())),container.getWidth()));

        // These run after all view fields are assigned, because each one dereferences them.
        setupViews();
        setViewOptions();
        configFloatingMenu();

        return fragment;
    }

    private void setupViews() {
        //replace table in the description with the image
        String nodeDescriptionText = replaceHTMLTableWithImage(currentNode.getText());
        //in order to make html links work
        URLImageParser imgGetter = new URLImageParser(nodeDescription);
        // Images load asynchronously through imgGetter, and lists are rendered by ListTagHandler.
        Spannable spannable_string = new SpannableString(Html.fromHtml(nodeDescriptionText, imgGetter, new ListTagHandler()));
        URLSpan[] spans = spannable_string.getSpans(0, nodeDescriptionText.length(), URLSpan.class);

        if (spans != null) {
            // Each URLSpan is replaced by an StpSpan over the same range, so taps go through
            // StpSpan.onClick's routing instead of a plain link open.
            for (URLSpan span : spans) {
                StpSpan stpSpan = new StpSpan(span.getURL());
                spannable_string.setSpan(stpSpan, spannable_string.getSpanStart(span), spannable_string.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable_string.removeSpan(span);
            }
        }

        nodeDescription.setText(spannable_string);
        Linkify.addLinks(nodeDescription, android.text.util.Linkify.ALL);
        // Without a link movement method, the clickable spans would not receive taps.
        nodeDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void dialTheNumber(String telNumber) {
        try {
            // The full "tel:…" string is used as the URI. A failure to start the dialer is only
            // logged.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telNumber));
            startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "Can't dial number:" + telNumber);
        }
    }

    private void sendMail(String email) {
        // The "mailto:…" URL becomes the SENDTO target, and the user picks the app from a chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.general_select_label)));
    }

    private void openExternalLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "Can't open external link:" + url);
        }
    }

    private void openInternalLink(String url) {
        // Takes the id between the last ':' and the last '}', e.g. "{localLink:42}" gives 42. A
        // missing '}' or a non-number throws, and the exception is caught and logged.
        int start = url.lastIndexOf(':') + 1;
        int end = url.lastIndexOf('}');
        try {
            long id = Long.parseLong(url.substring(start, end));
            NodeEntity selectedNode = (NodeEntity) dao.findById(id);
            // A link whose node is not in the dao shows a toast instead of opening.
            if (selectedNode == null) {
                Toast.makeText(getContext(), "Can't open selected link, because it does not exist.", Toast.LENGTH_LONG).show();
            } else {
                Intent nodeActivity = NodeActivityProvider.getActivityIntent(getContext(), selectedNode);
                startActivity(nodeActivity);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Can't open internal link:" + url);
        }
    }

    private void openInWebView(String tableMapId) {
        // Only an exact placeholder id opens anything. An unknown id or empty table HTML does
        // nothing.
        String htmlText = htmlTablesMap.get(tableMapId);
        if (!TextUtils.isEmpty(htmlText)) {
            Intent openHtmlInWebViewIntent = new Intent(getContext(), WebViewActivity.class);
            openHtmlInWebViewIntent.putExtra("htmlText",htmlText);
            startActivity(openHtmlInWebViewIntent);
        }
    }

    /**
     * Public so that zoom or contrast changes can be reapplied. The null checks make it a no-op
     * before onCreateView.
     */
    public void setViewOptions() {
        //zoomPreferences used to calculate text sizes
        if (contentContainer != null && nodeDescription != null) {
            ZoomPreferences zoomPreferences = ZoomPreferences.getInstance();

            if (zoomPreferences.isHighContrastEnabled()) {
                contentContainer.setBackgroundColor(Color.BLACK);
                nodeDescription.setTextColor(Color.WHITE);
            } else {
                contentContainer.setBackgroundColor(Color.TRANSPARENT);
                nodeDescription.setTextColor(Color.BLACK);
            }
            float factor = zoomPreferences.getZoomValueAsFloat();
            // Pixel units keep the scale exact, e.g. a 42 px default with factor 1.5 gives 63 px.
            nodeDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextSize * factor);
        }


    }

    public static DetailContentFragment newInstance(NodeEntity node, int colorTheme) {
        DetailContentFragment detailContentFragment = new DetailContentFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(NODE_ARG, node);
        arguments.putInt(COLOR_ARG, colorTheme);
        detailContentFragment.setArguments(arguments);
        return detailContentFragment;
    }

    private void configFloatingMenu() {
        if (inEditableState) {
            actionMenu.setClosedOnTouchOutside(true);
            // The menu stays hidden while its buttons and colors are configured, and is shown at
            // the end.
            actionMenu.setVisibility(View.INVISIBLE);
            actionMenu.setMenuButtonColorNormal(colorTheme);
            actionMenu.setMenuButtonColorPressed(colorTheme);
            actionMenu.setMenuButtonColorRipple(colorTheme);

            editButton = new FloatingActionButton(getActivity());
            deleteButton = new FloatingActionButton(getActivity());

            editButton.setColorNormal(colorTheme);
            editButton.setColorPressed(colorTheme);
            editButton.setColorRipple(colorTheme);

            deleteButton.setColorNormal(colorTheme);
            deleteButton.setColorPressed(colorTheme);
            deleteButton.setColorRipple(colorTheme);

            editButton.setButtonSize(1);
            editButton.setImageResource(R.drawable.ic_edit_white_24dp);
            editButton.setLabelText(getString(R.string.detail_screen_edit_label));
            // Each button closes the menu before acting, so the menu does not stay open behind the
            // dialog that follows.
            editButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View v) {
                    actionMenu.close(false);
                    onEdit();
                }
            });

            deleteButton.setButtonSize(1);
            deleteButton.setImageResource(R.drawable.ic_delete_white_24dp);
            deleteButton.setLabelText(getString(R.string.detail_screen_delete_label));
            deleteButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View v) {
                    actionMenu.close(false);
                    onDelete();
                }
            });

            actionMenu.addMenuButton(editButton);
            actionMenu.addMenuButton(deleteButton);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionMenu
                    .getLayoutParams();
            // Applies a margin reported before the menu existed, with -1 treated as 0.
            params.bottomMargin = startBottomMargin == -1 ? 0 : startBottomMargin;
            actionMenu.setLayoutParams(params);

            actionMenu.setVisibility(View.VISIBLE);

        } else {
            actionMenu.setVisibility(View.GONE);
        }
    }

    public void onDelete() {
        new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.delete))
                .content(getResources().getString(R.string.general_confirm_delete_item_label))
                .positiveText(R.string.general_ok_label)
                .negativeText(R.string.general_cancel_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Only after the user confirms: the node is marked deleted locally first,
                        // then a delete request is sent, then the listener is told.
                        dao.markAsDeleted(currentNode);
                        DeleteRequest deleteRequest = new DeleteRequest(currentNode);
                        deleteRequest.setSenderTag(TAG);
                        NetworkCore.delete(getActivity(), deleteRequest);
                        if (nodeEditDeleteListener != null) {
                            nodeEditDeleteListener.onDeleteResult(currentNode);
                        }
                    }
                })
                .show();
    }

    public void onEdit() {
        CreateNodeFragment createFragment = CreateNodeFragment.newInstance(currentNode, currentNode.getType(), colorTheme,
                StpBaseEntity.Mode.EDIT, AppConfig.getInstance().isPortraitOnlyOrientation());
        createFragment.setOnCreateEditDoneListener(this);
        // The "editDialog" tag must match resetEditDialogListener, which finds the dialog again
        // after the fragment resumes.
        createFragment.show(getFragmentManager(), "editDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        resetEditDialogListener();
    }

    /**
     * Reattach this fragment as listener to an edit dialog that is already shown.
     */
    private void resetEditDialogListener() {
        Fragment fragmentByTag = getFragmentManager().findFragmentByTag("editDialog");
        if (fragmentByTag != null) {
            ((CreateNodeFragment) fragmentByTag).setOnCreateEditDoneListener(this);
        }
    }

    public void setNodeEditDeleteListener(DetailsEditDeleteCallBack callBack) {
        this.nodeEditDeleteListener = callBack;
    }

    @Override
    public void onAccept(NodeEntity node, StpBaseEntity.Mode mode) {
        // Only edits are forwarded. Accepts in any other mode are ignored.
        if (StpBaseEntity.Mode.EDIT.equals(mode) && nodeEditDeleteListener != null) {
            nodeEditDeleteListener.onEditResult(node);
        }
    }

    @Override
    public void onObservedViewChanged(int bottomMargin) {
        // Stored even when the menu is null, so configFloatingMenu can use it later.
        startBottomMargin = bottomMargin;
        /***
         * Change FloatingActionMenu bottom margin synchronously with ObservedView change
         */
        if (actionMenu != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionMenu
                    .getLayoutParams();
            params.bottomMargin = bottomMargin;
            actionMenu.setLayoutParams(params);
        }
    }

    @Override
    public void onScrollUp() {
        // Scrolling up fades the action menu to its minimum alpha, and scrolling down restores it
        // to its maximum.
        Utils.changeViewAlphaToMin(actionMenu);
    }

    @Override
    public void onScrollDown() {
        Utils.changeViewAlphaToMax(actionMenu);
    }

    /**
     * Narrows the return type to Activity, which the presenters and the link handlers use as a
     * Context.
     */
    @Override
    public Activity getContext() {
        return this.getActivity();
    }

    /**
     * Within this fragment only onEditResult and onDeleteResult are called.
     */
    public interface DetailsEditDeleteCallBack {
        void onChangeFavorite();

        void onMarkAsRead(NodeEntity entity);

        void onEditResult(NodeEntity entity);

        void onDeleteResult(NodeEntity entity);
    }

    private String replaceHTMLTableWithImage(String preparedContent) {
        String preparedHtml;

        // Without DOTALL, '.' does not match line breaks, so only tables whose markup has no
        // newline are replaced.
        Pattern p = Pattern.compile("<table.*?>(.*?)</table>");
        Matcher m = p.matcher(preparedContent);

        String mapId;
        int j = 0;
        // The matcher keeps scanning the original text even though preparedContent is reassigned,
        // so ids follow the order of appearance: the second table becomes "HTMLTable1".
        while (m.find()) {
            mapId = HTML_TABLE + String.valueOf(j);
            // String.replace swaps every occurrence of that exact table text for a link whose href
            // is the id and whose image src is RES_ID.
            preparedContent = preparedContent.replace(m.group(), "<a href=\"" + mapId + "\"\"><img src = \"" + RES_ID + "\"> </a>");
            htmlTablesMap.put(mapId, m.group());
            j++;
        }

        preparedHtml = preparedContent;

        return preparedHtml;
    }

    public String getEmailAdditionalData() {
        return mContentPresenter.getAdditionalEmailData();
    }

    /**
     * Draws a rounded button in colorTheme with the table icon on the left and white uppercase
     * text on the right. It is called from ImageGetterAsyncTask.doInBackground.
     */
    private Drawable makeTablePlaceholder() {
        Paint p = new Paint();

        int allSidesMargin = getContext().getResources().getDimensionPixelSize(R.dimen.show_table_button_all_sides_margin);
        int betweenIconAndTextMargin = getContext().getResources().getDimensionPixelSize(R.dimen.show_table_button_between_icon_and_test_margin);
        int corners = getContext().getResources().getDimensionPixelSize(R.dimen.show_table_button_corners_radius);

        Drawable tableIcon = ContextCompat.getDrawable(getContext(), R.drawable.table_btn);
        tableIcon.setBounds(
                allSidesMargin,
                allSidesMargin,
                tableIcon.getIntrinsicWidth() + allSidesMargin,
                tableIcon.getIntrinsicHeight() + allSidesMargin
        );

        int height = tableIcon.getIntrinsicHeight();
        int width = tableIcon.getIntrinsicWidth();

        String text = getResources().getString(R.string.details_content_screen_show_table_button_text).toUpperCase();
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.show_table_button_text_size);

        p.setTextSize((float) textSize);
        float textWidth = p.measureText(text);


        //available height for bitmap
        height = height + (2 * allSidesMargin);
        //available width for bitmap
        width = (int) (width + (2 * allSidesMargin) + betweenIconAndTextMargin + textWidth);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);


        p.setAntiAlias(true);
        p.setColor(colorTheme);
        p.setStyle(Paint.Style.FILL);

        RectF rect = new RectF(new Rect(0, 0, width, height));
        canvas.drawRoundRect(rect, corners, corners, p);
        tableIcon.draw(canvas);

        p.setColor(Color.WHITE);
        // Subtracting the average of descent and ascent centers the text glyphs vertically, not
        // the baseline.
        float y = canvas.getHeight() / 2 - (p.descent() + p.ascent()) / 2;
        float x = (tableIcon.getIntrinsicWidth() + allSidesMargin) + betweenIconAndTextMargin;

        canvas.drawText(text, x, y, p);

        return new BitmapDrawable(getContext().getResources(), bitmap);
    }

    public class URLImageParser implements Html.ImageGetter {
        private TextView container;

        public URLImageParser(TextView t) {
            this.container = t;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Html.fromHtml gets an empty drawable at once, and the task fills it in later.
            URLDrawable urlDrawable = new URLDrawable();
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
            // Each image gets its own task on the task class's THREAD_POOL_EXECUTOR, so several
            // images can load at the same time.
            asyncTask.executeOnExecutor(ImageGetterAsyncTask.THREAD_POOL_EXECUTOR, source);
            return urlDrawable;
        }

        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

            private static final String TAG = "ImageGetterAsyncTask";

            private URLDrawable urlDrawable;

            public ImageGetterAsyncTask(URLDrawable drawable) {
                this.urlDrawable = drawable;
            }

            @Override
            protected Drawable doInBackground(String... params) {

                String source = params[0];
                if (source.contains(RES_ID)) {
                    // One placeholder drawable is built once and shared by every table image. If
                    // building fails, null is returned and the image stays empty.
                    if (tablePlaceholder == null) {
                        try {
                            tablePlaceholder = makeTablePlaceholder();
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    tablePlaceholder.setBounds(0, 0, tablePlaceholder.getIntrinsicWidth(),
                            tablePlaceholder.getIntrinsicHeight());
                    return tablePlaceholder;
                } else {
                    return fetchDrawable(source);
                }
            }


            @Override
            protected void onPostExecute(Drawable result) {
                // A null result, from a failed download or placeholder, leaves the URLDrawable
                // empty and the text unchanged.
                if (result != null) {

                    // The wrapper takes the loaded bounds so the text layout reserves that space
                    // once it is redone.
                    urlDrawable.setBounds(0, 0, result
                            .getBounds().width(), result.getBounds()
                            .height());
                    urlDrawable.drawable = result;
                    container.requestLayout();
                    container.invalidate();
                    //grow the container by the loaded image height
                    container.setHeight(container.getHeight() + result.getBounds().height());
                    container.setEllipsize(null);
                }
            }

            /****
             * Get Drawable by URL
             * if Exception happens,will return null
             * **/
            public Drawable fetchDrawable(String urlString) {
                Drawable drawable = null;
                try {
                    String preparedUrl = prepareUrl(urlString);
                    InputStream is = fetch(preparedUrl);

                    drawable = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeStream(is));
                    int imageWidth = drawable.getIntrinsicWidth();
                    int imageHeight = drawable.getIntrinsicHeight();

                    // Wider images are scaled down to the fragment width and keep their aspect
                    // ratio. E.g. a 1600x900 image in an 800 px fragment becomes 800x450. Narrower
                    // images keep their size.
                    if (imageWidth > fragment.getWidth()) {
                        imageHeight = (int) ((float) imageHeight / imageWidth * fragment.getWidth());
                        imageWidth = fragment.getWidth();
                    }

                    drawable.setBounds(0, 0, imageWidth, imageHeight);
                } catch (Exception e) {
                    return null;
                }
                return drawable;
            }


            /**
             * Load InputStream from request
             *
             * @param urlString - image url
             * @return - InputStream
             * @throws IOException
             */
            private InputStream fetch(String urlString) throws IOException {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urlString)
                        .build();
                // execute() is a blocking call, so this must run on the background thread.
                return okHttpClient.newCall(request).execute().body().byteStream();
            }

            /**
             * Encode the last path segment (file name) of the url, e.g. to handle spaces in file names.
             */
            private String prepareUrl(String urlString) {
                Uri u = Uri.parse(urlString);
                String lastSegment = u.getLastPathSegment();
                try {
                    // Only the file name is URL-encoded, so a space becomes "%20": "…/my file.png"
                    // becomes "…/my%20file.png". The replace hits every occurrence of that text in
                    // the URL. If encoding throws, the URL is used unchanged.
                    urlString = urlString.replace(lastSegment, URLEncoder.encode(lastSegment, "UTF-8").replace("+", "%20"));
                } catch (Exception e) {
                    //ignore
                }
                return urlString;
            }
        }
    }

    /**
     * Stands in for an image until loading ends. It draws nothing until onPostExecute sets the
     * inner drawable.
     */
    public class URLDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

    }

    /**
     * Cached placeholder shared by all ImageGetterAsyncTask runs of this fragment.
     */
    private Drawable tablePlaceholder;

    private class StpSpan extends ClickableSpan {
        private String url;

        public StpSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // The order of checks decides the route: "localLink:" anywhere wins first, then the
            // tel: and mailto: prefixes, then table ids, and anything else opens externally.
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("localLink:")) {
                    openInternalLink(url);
                } else if (url.startsWith("tel:")) {
                    dialTheNumber(url);
                } else if (url.startsWith("mailto:")) {
                    sendMail(url);
                } else if (url.contains(HTML_TABLE)) {
                    openInWebView(url);
                } else {
                    openExternalLink(url);
                }
            }
        }
    }

    private class ListTagHandler implements Html.TagHandler {
        /**
         * first flips on every li tag, so an opening li appends a marker and the closing li only
         * resets the flag. The opening argument is not consulted.
         */
        boolean first = true;
        String parent = null;
        int index = 1;

        @Override
        public void handleTag(final boolean opening, final String tag,
                              final Editable output, final XMLReader xmlReader) {
            // Remembers the last list type seen, which picks bullet or number for the following
            // items.
            if (tag.equals("ul")) {
                parent = "ul";
            } else if (tag.equals("ol")) {
                parent = "ol";
            }
            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    if (first) {
                        output.append("\n\n" + "\t\u2022" + "\t ");
                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        // Numbered items use index, which goes up by one per item and is not reset
                        // when a new list starts.
                        output.append("\n\n" + "\t" + index + ".\t ");
                        first = false;
                        index++;
                    } else {
                        first = true;
                    }
                }
            }

        }
    }

}
