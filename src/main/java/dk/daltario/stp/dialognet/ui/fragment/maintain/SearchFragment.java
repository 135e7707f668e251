/*
 * Each edit of the search field trims the text and passes it to a child SearchTaskFragment,
 * together with the current user's home ids. When the search is done, that fragment calls
 * onSearchFinished, and the matching nodes replace the card list. onCreate looks the child up by a
 * fixed tag before creating one, so a recreated SearchFragment reuses the existing task fragment
 * and becomes its listener. Item clicks and the current node go to the host, as on the other list
 * screens.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.CardListAdapter;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.helper.SearchTaskFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.widget.STPCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches the user's homes for nodes whose name or title holds the typed word; the search runs in
 * the retained SearchTaskFragment (NodeDao.getSearch).
 */
public class SearchFragment extends BaseFragment implements STPCatalog.CatalogListener,
                                                            SearchTaskFragment.SearchTaskFragmentCallbacks {

    private static final String TAG = "SearchFragment";

    private STPCatalog catalog;
    private EditText searchField;
    private SearchTaskFragment searchTaskFragment;
    private FragmentCallBacks listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Any existing task fragment is reused first, so recreating this fragment does not add a
        // second one under the same tag.
        searchTaskFragment = (SearchTaskFragment) fragmentManager.findFragmentByTag(SearchTaskFragment.TAG);
        if (searchTaskFragment == null) {
            searchTaskFragment = new SearchTaskFragment();
            // The commit is asynchronous, but the field already holds the instance, so setListener
            // and startSearch can use it right away.
            fragmentManager.beginTransaction().add(searchTaskFragment, SearchTaskFragment.TAG).commit();
        }
        // The listener is set on every onCreate, for a reused instance as well as a new one, so
        // results reach this instance.
        searchTaskFragment.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_search, null);

        catalog = (STPCatalog) fragment.findViewById(R.id.list);
        catalog.init(getActivity(), this);
        catalog.enableSwipeRefresh(false);
        catalog.setStyle(R.color.default_application_color, ContextCompat.getDrawable(getActivity(), R.drawable.empty_image), "");
        catalog.setAdapter(new CardListAdapter(getActivity()));

        TextView emptyMessage = (TextView) fragment.findViewById(R.id.no_results);
        emptyMessage.setText(R.string.search_screen_not_items_label);
        catalog.setEmptyView(emptyMessage);

        searchField = (EditText) fragment.findViewById(R.id.search_edit_text);
        // Each change starts a search, with no delay: typing "abc" starts three searches, one per
        // letter.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so "  tea " searches for "tea". Clearing the field
                // searches for the empty string.
                search(s.toString().trim());
            }
        });
        return fragment;
    }

    private void search(String keyword) {
        // With no current user, or no home set, the search gets an empty home list.
        String userHome = UserManager.getCurrentUser() == null ? "" : UserManager.getCurrentUser().getUserHome();
        // A home value of "3,7" becomes the ids ["3", "7"].
        List<String> homeIds = TextUtils.isEmpty(userHome) ? new ArrayList<String>() : Arrays.asList(userHome.split(","));
        searchTaskFragment.startSearch(keyword, homeIds);
    }

    @Override
    public void onSearchFinished(List<NodeEntity> nodeEntityList) {
        // The listener is set in onCreate, before onCreateView, so a result can arrive while
        // catalog is still null. In that case the result is dropped.
        if (catalog != null) {
            catalog.clearAll();
            catalog.setEntities(new ArrayList<Catalog>(nodeEntityList));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setCurrentNode(NodeUtils.getSearchNode(getActivity()));
        }
    }

    @Override
    public void onCatalogItemClick(View view, Catalog catalog) {
        if (listener != null) {
            NodeEntity entity = (NodeEntity) catalog;
            // The card's color comes from its home's catalog color. A node with no home uses the
            // default application color.
            int color = entity.getHome() == null ? ContextCompat.getColor(getActivity(), R.color.default_application_color) : entity.getHome().getCatalogColor();
            listener.onItemClick(entity, color, getTag());
        }
    }

    @Override
    public void onCatalogRefresh() {

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
