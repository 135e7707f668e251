/*
 * Shows one node's details as a header with its title and date above a tab pager. The tabs are a
 * content or PDF page, then optional comments and subscribers pages. onCreate reads the node,
 * color and dialog flag from the arguments. onCreateView reloads the node from dao, marks it read
 * for non-common users, and styles the header; fillFragmentList then builds the tabs and
 * initToolBar builds the tablet toolbar. Phones reach favoriteNode, showZoomDialog and shareNode
 * through the options menu and tablets through toolbar buttons, while edits and data-operation
 * results reload parentNode and are passed on to the activity's FragmentCallBacks.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.utils.FavoriteManager;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.details.DetailsViewPagerAdapter2Tablet;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.pager.ExtendedViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * Implements DetailsEditDeleteCallBack because fillFragmentList registers this fragment on the
 * content page it creates, so that page's edits and deletes come back through onEditResult and
 * onDeleteResult.
 */
public class DetailsCommonFragment extends BaseFragment implements DetailContentFragment.DetailsEditDeleteCallBack {

    private static final String TAG = "DetailsCommonFragment";

    private long parentNodeId = -1;
    /**
     * Starts as the copy passed in the arguments and is replaced by the dao copy in onCreateView,
     * so it can become null there. onEditResult and handleDataOperationSuccess replace it again
     * later.
     */
    private NodeEntity parentNode;
    /**
     * Comes from the "color" argument, or the default application color when that key is absent.
     * It tints the phone header, the tab text and indicator, and the zoom dialog's button and
     * radio buttons, and it is handed to every child page.
     */
    private int colorTheme;
    /**
     * isPhone is true when AppConfig reports portrait-only orientation and chooses menu actions
     * over toolbar buttons; isDialog comes from the "dialog_view_option" argument and defaults to
     * false.
     */
    private boolean isPhone, isDialog;

    /**
     * Ordered pairs of tab title and page. Index 0 is the content or PDF page, then comments, then
     * subscribers, so it holds one to three entries. The list object is handed to the pager
     * adapter, and fillFragmentList clears and refills that same object.
     */
    private List<Pair<String, Fragment>> fragmentList = new ArrayList<Pair<String, Fragment>>();
    private FragmentCallBacks listener;
    /**
     * Only one of these two is set by fillFragmentList: pdfFragment for "docPdf" nodes and
     * contentFragment for every other type.
     */
    private DetailContentFragment contentFragment;
    private DetailsPdfFragment pdfFragment;
    private DetailVideoFragment videoFragment;

    /**
     * Both icons are created and tinted only in the tablet branch of initToolBar; showFavoriteIcon
     * swaps them on favoriteButton.
     */
    private Drawable favoriteCheckedIcon;
    private Drawable favoriteUnCheckedIcon;
    /**
     * Set by onCreateOptionsMenu, which runs only on phones because setHasOptionsMenu(isPhone) is
     * used.
     */
    private MenuItem favorite;
    private ImageButton favoriteButton;

    private TextView titleText, titleDate;
    private DetailsViewPagerAdapter2Tablet pagerAdapter;
    private TabLayout detailsTabLayout;
    private ExtendedViewPager viewPager;
    /**
     * Picked once in onCreateView from the all-day flag, then reused by shareNode and onEditResult
     * so shared and edited dates use the header's format.
     */
    private StpDateUtils.DateFormat dateFormat;

    private MaterialDialog zoomDialog;
    /**
     * Black on tablets and white on phones. It must be set before initToolBar, which multiplies
     * every toolbar icon by it.
     */
    private int filterColor;


    /**
     * Leaves out the dialog flag, so onCreate falls back to false and the fragment is shown
     * embedded rather than as a dialog.
     */
    public static DetailsCommonFragment newInstance(NodeEntity nodeEntity, int color) {
        DetailsCommonFragment result = new DetailsCommonFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", nodeEntity);
        args.putInt("color", color);
        result.setArguments(args);
        return result;
    }

    public static DetailsCommonFragment newInstance(NodeEntity nodeEntity, int color, boolean isDialog) {
        DetailsCommonFragment result = new DetailsCommonFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", nodeEntity);
        args.putInt("color", color);
        args.putBoolean("dialog_view_option", isDialog);
        result.setArguments(args);
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both factories always set arguments, so this bundle is non-null when the fragment is
        // made through them.
        final Bundle args = getArguments();
        this.parentNode = (NodeEntity) args.getSerializable("node");
        this.colorTheme = args.getInt("color", ContextCompat.getColor(getActivity(), R.color.default_application_color));
        this.isDialog = args.getBoolean("dialog_view_option", false);

        Log.d(TAG, toString() + "onCreate");

        if (this.isDialog) {
            // As a dialog the fragment has no frame and uses a light Holo theme; onCreateView also
            // makes the window background transparent.
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        }

        isPhone = AppConfig.getInstance().isPortraitOnlyOrientation();
        // Only phones get an options menu; tablets show the same actions as buttons in the
        // layout's toolbar.
        setHasOptionsMenu(isPhone);
    }

    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        // Returns null so this fragment supplies no custom transition animation.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        if (this.isDialog) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Nodes still in the "created" state are found again by fldExtra, all others by id. For
        // the id lookup, the passed node's event start date is copied onto the reloaded copy so it
        // is kept.
        if ("created".equals(parentNode.getState())) {
            parentNode = dao.findByFldExtra(parentNode.getFldExtra());
        } else {
            Date startDate = parentNode.getEventStartDate();
            parentNode = (NodeEntity) dao.findById(parentNode.getId());
            if (parentNode != null) {
                parentNode.setStartDate(startDate);
            }
        }

        // If the lookup found nothing, root stays null and no view or tabs are built.
        if (parentNode != null) {
            // A non-common user opening a new node marks it read three ways: a SetReadRequest goes
            // to the server, dao marks it old locally, and the activity is told. onAttach has
            // already run by now, so listener is set if the activity supports it.
            if (!UserManager.getCurrentUser().isCommonUser() && parentNode.isNew()) {
                SetReadRequest markRead = new SetReadRequest(parentNode);
                NetworkCore.markRead(getActivity(), markRead);
                dao.markAsOld(parentNode);
                if (listener != null) {
                    listener.onMarkAsRead(parentNode);
                }
            }

            root = inflater.inflate(this.isDialog ? R.layout.fragment_details_common_dialog_layout : R.layout.fragment_details_common, null);
            ViewGroup titleHeader = (ViewGroup) root.findViewById(R.id.title_container);

            titleText = (TextView) root.findViewById(R.id.details_title);
            titleText.setText(NodeUtils.getNodeName(parentNode));
            DialogNetTextUtils.applyTypeface(titleText, DialogNetTextUtils.FontTypeface.RobotoMedium);

            titleDate = (TextView) root.findViewById(R.id.details_date);

            // All-day nodes show the month and day only; timed nodes also show hours and minutes.
            dateFormat = parentNode.isAllDay() ? StpDateUtils.DateFormat.MMMM_dd : StpDateUtils.DateFormat.MMMM_dd_HH_mm;

            titleDate.setText(WordUtils.capitalize(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(parentNode), dateFormat)));
            DialogNetTextUtils.applyTypeface(titleDate, DialogNetTextUtils.FontTypeface.RobotoMedium);

            detailsTabLayout = (TabLayout) root.findViewById(R.id.tab_layout);

            viewPager = (ExtendedViewPager) root.findViewById(R.id.details_viewPager);
            // Swiping is turned off, so the tab listeners added in fillFragmentList are the only
            // way to change pages.
            viewPager.setCanScroll(false);

            fillFragmentList();

            // The offscreen limit equals the tab count, so every page, at most three, stays alive
            // while the user switches tabs.
            viewPager.setOffscreenPageLimit(fragmentList.size());

            // Tablets get a light toolbar-colored header with black title and light gray date, and
            // icons tinted black. Phones get a header in colorTheme with white icons.
            if (!isPhone) {
                detailsTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                titleHeader.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.details_common_tablet_toolbar_color));

                filterColor = Color.BLACK;

                titleText.setTextColor(Color.BLACK);
                titleDate.setTextColor(Color.LTGRAY);

                detailsTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.details_common_tablet_toolbar_color));
            } else {
                titleHeader.setBackgroundColor(colorTheme);

                filterColor = Color.WHITE;

                titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.details_common_phone_title_color));
                titleDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.details_common_phone_date_color));
            }


            // Must come after filterColor is chosen above, because the toolbar icons are tinted
            // with it.
            initToolBar(root);

            // Unselected tab titles are black and the selected title takes colorTheme, matching
            // the indicator.
            detailsTabLayout.setTabTextColors(Color.BLACK, colorTheme);
            detailsTabLayout.setSelectedTabIndicatorColor(colorTheme);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                View bottomLine = root.findViewById(R.id.bottom_line);
                bottomLine.setVisibility(View.VISIBLE);
            }
        }


        return root;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the main menu followed by
        // the details menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        inflater.inflate(R.menu.menu_details, menu);

        MenuItem zoom = menu.findItem(R.id.action_zoom);
        favorite = menu.findItem(R.id.action_favorite);

        // Zoom is hidden for PDF and Office documents, and when the node could not be reloaded,
        // matching the tablet zoom button rule in initToolBar.
        if (parentNode == null || "docPdf".equals(parentNode.getType()) || NodeUtils.isMsOfficeDocument(parentNode)) {
            zoom.setVisible(false);
        }

        // Common users never see the favorite action; for everyone else the icon shows the
        // FavoriteManager state.
        if (UserManager.getCurrentUser().isCommonUser()) {
            favorite.setVisible(false);
        } else {
            showFavoriteIcon();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True tells the framework the three known actions were handled; any other id, such as
        // items from menu_main, goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                favoriteNode();
                break;

            case R.id.action_zoom:
                showZoomDialog();
                break;

            case R.id.action_share:
                shareNode();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * On phones the toolbar is hidden because the options menu takes its place. On tablets it
     * builds close, zoom, share and favorite controls with white icons multiplied by filterColor.
     * For example, a white pixel (255,255,255) multiplied by black (0,0,0) gives black, so every
     * icon shows black on the light toolbar.
     */
    private void initToolBar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        if (isPhone) {
            toolbar.setVisibility(View.GONE);
        } else {

            // mutate() gives this close icon its own drawable state, so its color filter is not
            // applied to other uses of the same resource.
            Drawable closeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_white_24dp).mutate();
            closeIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.details_common_tablet_toolbar_color));

            Drawable shareIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_share_white_24dp);
            shareIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            favoriteCheckedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorite_white_24dp);
            favoriteCheckedIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            favoriteUnCheckedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorite_border_white_24dp);
            favoriteUnCheckedIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);

            ImageButton zoomButton = (ImageButton) v.findViewById(R.id.details_toolbar_zoom);

            // PDF and Office documents get no zoom button, the same rule the phone menu uses.
            if ("docPdf".equals(parentNode.getType()) || NodeUtils.isMsOfficeDocument(parentNode)) {
                zoomButton.setVisibility(View.GONE);
            } else {
                Drawable zoom = ContextCompat.getDrawable(getActivity(), R.drawable.ic_zoom_in_white_24dp);
                zoom.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                zoomButton.setImageDrawable(zoom);
                zoomButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        showZoomDialog();
                    }
                });
            }

            toolbar.setNavigationIcon(closeIcon);
            toolbar.setNavigationOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    closeFragment();
                }
            });

            ImageButton share = (ImageButton) v.findViewById(R.id.details_toolbar_share);
            share.setImageDrawable(shareIcon);
            share.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    shareNode();
                }
            });

            this.favoriteButton = (ImageButton) v.findViewById(R.id.details_toolbar_favorite);
            favoriteButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    favoriteNode();
                }
            });
            // Called only after the favorite icons above are created and favoriteButton is
            // assigned, since showFavoriteIcon uses both on tablets.
            showFavoriteIcon();
        }
    }

    /**
     * Rebuilds the tabs for the current parentNode; it is called from onCreateView and again from
     * onEditResult. Comments and subscribers each get a tab unless UserPermissions disables
     * browsing them. If the node is commentable, or is a subscription, the page is created with
     * false; otherwise the tab is added with true, and only when dao counts at least one entry.
     * Example: a non-commentable, non-subscription node with three comments and no subscribers
     * gets two tabs, content and comments.
     */
    private void fillFragmentList() {
        // Start time in milliseconds for the timing log at the end.
        long start = new Date().getTime();
        fragmentList.clear();

        if ("docPdf".equals(parentNode.getType())) {
            pdfFragment = DetailsPdfFragment.newInstance(parentNode.getId());
            fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_content_label), pdfFragment));
        } else {
            contentFragment = DetailContentFragment.newInstance(parentNode, colorTheme);
            contentFragment.setNodeEditDeleteListener(this);
            fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_content_label), contentFragment));
        }

        if (!UserPermissions.isDisabledBrowseComments(parentNode)) {
            if (parentNode.isCommentable()) {
                fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_comments_label), DetailCommentsFragment.newInstance(parentNode, colorTheme, false)));
            } else if (dao.getCommentsCount(parentNode.getId()) != 0) {
                fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_comments_label), DetailCommentsFragment.newInstance(parentNode, colorTheme, true)));
            }
        }

        if (!UserPermissions.isDisabledBrowseSubscribers(parentNode)) {
            if (parentNode.isSubscription()) {
                DetailsSubscribersFragment fragment = DetailsSubscribersFragment.newInstance(parentNode, colorTheme, false);
                fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_subscribers_label), fragment));
            } else if (dao.getSubscribersCount(parentNode.getId()) != 0) {
                fragmentList.add(new Pair<String, Fragment>(getResources().getString(R.string.detail_screen_tab_subscribers_label), DetailsSubscribersFragment.newInstance(parentNode, colorTheme, true)));
            }
        }

        // The first call creates the adapter on fragmentList and attaches it to the pager; later
        // calls hand the refilled list to the same adapter through setupItems.
        if (pagerAdapter == null) {
            pagerAdapter = new DetailsViewPagerAdapter2Tablet(getChildFragmentManager(), fragmentList);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setupItems(fragmentList);
        }

        // A single tab needs no tab strip, so it is hidden; otherwise the strip is rebuilt from
        // the pager's current pages.
        if (fragmentList.size() == 1) {
            detailsTabLayout.setVisibility(View.GONE);
        } else {
            detailsTabLayout.setupWithViewPager(viewPager);
            detailsTabLayout.invalidate();
            detailsTabLayout.setVisibility(View.VISIBLE);
        }

        // A new listener is added on every call, so after an edit the listeners pile up. Each one
        // jumps the pager to the position the tab had when selected: the TabLayout reuses its Tab
        // objects for other positions when the tabs are rebuilt, so a position read later could
        // undo another listener's jump, for ever. The jump is posted and not animated, so it runs
        // after the TabLayout finishes its own selection pass.
        detailsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position, false);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab runs the same posted jump, so the pager is moved back to that
                // tab's position.
                onTabSelected(tab);
            }
        });
        // Logs the time passed since start for this rebuild.
        Utils.logOperationTime(TAG, "Create fragment list operation", start);
    }



    /**
     * Tablets swap the drawable on favoriteButton and phones set the icon on the favorite menu
     * item. So on tablets initToolBar must run first, and on phones onCreateOptionsMenu.
     */
    private void showFavoriteIcon() {
        if (UserManager.getCurrentUser().isCommonUser()) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            if (parentNode != null && FavoriteManager.isFavorite(parentNode.getId())) {
                if (!isPhone) {
                    favoriteButton.setImageDrawable(favoriteCheckedIcon);
                } else {
                    favorite.setIcon(R.drawable.ic_favorite_white_24dp);
                }
            } else {
                if (!isPhone) {
                    favoriteButton.setImageDrawable(favoriteUnCheckedIcon);
                } else {
                    favorite.setIcon(R.drawable.ic_favorite_border_white_24dp);
                }
            }
        }
    }

    /**
     * Builds the zoom dialog from a custom layout and loads the stored contrast and zoom settings
     * into it; any zoom value other than Large or XLarge checks Normal. Done saves the choices
     * through processZoomDialogResult and then dismisses the dialog.
     */
    private void showZoomDialog() {
        zoomDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.details_zoom_dialog_content_layout, false)
                .positiveText(R.string.zoom_dialog_button_done_label)
                .positiveColor(colorTheme)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        processZoomDialogResult();

                        materialDialog.dismiss();
                    }
                })
                .build();
        if (zoomDialog != null) {
            View content = zoomDialog.getCustomView();
            if (content != null) {
                ZoomPreferences zoomPreferences = ZoomPreferences.getInstance();
                SwitchCompat highContrast = (SwitchCompat) content.findViewById(R.id.is_contrast_switch);
                highContrast.setChecked(zoomPreferences.isHighContrastEnabled());
                ZoomPreferences.ZoomValue zoomValue = zoomPreferences.getZoomValue();
                RadioButton normalText = (RadioButton) content.findViewById(R.id.normal_text);
                RadioButton largeText = (RadioButton) content.findViewById(R.id.large_text);
                RadioButton xLargeText = (RadioButton) content.findViewById(R.id.xlarge_text);

                setRadioButtonColor(normalText, colorTheme);
                setRadioButtonColor(largeText, colorTheme);
                setRadioButtonColor(xLargeText, colorTheme);

                if (zoomValue == ZoomPreferences.ZoomValue.Large) {
                    largeText.setChecked(true);
                } else if (zoomValue == ZoomPreferences.ZoomValue.XLarge) {
                    xLargeText.setChecked(true);
                } else {
                    normalText.setChecked(true);
                }
                // Outside portrait-only mode the dialog window is given the fixed
                // default_dialog_width; the other window attributes are copied over unchanged.
                if (!AppConfig.getInstance().isPortraitOnlyOrientation()) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(zoomDialog.getWindow().getAttributes());
                    lp.width = getResources().getDimensionPixelSize(R.dimen.default_dialog_width);

                    zoomDialog.getWindow().setAttributes(lp);
                }
                zoomDialog.show();
            }
        }
    }

    /**
     * Gives the button a colored background with white text when checked, and a transparent
     * background with black text when unchecked. The checked state is listed first in both the
     * selector and the color list, and the first match wins, so checked always takes priority.
     */
    private void setRadioButtonColor(RadioButton button, int color) {
        final StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(color));
        selector.addState(new int[]{-android.R.attr.state_checked}, new ColorDrawable(Color.TRANSPARENT));
        Utils.setBackground(button, selector);
        ColorStateList textColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked}
                },
                new int[]{
                        Color.WHITE,
                        Color.BLACK

                }
        );

        button.setTextColor(textColors);

    }

    /**
     * Reads back the dialog's current choices. Large wins over XLarge, and Normal is stored when
     * neither is checked. The adapter is then told its data changed so the pages can pick up the
     * new settings.
     */
    private void processZoomDialogResult() {
        if (zoomDialog != null) {
            ZoomPreferences zoomPreferences = ZoomPreferences.getInstance();
            View content = zoomDialog.getCustomView();
            if (content != null) {
                RadioButton largeText = (RadioButton) content.findViewById(R.id.large_text);
                RadioButton xLargeText = (RadioButton) content.findViewById(R.id.xlarge_text);
                SwitchCompat isContrast = (SwitchCompat) content.findViewById(R.id.is_contrast_switch);

                if (largeText.isChecked()) {
                    zoomPreferences.setZoomValue(ZoomPreferences.ZoomValue.Large);
                } else if (xLargeText.isChecked()) {
                    zoomPreferences.setZoomValue(ZoomPreferences.ZoomValue.XLarge);
                } else {
                    zoomPreferences.setZoomValue(ZoomPreferences.ZoomValue.Normal);
                }
                if (isContrast.isChecked()) {
                    zoomPreferences.enableHighContrast(true);
                } else {
                    zoomPreferences.enableHighContrast(false);
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * PDF nodes with a PDF page are shared through that page's sendMail. Every other node goes
     * through an ACTION_SEND chooser with the "message/rfc822" email type and the node name as
     * subject. The body reads "<publish date>[ - <end date>]", a blank line, the node text
     * converted from HTML, a blank line, then the content page's extra email data. The end date is
     * added only for timed nodes that have one.
     */
    private void shareNode() {
        if ("docPdf".equals(parentNode.getType()) && pdfFragment != null) {
            pdfFragment.sendMail();
        } else {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, NodeUtils.getNodeName(parentNode));

            String date;
            if (parentNode.isAllDay()) {
                date = "";
            } else {
                date = parentNode.getEventEndDate() == null ? "" :
                        (" - " + WordUtils.capitalize(StpDateUtils.dateToString(parentNode.getEventEndDate(), dateFormat)));
            }
            emailIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    WordUtils.capitalize(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(parentNode), dateFormat)) + date +
                            "\n\n" +
                            Html.fromHtml(parentNode.getText()) +
                            "\n\n" +
                            contentFragment.getEmailAdditionalData());

            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.detail_screen_share_dialog_label)));
        }
    }

    /**
     * Toggles the node in FavoriteManager, so pressing twice returns it to its first state. The
     * icon is then refreshed from the new state and the activity is told about the change.
     */
    private void favoriteNode() {
        if (UserManager.getCurrentUser().isCommonUser()) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            if (FavoriteManager.isFavorite(parentNode.getId())) {
                FavoriteManager.removeFromFavorites(parentNode.getId());
            } else {
                FavoriteManager.addToFavorites(parentNode.getId());
            }
            showFavoriteIcon();

            if (listener != null) {
                listener.onChangeFavorite();
            }
        }
    }

    /**
     * The listener is set only if the host activity implements FragmentCallBacks; otherwise every
     * callback below is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        // Success on an entity operation starts a forced data reload; that reload's success then
        // arrives in handleDataOperationSuccess.
        executeForceGetDataRequest();
    }

    /**
     * Only results sent with this fragment's tag are handled. The node is reloaded the same way as
     * in onCreateView, including keeping the start date. If nothing is found, the current
     * parentNode is kept, and the pager is refreshed either way.
     */
    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        if (getFragmentTag().equals(successResult.getSenderTag())) {
            final NodeEntity editedNode;
            if ("created".equals(parentNode.getState())) {
                editedNode = dao.findByFldExtra(parentNode.getFldExtra());
            } else {
                Date startDate = parentNode.getEventStartDate();
                editedNode = (NodeEntity) dao.findById(parentNode.getId());
                if (editedNode != null) {
                    editedNode.setStartDate(startDate);
                }
            }
            if (editedNode != null) {
                parentNode = editedNode;
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getFragmentTag() {
        // The same constant as the log tag; handleDataOperationSuccess compares each result's
        // sender tag with it.
        return TAG;
    }

    @Override
    public void onEditResult(NodeEntity node) {
        // Updates the header text with the dateFormat chosen in onCreateView, then rebuilds the
        // tabs for the edited node before passing the edit to the activity.
        this.parentNode = node;
        titleText.setText(NodeUtils.getNodeName(parentNode));
        titleDate.setText(WordUtils.capitalize(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(parentNode), dateFormat)));
        fillFragmentList();
        if (listener != null) {
            listener.onEditResult(node);
        }
    }

    @Override
    public void onDeleteResult(NodeEntity node) {
        // Without a listener a delete result is dropped and the fragment stays open.
        if (listener != null) {
            listener.onDeleteResult(node);
            listener.onCloseFragment();
        }
    }

    /**
     * The activity is told first; a fragment shown as a dialog also dismisses itself, since the
     * activity callback alone does not close it.
     */
    private void closeFragment() {
        if (listener != null) {
            listener.onCloseFragment();
        }
        if (isDialog) {
            dismiss();
        }
    }

    /**
     * Left empty because this fragment reports its own read and favorite changes to the activity
     * directly, in onCreateView and favoriteNode.
     */
    @Override
    public void onMarkAsRead(NodeEntity entity) {
    }

    @Override
    public void onChangeFavorite() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returns null so the fragment manager uses no custom animation for this fragment.
        return null;
    }
}
