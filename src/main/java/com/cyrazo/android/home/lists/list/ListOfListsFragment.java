/*
 * Shows the lists of one data type, shopping or to-do, in a RecyclerView inside a swipe-to-refresh
 * container. newInstance stores the type and column count as arguments, and onCreate reads them
 * back to pick the matching ListProvider. onCreateView hands that provider to the adapter,
 * together with the activity-shared back-to-school view model and the host listener captured in
 * onAttach. Pulling to refresh asks the provider to reload, and the host then calls dataUpdated or
 * setReloading to update the adapter and stop the spinner.
 */
package com.cyrazo.android.home.lists.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrazo.android.R;
import com.cyrazo.android.backtoschool.BackToSchoolViewModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperCallback;

public class ListOfListsFragment extends Hilt_ListOfListsFragment {

	private static final String ARG_COLUMN_COUNT = "column-count";
	private static final String ARG_COZI_DATA_TYPE = "cozi-data-type";

	/**
	 * Defaults to one column, a plain vertical list, when no arguments were set.
	 */
	private int mColumnCount = 1;
	private OnListFragmentInteractionListener mListener;
	private ListOfListsRecyclerViewAdapter mAdapter;
	private ListProvider mListProvider;
	private ResourceState.CoziDataType mCoziDataType;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeContainer;
	private BackToSchoolViewModel mViewModel = null;

	public ListOfListsFragment() {
	}

	public static ListOfListsFragment newInstance(ResourceState.CoziDataType coziDataType, int columnCount) {
		ListOfListsFragment fragment = new ListOfListsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_COLUMN_COUNT, columnCount);
		// Stored by enum name and restored with Enum.valueOf in onCreate, so the name must match a
		// CoziDataType constant.
		args.putString(ARG_COZI_DATA_TYPE, coziDataType.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to the activity, so every fragment of the same activity shares this view model.
		mViewModel = new ViewModelProvider(requireActivity()).get(
				BackToSchoolViewModel.class);
		if (getArguments() != null) {
			mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
			mCoziDataType = Enum.valueOf(
					ResourceState.CoziDataType.class,
					getArguments().getString(ARG_COZI_DATA_TYPE));
		}

		switch (mCoziDataType) {
			case SHOPPING_LIST:
				mListProvider = ListProvider.getShoppingListProvider(getContext());
				break;
			case TODO_LIST:
				mListProvider = ListProvider.getToDoListProvider(getContext());
				break;
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_list, container, false);
		// The inflated layout's root view is the SwipeRefreshLayout itself, which this cast relies
		// on.
		mSwipeContainer = (SwipeRefreshLayout) view;
		// Setup refresh listener which triggers new data loading
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mListProvider.refreshList();
			}
		});
		mRecyclerView = mSwipeContainer.findViewById(R.id.list);
		// Set the adapter
		Context context = mRecyclerView.getContext();
		// One column or fewer gives a linear list; more columns give a grid.
		if (mColumnCount <= 1) {
			mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		} else {
			GridLayoutManager grid = new GridLayoutManager(context, mColumnCount);
			// The back-to-school card in row 0 spans the full width.
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With 3 columns, for example, position 0 spans all 3 and every other position
					// takes 1.
					return position == 0 ? mColumnCount : 1;
				}
			});
			mRecyclerView.setLayoutManager(grid);
		}
		mAdapter = new ListOfListsRecyclerViewAdapter(mListProvider, mViewModel, mListener);
		mRecyclerView.setAdapter(mAdapter);

		ItemTouchHelper.Callback callback =
				new ItemTouchHelperCallback(getContext(), mAdapter, (mColumnCount > 1), false);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(mRecyclerView);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement the listener, and attaching to any other context throws.
		if (context instanceof OnListFragmentInteractionListener) {
			mListener = (OnListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(
					context + " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to a detached host.
		mListener = null;
	}

	public void dataUpdated(ResourceState.CoziDataType coziDataType) {
		// Ignores updates for other data types, and skips the adapter or spinner if onCreateView
		// has not yet created them.
		if (mListProvider != null && coziDataType == mListProvider.getListType()) {
			if (mAdapter != null) {
				mAdapter.dataUpdated();
			}
			if (mSwipeContainer != null) {
				mSwipeContainer.setRefreshing(false);
			}
		}
	}

	public void setReloading(boolean reloading) {
		// Only the false case acts, by stopping the spinner; starting a reload leaves the
		// indicator unchanged.
		if (!reloading && mSwipeContainer != null) {
			mSwipeContainer.setRefreshing(false);
		}
	}

	public void scrollToTop() {
		// Needs onCreateView to have run, since that is where mRecyclerView is set.
		mRecyclerView.smoothScrollToPosition(0);
	}

	/**
	 * Implemented by the host activity to open a list for viewing or for editing.
	 */
	public interface OnListFragmentInteractionListener {
		void viewList(ListModel item);

		void editList(ListModel item);
	}
}
