/*
 * Runs the home screen. On creation it initialises statistics for the device and user, then picks
 * a simple or fancy presenter from the stored view option and passes lifecycle and drawer
 * callbacks to it. Data loads go out as a network request tagged with TAG. Success and failure
 * events carrying that tag hide progress and refresh the presenter. A task-planner user is read
 * from the application or fetched by user criteria, and when its role and device type allow it, a
 * task planner menu item is added. Node clicks open that node's activity, passing the task user
 * along when one is known.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.camera.StpCamera;
import dk.daltario.stp.camera.internal.configuration.StpCameraConfiguration;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;
import dk.daltario.stp.dialognet.network.GeneralTaskUserApiResponse;
import dk.daltario.stp.dialognet.network.TaskApi;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.presenter.HomePresenter;
import dk.daltario.stp.dialognet.ui.presenter.HomeView;
import dk.daltario.stp.dialognet.ui.presenter.impl.FancyHomePresenter;
import dk.daltario.stp.dialognet.ui.presenter.impl.SimpleHomePresenter;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;
import dk.daltario.stp.statistics.Statistics;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.data.process.extension.Criteria;

public class HomeActivity extends DrawerBaseActivity implements HomeView, FragmentCallBacks {

    private static final String TAG = "HomeActivity";
    private HomePresenter homePresenter;
    private TaskUserEntity taskUserEntity;
    private ViewOptionPreferences.ViewOption viewOption;

    /**
     * Intent extra flag. When it is true at creation, a data request with notifications replaces
     * the user fetch. onResume sets it when it restarts this screen after the view option changed.
     */
    public static final String UPDATE_DATA_KEY = "update_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserManager.isLoggedIn()) {
            logout();
        }

        // ANDROID_ID is passed to Statistics.init as the device identifier, together with the
        // current user id and alias location.
        String deviceUID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Statistics.init(this, AppConfig.getInstance().getStatisticClientCode(), UserManager.getAliasLocation(), "DK", deviceUID, UserManager.getCurrentUserID(), false);

        taskUserEntity = DialogNetApplication.getInstance().getTaskUser();
        // The option is cached so onResume can compare it with the current preference. SIMPLE
        // gives SimpleHomePresenter and any other value gives FancyHomePresenter.
        viewOption = ViewOptionPreferences.getInstance().getViewOption();
        if (viewOption == ViewOptionPreferences.ViewOption.SIMPLE) {
            homePresenter = new SimpleHomePresenter(this, this, dao);
        } else {
            homePresenter = new FancyHomePresenter(this, this, dao);
        }
        // The presenter must have its onCreate run before the refreshScreen call at the end of
        // this method.
        homePresenter.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // A "node" extra opens that node's screen at once, except nodes of type "docHome",
            // which are shown here.
            NodeEntity nodeEntity = (NodeEntity) extras.getSerializable("node");
            if (null != nodeEntity && !"docHome".equals(nodeEntity.getType())) {
                onItemClick(nodeEntity);
            }
            // With update_data set, the user fetch is deferred: handleDataOperationSuccess fetches
            // the task user after the data arrives if it is still null.
            boolean updateData = extras.getBoolean(UPDATE_DATA_KEY, false);
            if (updateData) {
                executeDataRequest(true);
            } else {
                // Without a forced update, users are fetched only when the application holds no
                // task user yet.
                if (taskUserEntity == null) {
                    TaskApi.fetchUsers(UserManager.getCurrentHomeLocation(), buildCriteria());
                }
            }
            // Removing the extra keeps later reads of this same intent from opening the node
            // again.
            getIntent().removeExtra("node");
        }
        homePresenter.refreshScreen();
    }

    /**
     * Request code given to the camera configuration; onActivityResult matches on it.
     */
    private static final int CAMERA = 5;


    /**
     * Asks whether to start the camera. Each successful capture returns through onActivityResult,
     * which shows this dialog again, so capturing repeats until the user answers No.
     */
    private void askCamera2() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Camera");
        alertDialogBuilder.setMessage("LaunchCamera?");

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // The request code CAMERA ties the camera result back to this activity's
                        // onActivityResult.
                        StpCameraConfiguration.Builder builder = new StpCameraConfiguration.Builder(HomeActivity.this, CAMERA);
                        builder.setMediaAction(102);
                        builder.setMediaQuality(11);
                        StpCameraConfiguration stpCameraConfiguration = builder.build();

                        StpCamera stpCamera = new StpCamera(stpCameraConfiguration);
                        stpCamera.launchCamera();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with the CAMERA request code reopens the dialog. Cancelled or
        // other results go only to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                askCamera2();
            }
        }
    }


    /**
     * Variant without notifications, used by fetchData.
     */
    private void executeDataRequest() {
        executeDataRequest(false);
    }

    /**
     * The sender tag TAG lets handleDataOperationSuccess and handleDataOperationFail pick out
     * replies to this request. The options bundle carries the notification flag and its title
     * text.
     */
    private void executeDataRequest(boolean showNotifications) {
        GetDataRequest request = new GetDataRequest();
        request.setSenderTag(TAG);
        Bundle options = new Bundle();
        options.putBoolean("show_notifications", showNotifications);
        options.putString("notification_title", getString(R.string.detail_screen_subscribe_start_message));
        NetworkCore.getData(this, request, options);
    }

    @Override
    protected void onPause() {
        super.onPause();
        homePresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the view option changed while this screen was away, a fresh HomeActivity starts in a
        // cleared task with update_data set. The rest of this onResume still runs on the current
        // instance.
        if (viewOption != ViewOptionPreferences.getInstance().getViewOption()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(UPDATE_DATA_KEY, true);
            if (taskUserEntity != null) {
                intent.putExtra("TaskUserEntity", taskUserEntity);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Uses the application's task user, not the field. It may be null, in which case no menu
        // item is added.
        DrawerFragment.resetSelectedMenuItem();
        homePresenter.onResume();
        addTaskPlanerMenuItemIfAvailable(DialogNetApplication.getInstance().getTaskUser());
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destruction.
        homePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        homePresenter.onDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        homePresenter.onDrawerClosed();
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
    protected void handleDataOperationFail(OperationFail operationFail) {
        // Results from requests with other sender tags are ignored.
        if (TAG.equals(operationFail.getSenderTag())) {
            homePresenter.hideProgress();
            homePresenter.refreshScreen();
        }
    }

    private Criteria buildCriteria() {
        //build criteria
        Criteria.Builder builder = new Criteria.Builder();
        builder.addCriteria(Criteria.CriteriaParameter.User, String.valueOf(UserManager.getCurrentUserID()));
        Criteria criteria = null;
        // If building throws, the error is logged and null is returned. That null is then passed
        // to TaskApi.fetchUsers.
        try {
            criteria = builder.build();
        } catch (Exception e) {
            Log.e(TAG, "Can't build task criteria.");
        }
        return criteria;
    }

    @Subscribe
    public void onUserFetchSuccess(GeneralTaskUserApiResponse apiResponse) {
        // Only the first returned user is used, and an empty or null list changes nothing.
        if (apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
            TaskUserEntity user = (TaskUserEntity) apiResponse.getData().get(0);
            // A user with role None is not kept. taskUserEntity stays null, so the next successful
            // data load fetches users again.
            if (user.getTaskUserRole() != TaskUserRole.None) {
                taskUserEntity = user;
                addTaskPlanerMenuItemIfAvailable(user);
            }
        }
    }

    private void addTaskPlanerMenuItemIfAvailable(TaskUser user) {
        // A null user, or an Admin on a non-tablet device, stops here before anything is stored.
        // An Admin on a tablet passes this check.
        if (user == null || (user.getTaskUserRole() == TaskUserRole.Admin && !getResources().getBoolean(R.bool.is_tablet_device))) {
            return;
        }
        // This stores the user parameter, which from onResume can differ from the field
        // taskUserEntity, for example when the field is still null.
        DialogNetApplication.getInstance().setTaskUser((TaskUserEntity) user);
        // The task planner data provider receives the same user as the application.
        DialogNetApplication.getInstance().getTaskPlannerConfiguration().getTaskPlannerDataProvider().setTaskUser(user);
        // Employee and AdminEmployee get the menu item on any device, and Admin only on tablets.
        // Any other role, or a null role, is stored without a menu item.
        if (user.getTaskUserRole() != null) {
            if (user.getTaskUserRole() == TaskUserRole.Employee || user.getTaskUserRole() == TaskUserRole.AdminEmployee) {
                addTaskPlanerMenuItem();
            } else if (user.getTaskUserRole() == TaskUserRole.Admin && getResources().getBoolean(R.bool.is_tablet_device)) {
                addTaskPlanerMenuItem();
            }
        }
    }

    /**
     * The task planner node is added to the presenter's extra menu items, and to the drawer only
     * when a drawer fragment exists.
     */
    private void addTaskPlanerMenuItem() {
        NodeEntity taskPlanner = NodeUtils.getTaskPlannerNode(this);
        homePresenter.addMenuExtraItem(taskPlanner);
        if (getDrawerFragment() != null) {
            getDrawerFragment().addMenuItem(taskPlanner);
        }
    }


    @Override
    protected void handleDataOperationSuccess(OperationSuccess operationSuccess) {
        // After this screen's data load succeeds, users are fetched if no task user is known. This
        // is the deferred fetch for the update_data start.
        if (TAG.equals(operationSuccess.getSenderTag())) {
            homePresenter.hideProgress();
            homePresenter.refreshScreen();
            if (taskUserEntity == null) {
                TaskApi.fetchUsers(UserManager.getCurrentHomeLocation(), buildCriteria());
            }
        }
    }

    /**
     * Shows progress before requesting. Progress is hidden again by either the success or the
     * failure handler for TAG.
     */
    @Override
    public void fetchData() {
        homePresenter.showProgress();
        executeDataRequest();
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        // Stores the layout in the base class field mDrawerLayout.
        this.mDrawerLayout = drawerLayout;
    }

    @Override
    public void onItemClick(NodeEntity entity) {
        // The task user goes along as the "TaskUserEntity" extra only when it is known.
        Intent intent = NodeActivityProvider.getActivityIntent(this, entity);
        if (taskUserEntity != null) {
            intent.putExtra("TaskUserEntity", taskUserEntity);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(NodeEntity entity, int color, String tag) {

    }

    @Override
    public void onDeleteResult(NodeEntity entity) {
        // The node's fragment is found by its name tag. If none is attached, nothing happens, not
        // even a refresh.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(entity.getName());
        FragmentTransaction trans;
        if (null != fragment) {
            trans = fm.beginTransaction();
            trans.hide(fragment);
            trans.remove(fragment);
            trans.commit();
            homePresenter.refreshScreen();
        }
    }

    @Override
    public void onEditResult(NodeEntity entity) {
        // An edit only triggers a screen refresh through the presenter.
        homePresenter.refreshScreen();
    }

    @Override
    public void onMarkAsRead(NodeEntity node) {

    }

    @Override
    public void onCloseFragment() {
        // not supported
    }

    @Override
    public void changeToolbarSubtitle(String subTitle) {

    }

    @Override
    public void onChangeFavorite() {
        //not supported
    }

    @Override
    public void setCurrentNode(NodeEntity entity) {
        //not supported
    }
}
