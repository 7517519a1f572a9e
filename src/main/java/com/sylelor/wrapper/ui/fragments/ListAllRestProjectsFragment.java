/*
 * Reads the team id from its arguments, then fetches that team's projects each time its view is
 * built. The fetch callback creates the adapter and only then hooks up the search field, so
 * onQueryTextChange never runs before mAdapter exists. Taps pass the tapped project's id to the
 * hosting activity, which must implement OnRestProjectsInteractionListener.
 */
package com.sylelor.wrapper.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.custom_adapters.CustomAdapterRestProject;
import com.sylelor.wrapper.spring_client.FetchMyProjectsListResourceTask;
import com.sylelor.wrapper.spring_client.resources.ProjectListResource;

/**
 * A team's projects, fetched from the server; a tap hands the project's id to the activity.
 */
public class ListAllRestProjectsFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Argument key written by newInstance and read in onCreate.
     */
    public static final String TEAM_ID = "team_id";

    private Long mTeam_id;

    private OnRestProjectsInteractionListener mListener;

    private CustomAdapterRestProject mAdapter;

    private SearchView mSearchView;

    private ListView mListView;

    public static ListAllRestProjectsFragment newInstance(Long teamId) {
        ListAllRestProjectsFragment fragment = new ListAllRestProjectsFragment();
        Bundle args = new Bundle();
        // putLong takes a primitive, so teamId must not be null here.
        args.putLong(TEAM_ID, teamId);
        fragment.setArguments(args);
        return fragment;
    }

    public ListAllRestProjectsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong yields 0 if the key is absent.
        mTeam_id = getArguments().getLong(TEAM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listallresttemplates, container, false);
        mSearchView = (SearchView) view.findViewById(R.id.searchViewRR);
        mListView = (ListView) view.findViewById(android.R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // data, not the adapter's own list, holds the rows the filter left
                if (null != mListener) mListener.onProjectSelect(mAdapter.data.get(position).getProject_id());
            }
        });

        // Runs on every onCreateView, so returning from the back stack fetches the list again.
        new FetchMyProjectsListResourceTask(getActivity(), new FetchMyProjectsListResourceTask.GetReportsJSONListener() {
            @Override
            public void onRemoteCallComplete(ProjectListResource projectListResource) {
                // The list starts with every project the server returned.
                mAdapter = new CustomAdapterRestProject(getActivity(), R.layout.custom_adapter_rest_item, projectListResource.getProjects());
                mListView.setAdapter(mAdapter);
                // Keeps the search field expanded instead of showing it as an icon.
                mSearchView.setIconifiedByDefault(false);
                mSearchView.setOnQueryTextListener(ListAllRestProjectsFragment.this);
            }
        }, mTeam_id).execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement the listener.
        mListener = (OnRestProjectsInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps arriving after detach are ignored.
        mListener = null;
    }

    public boolean onQueryTextChange(String newText) {
        // Refilters on each keystroke; Filter.filter works asynchronously, so the rows change
        // after this returns.
        mAdapter.getFilter().filter(newText);
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    public interface OnRestProjectsInteractionListener {
        public void onProjectSelect(Long projectId);
    }
}
