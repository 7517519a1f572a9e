/*
 * Fetches the user's teams each time its view is built and shows them in a searchable list. The
 * fetch callback creates the adapter before hooking up the search field, so onQueryTextChange
 * never finds mAdapter null. A tap goes through OnRestTeamsInteractionListener, and MainActivity
 * answers it by opening that team's projects.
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
import com.sylelor.wrapper.custom_adapters.CustomAdapterRestTeam;
import com.sylelor.wrapper.spring_client.FetchMyTeamsListResourceTask;
import com.sylelor.wrapper.spring_client.resources.TeamListResource;

/**
 * The logged user's teams, fetched from the server; a tap hands the team's id to the activity.
 */
public class ListAllRestTeamsFragment extends Fragment implements SearchView.OnQueryTextListener {

    private OnRestTeamsInteractionListener mListener;

    private CustomAdapterRestTeam mAdapter;

    private SearchView mSearchView;

    private ListView mListView;

    /**
     * Takes no arguments, because the fetch needs no id.
     */
    public static ListAllRestTeamsFragment newInstance() {
        return new ListAllRestTeamsFragment();
    }

    public ListAllRestTeamsFragment() {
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
                if (null != mListener) mListener.onTeamSelect(mAdapter.data.get(position).getTeam_id());
            }
        });

        // Runs on every onCreateView, so coming back from the back stack fetches again.
        new FetchMyTeamsListResourceTask(getActivity(), new FetchMyTeamsListResourceTask.GetReportsJSONListener() {
            @Override
            public void onRemoteCallComplete(TeamListResource teamListResource) {
                mAdapter = new CustomAdapterRestTeam(getActivity(), R.layout.custom_adapter_rest_item, teamListResource.getTeams());
                mListView.setAdapter(mAdapter);
                // Shows the search field expanded rather than as an icon.
                mSearchView.setIconifiedByDefault(false);
                mSearchView.setOnQueryTextListener(ListAllRestTeamsFragment.this);
            }
        }).execute();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity lacks the listener interface.
        mListener = (OnRestTeamsInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps after detach go nowhere.
        mListener = null;
    }

    public boolean onQueryTextChange(String newText) {
        // Refilters on each change; Filter.filter works asynchronously, so the rows update after
        // this returns.
        mAdapter.getFilter().filter(newText);
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    public interface OnRestTeamsInteractionListener {
        public void onTeamSelect(Long teamId);
    }
}
