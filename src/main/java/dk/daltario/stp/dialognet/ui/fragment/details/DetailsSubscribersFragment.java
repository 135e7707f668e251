/*
 * Shows the subscribers of one node on a detail screen and lets the current user subscribe or
 * unsubscribe through a floating action button. onCreateView reloads the node from dao, loads its
 * subscriber nodes asynchronously into the list the adapter shares, then asks the network layer
 * for the owners' user data; when a success event tagged with TAG arrives, loadUsers fills the
 * shared users map from the local database. Subscribing builds and sends a new subscriber node,
 * stores it locally and adds it to the adapter. Unsubscribing marks the stored subscription
 * deleted and sends a delete request. After either, the button shows a sync icon and only shows a
 * toast when tapped.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.UsersRequest;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.UserDao;
import dk.daltario.stp.dialognet.ui.adapter.details.DetailsSubscribersAdapter;
import dk.daltario.stp.dialognet.ui.adapter.details.event.NestedScrollViewScrollListener;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.LinearListView;
import dk.daltario.stp.extensions.ui.view.ViewPagerAppBarObservLinearLayoutBehavior;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
public class DetailsSubscribersFragment extends BaseFragment implements ViewPagerAppBarObservLinearLayoutBehavior.onChangeViewByCoordinateLayoutListener, NestedScrollViewScrollListener.NestedScrollViewCallBacks {
	private static final String TAG = "DetailsSubscribersFragment";
	private static final String COLOR_ARG = "colorTheme";
	private static final String NODE_ARG = "currentNode";
	private static final String READONLY_ARG = "isReadonly";
	/**
	 * Static, so every instance of this fragment shares the drawables loaded by the most recent
	 * onCreate.
	 */
	private static Drawable subscribeIcon = null;
	private static Drawable unSubscribeIcon = null;
	private static Drawable syncIcon = null;
	private Context mContext;
	private int colorTheme;
	private NodeEntity currentNode = null;
	private TextView mSubscribersTitle;
	private TextView mNoSubscribers;
	private long nodeId;
	/**
	 * The adapter is built with this same list and users map, so later loads must refill them in
	 * place rather than replace them.
	 */
	private List<NodeEntity> subscribers = new ArrayList<>();
	private Map<Long,UserEntity> users = new HashMap<>();
	private DetailsSubscribersAdapter adapter;
	/**
	 * Set true in onAttach and false in onDetach; async results check it so they don't touch views
	 * after the fragment has left its activity.
	 */
	private boolean activityIsLive = false;
	/**
	 * Last offset reported by onObservedViewChanged, kept so a view created later still gets the
	 * right button margin.
	 */
	private int startBottomMargin = 0;
	private int defaultFabBottomMargin;
	private boolean isReadOnly;
	private FloatingActionButton subscribeFAB;
	private NestedScrollView contentContainer;
	/**
	 * Operation codes for showHideTitle. CREATE and DELETE are passed before the list changes, and
	 * UPDATE after.
	 */
	private static final int CREATE = 0;
	private static final int DELETE = 1;
	private static final int UPDATE = 2;
	private long start;
	/**
	 * Set as a side effect of isSubscribed when a subscriber owned by the current user is found;
	 * unSubscribe deletes this node.
	 */
	private NodeEntity ourSubscription;

	public DetailsSubscribersFragment() {
	}

	@SuppressWarnings("SameParameterValue")
	public static DetailsSubscribersFragment newInstance(NodeEntity currentNode, int colorTheme, boolean readOnly) {
		DetailsSubscribersFragment fragment = new DetailsSubscribersFragment();
		Bundle args = new Bundle();
		// The key "node" must match the one read in onCreate.
		args.putSerializable("node",currentNode);
		args.putInt(COLOR_ARG, colorTheme);
		args.putBoolean(READONLY_ARG, readOnly);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		colorTheme = args.getInt(COLOR_ARG);
		currentNode = (NodeEntity) args.getSerializable("node");
		isReadOnly = args.getBoolean(READONLY_ARG);
		mContext = getActivity();
		// Each onCreate overwrites the shared static icons with drawables from this fragment's
		// activity.
		subscribeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.done_button);
		unSubscribeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.comment_clear_white_24dp);
		syncIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sync_white_24dp);
		defaultFabBottomMargin = getResources().getDimensionPixelSize(R.dimen.default_fab_bottom_margin);
	}

	@Override
	protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activityIsLive = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activityIsLive = false;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = null;
		// Only the synchronous part is timed by the log call at the end; the async subscriber load
		// finishes after that.
		start = new Date().getTime();
		if(currentNode != null) {
			// The node from the arguments is replaced by the stored copy with the same id. If none
			// is found, no view is inflated and null is returned.
			currentNode = dao.findById(currentNode.getId());
		}
		if(currentNode != null) {
			fragmentView = inflater.inflate(R.layout.fragment_details_subscribers_new, null);
			mSubscribersTitle = (TextView) fragmentView.findViewById(R.id.subscribe_list_title);
			mNoSubscribers = (TextView) fragmentView.findViewById(R.id.no_subscribers);
			DialogNetTextUtils.applyTypeface(mNoSubscribers, DialogNetTextUtils.FontTypeface.RobotoMedium);
			LinearListView mSubscribersListView = (LinearListView) fragmentView.findViewById(R.id.subscribers_list);
			if (adapter == null) {
				adapter = new DetailsSubscribersAdapter(mContext, subscribers, users);
			}
			mSubscribersListView.setAdapter(adapter);
			DialogNetTextUtils.applyTypeface(mSubscribersTitle, DialogNetTextUtils.FontTypeface.RobotoMedium);

			subscribeFAB = (FloatingActionButton) fragmentView.findViewById(R.id.subscribe_fab);
			subscribeFAB.setBackgroundTintList(ColorStateList.valueOf(colorTheme));
			// The cast requires the button's parent in this layout to be a FrameLayout. The margin
			// is the last reported offset plus the default margin.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subscribeFAB.getLayoutParams();
			params.bottomMargin = startBottomMargin + defaultFabBottomMargin;
			subscribeFAB.setLayoutParams(params);
			contentContainer = (NestedScrollView) fragmentView.findViewById(R.id.detail_subscribers_container);
			contentContainer.setOnScrollChangeListener(new NestedScrollViewScrollListener(this));
			dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
				@Override
				public List<NodeEntity> doAsync() {
					return dao.getSubscribeNodes(currentNode.getId());
				}
			}, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
				@Override
				public void onResult(List<NodeEntity> nodeEntities) {
					// The owner ids of all subscribers plus the node's own owner go into a set, so
					// each user is requested once. Empty ids are skipped, and no request is sent
					// if none remain.
					if (activityIsLive) {
						HashSet<String> usersIds = new HashSet<>();
						subscribers.clear();
						subscribers.addAll(nodeEntities);
						adapter.notifyDataSetChanged();
						showHideTitle(UPDATE);
						for (NodeEntity subscribe : nodeEntities) {
							if (!TextUtils.isEmpty(subscribe.getOwnerId())) {
								usersIds.add(subscribe.getOwnerId());
							}
						}

						if (!TextUtils.isEmpty(currentNode.getOwnerId()))
							usersIds.add(currentNode.getOwnerId());

						if (usersIds.size() > 0) {
							UsersRequest usersRequest = new UsersRequest(new ArrayList<>(usersIds));
							usersRequest.setSenderTag(TAG);
							NetworkCore.getUsersData(container.getContext(), usersRequest);
						}

						// The button appears only when the screen is not read-only and the node's
						// state is empty or "synchronized". A node still waiting on the server
						// can't be subscribed to.
						if (!isReadOnly && ((TextUtils.isEmpty(currentNode.getState()) || "synchronized".equals(currentNode.getState())))) {
							subscribeFAB.setVisibility(View.VISIBLE);
						} else {
							subscribeFAB.setVisibility(View.GONE);
						}

						if (subscribeFAB.getVisibility() == View.VISIBLE) {
							setFabIcon();
							subscribeFAB.setOnClickListener(new DialogNetClickListener() {
								@Override
								public void onViewClick(View view) {
									// Common users always go to subscribe, which asks for a name.
									// Other users toggle through changeSubscription.
									if (UserManager.getCurrentUser().isCommonUser()) {
										subscribe();
									} else {
										changeSubscription();
									}
								}
							});
						}
					}
				}
			});
			Utils.logOperationTime(TAG, "create view operation", start);
		}
		return  fragmentView;
	}

	private void setFabIcon() {
		if(subscribeFAB != null) {
			// The unsubscribe icon is shown only to a non-common user who already owns a
			// subscriber; common users always see the subscribe icon.
			if(isSubscribed(UserManager.getCurrentUserID()) && !UserManager.getCurrentUser().isCommonUser()) {
				subscribeFAB.setImageDrawable(unSubscribeIcon);
			} else {
				subscribeFAB.setImageDrawable(subscribeIcon);
			}
		}
	}

	private void setFabToSyncState() {
		if(subscribeFAB != null) {
			subscribeFAB.setImageDrawable(syncIcon);
			// This replaces the subscribe listener, so until onCreateView runs again a tap only
			// shows a message.
			subscribeFAB.setOnClickListener(new DialogNetClickListener() {
				@Override
				public void onViewClick(View view) {
					Toast.makeText(getActivity(), R.string.detail_screen_subscribe_start_message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The visibility is decided from the list size before the change. For example, CREATE with 0
	 * entries means the list is about to hold one, so the title shows; DELETE with 1 entry means
	 * it is about to be empty, so the empty label shows.
	 */
	private void showHideTitle(int operationType) {
		if (subscribers != null) {
			if (operationType == CREATE && subscribers.size() == 0) {
				mSubscribersTitle.setVisibility(View.VISIBLE);
				mNoSubscribers.setVisibility(View.GONE);
			} else if (operationType == DELETE && subscribers.size() == 1) {
				mNoSubscribers.setVisibility(View.VISIBLE);
				mSubscribersTitle.setVisibility(View.GONE);
			} else if (subscribers.size() == 0) {
				mNoSubscribers.setVisibility(View.VISIBLE);
				mSubscribersTitle.setVisibility(View.GONE);
			} else {
				mNoSubscribers.setVisibility(View.GONE);
				mSubscribersTitle.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * If a common user is already subscribed, none of the branches match and nothing happens.
	 */
	private void changeSubscription() {
		if(!UserManager.getCurrentUser().isCommonUser() && isSubscribed(UserManager.getCurrentUserID())) {
			unSubscribe();
		} else if(UserManager.getCurrentUser().isCommonUser() && !isSubscribed(UserManager.getCurrentUserID())){
			subscribe();
		} else if(!UserManager.getCurrentUser().isCommonUser() && !isSubscribed(UserManager.getCurrentUserID())){
			subscribe();
		}
	}

	/**
	 * Compares each owner id string with the decimal form of the user id, so user 42 matches owner
	 * id "42". The first match stops the search and is kept in ourSubscription.
	 */
	private boolean isSubscribed(long currentUserID) {
		boolean subscribed = false;
		if(subscribers != null) {
			for (NodeEntity node : subscribers) {
				if (!TextUtils.isEmpty(node.getOwnerId())) {
					if (node.getOwnerId().equals(String.valueOf(currentUserID))) {
						subscribed = true;
						ourSubscription = node;
						break;
					}
				}
			}
		}
		return subscribed;
	}

	/**
	 * Depends on an earlier isSubscribed call in changeSubscription having set ourSubscription.
	 */
	private void unSubscribe() {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.subscriptions_screen_un_subscribe_label)
				.content(getResources().getString(R.string.subscriptions_screen_confirm_un_subscribe_label))
				.positiveText(R.string.general_yes_label)
				.negativeText(R.string.general_no_label)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if(ourSubscription != null) {
							// Called before deleteRecord so it still sees the old size.
							showHideTitle(DELETE);
							adapter.deleteRecord(ourSubscription);
							dao.markAsDeleted(ourSubscription);
							DeleteRequest deleteRequest = new DeleteRequest(ourSubscription);
							deleteRequest.setSenderTag(TAG);
							NetworkCore.delete(getActivity(), deleteRequest);
							setFabToSyncState();
						}
					}
				})
				.show();
	}

	private void subscribe() {
		// A common user always gets the name dialog, even with an existing subscription. Other
		// users subscribe only if not already subscribed, using their own name with no dialog.
		if(UserManager.getCurrentUser().isCommonUser() || !isSubscribed(UserManager.getCurrentUserID())) {
			if(UserManager.getCurrentUser().isCommonUser()) {
				showSubscribeDialog();
			} else {
				UserEntity user = UserManager.getCurrentUser();
				executeSubscribe(user.getNameOfUser());
			}
		}
	}

	private void showSubscribeDialog() {
		new MaterialDialog.Builder(getContext())
				.title(getString(R.string.detail_screen_enter_name_dialog_label))
				.positiveText(R.string.accept)
				.negativeText(R.string.general_cancel_label)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).input(getString(R.string.detail_screen_enter_name_dialog_hint_label), "", false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						// The callback also ignores empty input, so no subscriber is created
						// without a name.
						if (!input.toString().isEmpty()) {
							executeSubscribe(input.toString());
						}
					}
				}).show();
	}

	private void executeSubscribe(String name){
		// Called before addRecord, while the list still has its old size.
		showHideTitle(CREATE);
		NodeEntity subscriber = new NodeEntity();
		// The elapsed-realtime value makes a per-device numeric tag that later becomes the local
		// id.
		subscriber.setFldExtra(String.valueOf(SystemClock.elapsedRealtime()));
		subscriber.setParentId(currentNode.getId());
		subscriber.setHide(false);
		subscriber.setNodeName(name);
		subscriber.setName(name);
		subscriber.setOwnerId(String.valueOf(UserManager.getCurrentUserID()));
		subscriber.setOwner(UserManager.getCurrentUser().getNameOfUser());
		subscriber.setType("docSubscriber");

		CreateRequest createRequest = new CreateRequest(subscriber);
		createRequest.setSenderTag(TAG);
		NetworkCore.create(getActivity(), createRequest);

		// Local id taken from the creation timestamp stored in fldExtra
		subscriber.setId(subscriber.getFldExtraAsLong());
		// The "created" state marks the node as stored locally but not yet confirmed by the
		// server.
		subscriber.setState("created");
		if(dao != null) {
			dao.createEntity(subscriber);
		}

		adapter.addRecord(subscriber);

		// getView() must be non-null here, so this runs only while the fragment's view exists.
		Snackbar.make(getView(), R.string.detail_screen_subscribe_message_label, Snackbar.LENGTH_SHORT).show();
		// Re-reads the subscriber nodes from dao, which now include the locally created one, and
		// refreshes the adapter.
		updateScreen();
		setFabToSyncState();
	}
	private void updateScreen() {
		reloadListOfSubscribers();
	}
	private void reloadListOfSubscribers() {
		// Same query as in onCreateView, but only the list and adapter are refreshed. The title,
		// the user request and the button are left unchanged.
		dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
			@Override
			public List<NodeEntity> doAsync() {
				return dao.getSubscribeNodes(currentNode.getId());
			}
		}, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
			@Override
			public void onResult(List<NodeEntity> nodeEntities) {
				if (activityIsLive) {
					subscribers.clear();
					subscribers.addAll(nodeEntities);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void loadUsers() {
		try {
			// Reads every stored user, not only the subscribers' owners. The adapter looks them up
			// by id in the shared map.
			final UserDao userDao = (UserDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(UserEntity.class);
			userDao.executeAsync(new AsyncJob.AsyncAction<List<UserEntity>>() {
				@Override
				public List<UserEntity> doAsync() {
					return userDao.findAll();
				}
			}, new AsyncJob.AsyncResultAction<List<UserEntity>>() {
				@Override
				public void onResult(List<UserEntity> nodeEntities) {
					if (activityIsLive) {
						// The map is cleared and refilled in place so the adapter keeps seeing the
						// same instance.
						users.clear();
						for (UserEntity nodeEntity : nodeEntities) {
							users.put(nodeEntity.getId(), nodeEntity);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						showHideTitle(UPDATE);
					}
				}
			});
		} catch (Exception e) {
			Log.d("tag", "Can't load users.");
			users = new HashMap<>();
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
	protected void handleUserOperationsSuccess(OperationSuccess successResult) {
		// Only results of requests sent with this fragment's sender tag trigger a reload from the
		// local database.
		if(TAG.equals(successResult.getSenderTag())) {
			loadUsers();
		}
	}

	@Override
	public void onScrollUp() {
		subscribeFAB.hide();
	}

	@Override
	public void onScrollDown() {
		subscribeFAB.show();
	}

	@Override
	public void onObservedViewChanged(int changed) {
		// Stored even when the button doesn't exist yet, so onCreateView can apply it. For
		// example, an offset of 56 with a default margin of 16 gives a bottom margin of 72 pixels.
		startBottomMargin = changed;
		if(subscribeFAB != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subscribeFAB.getLayoutParams();
			params.bottomMargin = startBottomMargin + defaultFabBottomMargin;
			subscribeFAB.setLayoutParams(params);
		}
	}

}
