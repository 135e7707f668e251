/*
 * Fills a list of subscriber rows, each a name and a rounded avatar, and reuses row views through
 * a holder stored as the view's tag. Each row looks up its user first in the given map and then in
 * UserManager, and takes the displayed name from that user or from the node's own fields.
 * addRecord and deleteRecord change the list shared with the caller and the superclass, then ask
 * for a full redraw.
 */
package dk.daltario.stp.dialognet.ui.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailsSubscribersAdapter extends ArrayAdapter<NodeEntity> {

    /**
     * List of subscribers.
     */
    private List<NodeEntity> subscribersList = new ArrayList<NodeEntity>();

    /**
     * List of UserEntity.
     */
    private Map<Long, UserEntity> users;

    /**
     * DetailsSubscribersAdapter constructor.
     *
     * @param context           Application context
     * @param listOfSubscribers List of subscribers
     * @param users             Known users by id
     */
    public DetailsSubscribersAdapter(Context context, List<NodeEntity> listOfSubscribers, Map<Long, UserEntity> users) {
        // The same list goes to ArrayAdapter and to subscribersList, so both see every change the
        // record methods make.
        super(context, 0, listOfSubscribers);
        this.subscribersList = listOfSubscribers;
        this.users = users;
    }

    @Override
    public int getCount() {
        return subscribersList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderObject = null;
        View view = null;
        try {
            final NodeEntity currentSubscriber = subscribersList.get(position);
            //Initialise view holder
            if (convertView == null) {
                holderObject = new ViewHolder();
                // Inflated without a parent, so the list supplies default layout params.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_subscribers_list_item, null);
                holderObject.subscriberName = (TextView) convertView.findViewById(R.id.subscriber_name);
                DialogNetTextUtils.applyTypeface(holderObject.subscriberName, DialogNetTextUtils.FontTypeface.RobotoRegular);
                holderObject.subscriberImage = (RoundedImageView) convertView.findViewById(R.id.subscriber_image);
                convertView.setTag(holderObject);
            } else {
                holderObject = (ViewHolder) convertView.getTag();
            }

            //Set the user
            UserEntity user = null;
            // The map is tried first; only a non-empty owner id goes on to UserManager.
            if (currentSubscriber.getOwnerId() != null) {
                user = users.get(Utils.parseLong(currentSubscriber.getOwnerId()));
            }

            if (user == null && currentSubscriber.getOwnerId() != null && !currentSubscriber.getOwnerId().isEmpty()) {
                user = UserManager.getUserById(Utils.parseLong(currentSubscriber.getOwnerId()));
            }

            if(user != null) {
                // A user who is not a common user is shown by the user's name. A common user, like
                // an unknown one, is shown by the node's fld name, or by its name when that is
                // null or empty.
                if(!user.isCommonUser()){
                    holderObject.subscriberName.setText(user.getNameOfUser());
                }else {
                    // A null getFldName also falls back to getName.
                    holderObject.subscriberName.setText(currentSubscriber.getFldName() == null || currentSubscriber.getFldName().isEmpty() ? currentSubscriber.getName() : currentSubscriber.getFldName());
                }
                // The user's image is loaded without a fade, so a reused row does not animate
                // between avatars; the placeholder also covers loading and a failed image.
                Glide.with(parent.getContext())
                        .load(user.getUserImage())
                        .dontAnimate()
                        .placeholder(R.drawable.person_no_image)
                        .error(R.drawable.person_no_image)
                        .into(holderObject.subscriberImage);
            } else {
                holderObject.subscriberName.setText(currentSubscriber.getFldName() == null || currentSubscriber.getFldName().isEmpty()?currentSubscriber.getName():currentSubscriber.getFldName());
                // Unknown users get the bundled placeholder avatar.
                Glide.with(parent.getContext())
                        .load(R.drawable.person_no_image)
                        .into(holderObject.subscriberImage);
            }
            view = convertView;
        } catch (Exception exception) {
        }
        return view;
    }

    /**
     * Holder class.
     */
    private class ViewHolder {
        TextView subscriberName;
        RoundedImageView subscriberImage;
    }

    /**
     * Add node to list.
     *
     * @param node(NodeEntity)
     */
    public void addRecord(NodeEntity node) {
        // Appends the node and redraws the whole list.
        subscribersList.add(node);
        notifyDataSetChanged();
    }

    /**
     * Delete node from list.
     *
     * @param node(NodeEntity)
     */
    public void deleteRecord(NodeEntity node) {
        // The node must be in the list, found by equals; its row disappears on the full redraw.
        int position = subscribersList.indexOf(node);
        subscribersList.remove(position);
        notifyDataSetChanged();
    }
}
