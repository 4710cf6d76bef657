/*
 * Shows the lists of one data type (shopping or to-do) in a RecyclerView wrapped in a
 * swipe-to-refresh container. newInstance packs the data type and column count into the arguments,
 * onCreate reads them back and picks the matching ListProvider, and onCreateView builds the layout
 * manager, adapter and drag/swipe helper around that provider and the listener captured in
 * onAttach. The host reports data changes through dataUpdated, which refreshes the adapter and
 * stops the refresh spinner only when the changed type matches this fragment's provider.
 */
package com.cyrazo.android.activity.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.ListModel;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class ListOfListsFragment extends Fragment {

  /**
   * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
   */
  private static final String ARG_COLUMN_COUNT = "column-count";
  private static final String ARG_COZI_DATA_TYPE = "cozi-data-type";
  /**
   * Keeps its default of 1, a single-column linear list, when no arguments were set.
   */
  private int mColumnCount = 1;
  private OnListFragmentInteractionListener mListener;
  private ListOfListsRecyclerViewAdapter mAdapter;
  private ListProvider mListProvider;
  private RecyclerView mRecyclerView;
  private SwipeRefreshLayout mSwipeContainer;
  private ResourceState.CoziDataType mCoziDataType;

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public ListOfListsFragment() {
  }

  @SuppressWarnings("unused")
  public static ListOfListsFragment newInstance(ResourceState.CoziDataType dataType, int columnCount) {
    ListOfListsFragment fragment = new ListOfListsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COLUMN_COUNT, columnCount);
    args.putString(ARG_COZI_DATA_TYPE, dataType.name());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
      mCoziDataType = ResourceState.CoziDataType.valueOf(getArguments().getString(ARG_COZI_DATA_TYPE));
    }

    // Only the two list types get a provider; any other value leaves mListProvider null, which
    // dataUpdated checks before using it.
    switch(mCoziDataType) {
      case SHOPPING_LIST:
        mListProvider = ListProvider.getShoppingListProvider(getContext());
        break;
      case TODO_LIST:
        mListProvider = ListProvider.getToDoListProvider(getContext());
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mSwipeContainer = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_list_list, container, false);
    mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pulling down asks the provider to reload; the spinner stays on until dataUpdated or
        // setReloading(false) turns it off.
        mListProvider.refreshList();
      }
    });

    mRecyclerView = mSwipeContainer.findViewById(R.id.list);
    Context context = mRecyclerView.getContext();
    // A count of 0 or 1 gives a vertical list; a count of 3 gives a three-column grid.
    if (mColumnCount <= 1) {
      mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    } else {
      mRecyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
    }

    // Set the adapter to current list
    mAdapter = new ListOfListsRecyclerViewAdapter(mListProvider, mListener);
    mRecyclerView.setAdapter(mAdapter);
    // The grid flag passed here is true only when more than one column is shown.
    ItemTouchHelper.Callback listListCallback =
            new ItemTouchHelperCallback(getContext(), mAdapter, mColumnCount > 1, false);
    ItemTouchHelper touchHelper  = new ItemTouchHelper(listListCallback);
    touchHelper.attachToRecyclerView(mRecyclerView);
    return mSwipeContainer;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The lifecycle runs onAttach before onCreateView, so mListener is already set when the
    // adapter is built with it; a host without the interface fails at attach time.
    if (context instanceof OnListFragmentInteractionListener) {
      mListener = (OnListFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnListFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnListFragmentInteractionListener {
    void viewList(ListModel item);
    void editList(ListModel item);
  }

  public void dataUpdated(ResourceState.CoziDataType coziDataType) {
    // Updates for the other list type are ignored, and calls made before onCreate or onCreateView
    // have run are skipped by the null checks.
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
    // Only a false value is applied, turning the spinner off; passing true does nothing.
    if (!reloading) {
      if (mSwipeContainer != null) {
        mSwipeContainer.setRefreshing(reloading);
      }
    }
  }

  protected void scrollToTop() {
    // Works only after onCreateView has assigned mRecyclerView.
    mRecyclerView.smoothScrollToPosition(0);
  }
}
