/*
 * Shows a dialog for writing a new comment under a node or editing an existing comment's text.
 * newInstance packs the node id, toolbar color, mode and full-screen flag into the arguments.
 * onCreate obtains the node DAO and picks the dialog style, and onCreateView loads the node and
 * builds the toolbar-driven form. On the toolbar's add action, sendComment validates the input,
 * saves locally through the DAO, sends a create or edit request through NetworkCore, notifies the
 * optional listener and dismisses. The arguments set by newInstance must be present, since
 * onCreate and onCreateView read them unconditionally.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.CreateRequest;
import dk.daltario.stp.core.network.request.EditRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.Date;

/**
 * UI for create or edit comment
 */
public class CreateCommentFragment extends AppCompatDialogFragment {
    private static final String TAG = "CreateCommentFragment";
    private static final String NODE_ID = "nodeId";
    private static final String COLOR = "color";
    private static final String MODE = "mode";
    private static final String IS_FULLSCREEN = "fullScreen";

    private AppCompatEditText commonUserName;
    private AppCompatEditText commentText;
    private int colorTheme;
    /**
     * In CREATE mode this is the parent node; otherwise it is the comment being edited.
     */
    private NodeEntity currentNode;
    /**
     * CREATE adds a child comment to the loaded node; any other mode edits the loaded node itself.
     */
    private StpBaseEntity.Mode mode;
    private NodeDao nodeDao;
    private Toolbar toolbar;
    private CreateCommentDialogListener listener;

    public static CreateCommentFragment newInstance(long nodeId, int color, StpBaseEntity.Mode mode, boolean fullScreen) {
        CreateCommentFragment addCommentFragment = new CreateCommentFragment();
        Bundle args = new Bundle();
        args.putLong(NODE_ID, nodeId);
        args.putInt(COLOR, color);
        args.putSerializable(MODE, mode);
        args.putBoolean(IS_FULLSCREEN, fullScreen);
        addCommentFragment.setArguments(args);
        return addCommentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If this fails, nodeDao stays null; sendComment checks for that before saving.
            nodeDao = (NodeDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(NodeEntity.class);
        } catch (StpDataException ex) {
            Log.d(TAG, "Can't get DAO" + ex);
        }

        final Bundle args = getArguments();
        // The application color is used only when the argument is absent; newInstance always
        // stores one.
        colorTheme = args.getInt(COLOR, ContextCompat.getColor(getActivity(), R.color.default_application_color));
        mode = (StpBaseEntity.Mode) args.getSerializable(MODE);

        // Only full-screen dialogs in a portrait-only configuration switch to the light
        // no-action-bar device theme. Every other case keeps the current theme without a title.
        if (args.getBoolean(IS_FULLSCREEN)) {
            if (AppConfig.getInstance().isPortraitOnlyOrientation()) {
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            } else {
                setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
            }
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing id defaults to -1, which is passed to findById as is.
        currentNode = (NodeEntity) nodeDao.findById(getArguments().getLong(NODE_ID, -1L));

        // dismiss does not stop this method, so it returns right after dismissing when
        // currentNode is null.
        if (currentNode == null) {
            dismiss();
            return null;
        }

        // Asks for the soft keyboard to show when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_comment, null);

        commonUserName = (AppCompatEditText) view.findViewById(R.id.add_comment_username_text);

        // Only common users get the name field made visible here, and sendComment requires it for
        // them.
        if (UserManager.getCurrentUser().isCommonUser()) {
            commonUserName.setVisibility(View.VISIBLE);
        }

        commentText = (AppCompatEditText) view.findViewById(R.id.add_comment_message_text);

        if (StpBaseEntity.Mode.EDIT.equals(mode)) {
            commentText.setText(currentNode.getText());
            // Places the cursor after the existing text.
            commentText.setSelection(commentText.getText().length());
        }

        toolbar = ((Toolbar) view.findViewById(R.id.toolbar));
        toolbar.inflateMenu(R.menu.menu_add_comment);
        toolbar.setNavigationIcon(R.drawable.comment_clear_white_24dp);
        toolbar.setBackgroundColor(colorTheme);
        toolbar.setNavigationOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Other menu items return false, so the event is not consumed here.
                if (item.getItemId() == R.id.action_add) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });

        UiUtils.setupUI(view, getActivity());
        return view;
    }

    private void sendComment() {
        // A name of only whitespace counts as empty. This check applies only to common users.
        if (UserManager.getCurrentUser().isCommonUser() && TextUtils.isEmpty(commonUserName.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.create_message_screen_empty_username, Toast.LENGTH_SHORT).show();

            return;
        }

        // Kept untrimmed. When it is empty, the current user's name is used below instead.
        String userName = commonUserName.getText().toString();

        if (TextUtils.isEmpty(commentText.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.create_message_screen_empty_comment, Toast.LENGTH_SHORT).show();

            return;
        }

        String comment = commentText.getText().toString();

        if (StpBaseEntity.Mode.CREATE.equals(mode)) {
            NodeEntity nodeEntity = new NodeEntity();
            if (!TextUtils.isEmpty(userName)) {
                nodeEntity.setTitle(userName);
                nodeEntity.setName(userName);
                nodeEntity.setOwner(userName);
            } else {
                nodeEntity.setTitle(UserManager.getCurrentUser().getNameOfUser());
                nodeEntity.setName(UserManager.getCurrentUser().getNameOfUser());
                nodeEntity.setOwner(UserManager.getCurrentUser().getNameOfUser());
            }

            nodeEntity.setOwnerId(String.valueOf(UserManager.getCurrentUser().getId()));
            nodeEntity.setParentId(currentNode.getId());
            nodeEntity.setText(comment);
            nodeEntity.setImage(UserManager.getCurrentUser().getUserImage());
            nodeEntity.setHide(false);
            nodeEntity.setType("docComment");
            // The elapsed-realtime stamp is later reused as the entity's local id (see setId
            // below).
            nodeEntity.setFldExtra(String.valueOf(SystemClock.elapsedRealtime()));

            CreateRequest createRequest = new CreateRequest(nodeEntity);
            createRequest.setSenderTag(TAG);
            // Sent before the state, id and dates below are set on the same entity.
            NetworkCore.create(getContext(), createRequest);

            nodeEntity.setState("created");
            // Parses the stamp from the extra field into the id; for example "123456" becomes
            // 123456, so the new row has an id for the local DAO and the listener.
            nodeEntity.setId(nodeEntity.getFldExtraAsLong());
            nodeEntity.setStartDate(new Date());
            nodeEntity.setCreateDate(new Date());

            if (nodeDao != null) {
                nodeDao.createEntity(nodeEntity);
            }

            if (listener != null) {
                listener.onAccept(nodeEntity, mode);
            }
        } else {
            // On the edit path the local update happens before the request is sent, the reverse of
            // the create path.
            currentNode.setText(comment);
            currentNode.setState("edited");

            if (nodeDao != null) {
                nodeDao.updateNode(currentNode);
            }

            EditRequest editRequest = new EditRequest(currentNode);
            editRequest.setSenderTag(TAG);
            NetworkCore.edit(getActivity(), editRequest);

            if (listener != null) {
                listener.onAccept(currentNode, mode);
            }
        }

        // Reached only after a submit; validation failures return early and leave the dialog open.
        dismiss();
    }

    /**
     * Optional; without a listener the comment is still saved and sent.
     */
    public void setCreateCommentDialogListener(CreateCommentDialogListener listener) {
        this.listener = listener;
    }

    public interface CreateCommentDialogListener {
        /**
         * Receives the new comment entity in CREATE mode, or the updated node otherwise, together
         * with the mode.
         */
        void onAccept(NodeEntity nodeEntity, StpBaseEntity.Mode myMode);
    }
}
