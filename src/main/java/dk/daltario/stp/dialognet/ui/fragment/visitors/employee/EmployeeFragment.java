/*
 * Shows a list of employee nodes loaded from the database for one node and a theme color.
 * newInstance puts the node and color into the arguments bundle and onCreate reads them back, so
 * onCreate must run before onCreateView, which passes the color to the adapter. onCreateView
 * builds the list around the shared employeeList and calls fillData. fillData loads
 * dao.getEmployees asynchronously and refills that same list. updateFragmentData repeats the load,
 * and onResume reports the node to a host that implements FragmentCallBacks.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.employee;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.adapter.EmployeeAdapter;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.ui.view.EmptyRecyclerView;
import dk.daltario.stp.list.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.valtarex.loadingview.LoadingView;

/**
 * Fragment used to display employees list for node with type to display.
 */
public class EmployeeFragment extends BaseFragment {

    private static final String TAG = "EmployeeFragment";

    private LoadingView loadingView;
    private EmptyRecyclerView employeeRecyclerView;

    private FragmentCallBacks listener;

    /**
     * The adapter is built with this list object, and fillData refills it in place before
     * notifying that adapter.
     */
    private List<NodeEntity> employeeList = new ArrayList<>();
    private EmployeeAdapter employeeAdapter;
    private TextView emptyMessage;

    /**
     * Read from the arguments in onCreate and handed to the adapter in onCreateView, so it must be
     * set before the view is built.
     */
    private int colorTheme;

    /**
     * Restored from the arguments in onCreate and passed to the host each time the fragment
     * resumes.
     */
    private NodeEntity currentNode;

    /**
     * Factory method to construct a {@link EmployeeFragment}
     *
     * @param node  serialized {@link NodeEntity}
     * @param color theme color
     * @return a new instance of {@link EmployeeFragment}
     */
    public static EmployeeFragment newInstance(NodeEntity node, int color) {
        EmployeeFragment fragment = new EmployeeFragment();
        Bundle args = new Bundle();
        // The keys "node" and "color" must match the ones read back in onCreate.
        args.putSerializable("node", node);
        args.putInt("color", color);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on the fragment having been made by newInstance, because without arguments
        // getArguments() returns null.
        currentNode = (NodeEntity) getArguments().getSerializable("node");
        colorTheme = getArguments().getInt("color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_employee_list, null);

        //Find loading view
        loadingView = (LoadingView) fragmentView.findViewById(R.id.loading_view);

        employeeRecyclerView = (EmptyRecyclerView) fragmentView
                .findViewById(R.id.employee_list);
        employeeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        employeeRecyclerView
                .addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        employeeAdapter = new EmployeeAdapter(getActivity(), colorTheme, employeeList);
        employeeRecyclerView.setAdapter(employeeAdapter);

        emptyMessage = (TextView) fragmentView.findViewById(R.id.no_results);

        emptyMessage.setText(R.string.general_empty_employee_label);

        employeeRecyclerView.setEmptyView(emptyMessage);

        //Try to fill data
        fillData();

        return fragmentView;
    }

    /**
     * Fills the fragment with latest data from DB
     */
    private void fillData() {
        // The indicator is switched off only in onResult, so it stays on until a result arrives.
        loadingView.setLoading(true);

        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                return dao.getEmployees();
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                // Clearing before adding keeps a reload from stacking rows; two loads of 3
                // employees leave 3 rows, not 6.
                employeeList.clear();
                employeeList.addAll(nodeEntities);
                employeeAdapter.notifyDataSetChanged();
                loadingView.setLoading(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // listener is null when the host does not implement FragmentCallBacks, and then nothing is
        // reported.
        if (listener != null) {
            listener.setCurrentNode(currentNode);
        }
    }

    @Override
    public void updateFragmentData() {
        super.updateFragmentData();

        // This needs loadingView and employeeAdapter, so it may only run after onCreateView.
        fillData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host that implements the interface becomes the listener; any other host leaves it
        // null.
        if (context instanceof FragmentCallBacks) {
            listener = ((FragmentCallBacks) context);
        }
    }
}
