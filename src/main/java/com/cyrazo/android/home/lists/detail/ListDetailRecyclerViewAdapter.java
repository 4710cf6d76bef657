package com.cyrazo.android.home.lists.detail;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrazo.android.R;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperAdapter;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperViewHolder;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.widget.CoziListTextView;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.model.Recommends;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * {@link RecyclerView.Adapter} of {@link ListItem}
 */
public class ListDetailRecyclerViewAdapter extends RecyclerView.Adapter<ListDetailRecyclerViewAdapter.ViewHolder>
		implements ItemTouchHelperAdapter {

	public static final String TAG = "ListItemsRecyclerViewAdapter";
	private final ListProvider mListProvider;
	private final String mListId;
	public RecyclerView mRecyclerView = null;
	private boolean mMoveHappened = false;
    public boolean mTouchEnabled = true;
	private boolean mCheckedAtBottom = false;
	private int mAddedRowHighlightColor = -1;
	private final Set<String> mListItemGuids = new HashSet<>();
	private Set<String> mLastListItemGuids = new HashSet<>();
    private ListItemWrapper mExpandedRow = null;
    private final HashMap<String, Recommends.Recommendation> mRecommendsMap;
    private final Set<String> mFiredTrackingUrls;

	private ListItemWrapper mUndoValue; //on swipe-to-delete the last deleted of value is put here for undo.

	private ListModel mListModel;
	private List<ListItemWrapper> mValues;

	public ListDetailRecyclerViewAdapter(ListProvider listProvider, String listId,
			                             HashMap<String, Recommends.Recommendation> recommendsMap) {
		mListId = listId;
		mListProvider = listProvider;
		// The constructor loads the list before the recommendations map is set. setList does not
		// read that map, and shopping mode is off here, so no reordering happens. If the provider
		// returns null, mValues stays null and getItemCount reports 0.
		setList(listProvider.getList(mListId));
        mRecommendsMap = recommendsMap;
        mFiredTrackingUrls = new HashSet<>();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext())
				                  .inflate(R.layout.list_item_row, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

        final ListItemWrapper listItemWrapper = mValues.get(position);
        holder.mWrapperItem = listItemWrapper; // cleaner way to do this would be to put everything in the wrapper, not have 2 classes setup this way.
        final Context context = holder.mView.getContext();
		// Views are recycled, so the plain text style is reset on every bind. The bold header
		// style is applied further down.
		holder.mTextView.setTextAppearance(context, R.style.CoziText);
		holder.mTextView.setItemText(listItemWrapper.mListItem, null);
		holder.mTextView.setVisibility(View.VISIBLE);
        ClientConfigurationProvider.getInstance(holder.mCheck.getContext()).applyHighContrastColor(holder.mCheck);
        holder.mTextView.setAccessibilityDelegate(new AccessibilityUtils(holder.mTextView.getText().toString(), null));
        holder.mEditText.setText(listItemWrapper.mListItem.getText());

        // open the edit view if mShowEditBar is true.
        if (listItemWrapper.mShowEditBar) {
            if (listItemWrapper.mListItem.isHeader()) {
                holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            } else {
                holder.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mTextView.setVisibility(View.GONE);
            holder.mEditBar.setVisibility(View.VISIBLE);
            if (listItemWrapper.mRequestFocus) {
                listItemWrapper.mRequestFocus = false;
                holder.mEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        // move the focus to this EditText, pop up keyboard.
                        holder.mEditText.requestFocus();
                        ((InputMethodManager) holder.mEditText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(holder.mEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
            holder.mEditBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemWrapper.mShowEditBar = false;
                    notifyItemChanged(mValues.indexOf(listItemWrapper));
                }  // collapses the edit bar
            });
        } else {
            // This clears any pending focus request, so a collapsed row cannot grab focus and open
            // the keyboard later.
            listItemWrapper.mRequestFocus = false;
            holder.mEditText.setVisibility(View.GONE);
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mEditBar.setVisibility(View.GONE);
        }

        if (ActivityUtils.isKindleFire()) {
        	// Kindle Fire uses IME_ACTION_GO
            holder.mEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else {
            // other devices use IME_ACTION_DONE
            holder.mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        holder.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					closeEdit(holder, listItemWrapper);
					return true;
				}

				return false;
			}
		});

		holder.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mTouchEnabled = false;
				} else {
                    // Outside shopping mode, losing focus commits the edit the same way the Done
                    // or Go key does. Touch is disabled while the field has focus and enabled
                    // again afterwards.
                    if (!mCheckedAtBottom)
					{
						closeEdit(holder, listItemWrapper);
					} else {
						// in shopping mode only hide the keyboard
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
					mTouchEnabled = true;
				}
			}
		});

		if (holder.mTextWatcher != null) {
			holder.mEditText.removeTextChangedListener(holder.mTextWatcher);
		}
		holder.mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				holder.mEditButton.setAccessibilityDelegate(new AccessibilityUtils(
						context.getString(R.string.cdesc_edit_list_item) + text, null));
				holder.mHeaderButton.setAccessibilityDelegate(new AccessibilityUtils(
						context.getString(R.string.cdesc_shift_list_item) + text, null));
				holder.mDeleteButton.setAccessibilityDelegate(new AccessibilityUtils(
						context.getString(R.string.cdesc_delete_list_item) + text, null));
				holder.mCheck.setAccessibilityDelegate(new AccessibilityUtils(text.toString(), null));
			}

			@Override
			public void afterTextChanged(Editable s) { }
		};
		holder.mEditText.addTextChangedListener(holder.mTextWatcher);

		holder.mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (!(holder.mEditText.hasFocus())) {
					holder.mEditText.requestFocus();
                    listItemWrapper.mRequestFocus = true;
				}
				// In shopping mode, rows never expand. Tapping a row while another row is expanded
				// only collapses that other row, so at most one row is expanded, tracked in
				// mExpandedRow.
				if (!mCheckedAtBottom && !listItemWrapper.mShowEditBar) {
                    if (mExpandedRow != null) {
                        mExpandedRow.mShowEditBar = false;
                        notifyItemChanged(mValues.indexOf(mExpandedRow));
                        mExpandedRow = null;
                        return; // if one row is expanded, just collapse it
                    }
                    holder.mWrapperItem.mShowEditBar = true;
                    mExpandedRow = holder.mWrapperItem;
					notifyItemChanged(mValues.indexOf(mExpandedRow));
                }
			}
		});

		holder.mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!holder.mEditText.hasFocus()) {
					holder.mEditText.requestFocus();
					((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(holder.mEditText, 0);
				}
			}
		});

		holder.mEditButton.setAccessibilityDelegate(new AccessibilityUtils(
				context.getString(R.string.cdesc_edit_list_item) + holder.mEditText.getText().toString(), null));

		if (listItemWrapper.mListItem.isHeader()) {
			holder.mHeaderButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_format_indent_increase_black_24dp));
		} else {
			holder.mHeaderButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_format_indent_decrease_black_24dp));
		}

		holder.mHeaderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listItemWrapper.mListItem.isHeader()) {
					listItemWrapper.mListItem.setText(listItemWrapper.mListItem.
							getText().toLowerCase(Locale.US));
				} else {
					// Turning an item into a header clears its completed state. Header status is
					// stored as upper-case text, and lower-casing turns the header back into an
					// item.
					listItemWrapper.mListItem.setCompleted(false); // if its a header and not item, it shouldn't be done
					listItemWrapper.mListItem.setText(listItemWrapper.mListItem.
							getText().toUpperCase(Locale.US));
				}

				notifyItemChanged(mValues.indexOf(listItemWrapper));
				mListProvider.updateListItem(listItemWrapper.mListItem);
			}
		});

		holder.mHeaderButton.setAccessibilityDelegate(new AccessibilityUtils(
				context.getString(R.string.cdesc_shift_list_item) + holder.mEditText.getText().toString(), null));

		holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index is looked up at click time, because the row may have moved since it
				// was bound. onItemDismiss ignores -1.
				int finalIndex = mValues.indexOf(listItemWrapper);
				ListDetailRecyclerViewAdapter.this.onItemDismiss(finalIndex);
				mListProvider.deleteListItem(listItemWrapper.mListItem, true);
			}
		});

		holder.mDeleteButton.setAccessibilityDelegate(new AccessibilityUtils(
				context.getString(R.string.cdesc_delete_list_item) + holder.mEditText.getText().toString(), null));

		// Recommendations are looked up by the item text lower-cased with Locale.US. The map keys
		// must use the same form.
		String productSearchText = listItemWrapper.mListItem.getText().toLowerCase(Locale.US);
        Recommends.Recommendation recommend = null;
        if (mRecommendsMap != null) {
            recommend = mRecommendsMap.get(productSearchText);
        }

        // A recommendation is shown only when both its text and its sponsorship are present.
        // Otherwise the area is hidden, so a recycled view does not keep another row's content.
        if (recommend != null && recommend.mText != null && recommend.mSponsorship != null) {
            TextView recommendsTitle = holder.mView.findViewById(R.id.recommends_title);
            TextView recommendsProduct = holder.mView.findViewById(R.id.recommends_product);
            ImageView recommendsLogo = holder.mView.findViewById(R.id.recommends_logo);
            recommendsTitle.setText(recommend.mSponsorship);
            Bypass bypass = new Bypass(context);

            recommendsProduct.setText(bypass.markdownToSpannable(recommend.mText));
            recommendsProduct.setMovementMethod(LinkMovementMethod.getInstance());

            if (!StringUtils.isNullOrEmpty(recommend.mIconUrl)) {
                Glide.with(context)
                        .load(recommend.mIconUrl)
                        .into(recommendsLogo);
            } else {
                recommendsLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.reccomends_logo));
            }

            if (!StringUtils.isNullOrEmpty(recommend.mTrackingUrl) &&
                    !mFiredTrackingUrls.contains(recommend.mTrackingUrl)) {
                // make a call to the tracking url.
                RestCaller.REST_CALLER.callBackgroundUri(context, recommend.mTrackingUrl);
                // The URL is remembered for the life of this adapter, so rebinding the same row,
                // or another row with the same recommendation, never calls the tracking URL a
                // second time.
                mFiredTrackingUrls.add(recommend.mTrackingUrl); // make sure we don't fire tracking pixels for the same URL twice.
            }

            holder.mRecommendsArea.setVisibility(View.VISIBLE);
        } else {
            holder.mRecommendsArea.setVisibility(View.GONE);
        }

        // if listItemWrapper is a ToDoListItem, then see if it has notes and if so, show the notes area.
        if (holder.mWrapperItem.mListItem instanceof ToDoListItem) {
            String notes = ((ToDoListItem) holder.mWrapperItem.mListItem).getNotes();
            if (notes != null) {
                holder.mNotesTextView.setText(Html.fromHtml(notes));
                holder.mNotesTextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.mNotesTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mNotesTextView.setText(null);
                holder.mNotesTextView.setVisibility(View.GONE);
            }
        }

		holder.mCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    boolean checked = holder.mCheck.isChecked();

                    //set the completed property and store it in the database,
                    //we need to keep track of completed here as well as in shopping mode.
					listItemWrapper.mListItem.setCompleted(checked);
					mListProvider.updateListItem(listItemWrapper.mListItem);
				    // move the item if mCheckedAtBottom is set.
					final int fromPosition = mValues.indexOf(listItemWrapper);
					notifyItemChanged(fromPosition);
					if (!holder.mCheck.hasFocus()) {
						holder.mCheck.requestFocus();
					}
					if (mCheckedAtBottom) {
						if (checked) {
							// This runs while the item is still at fromPosition, so the header
							// scan starts from the rows above where it was.
							updateHeaderState(fromPosition);
							// The item is removed before it is re-added at size(). So toPosition
							// is the last index. Example: with 5 rows and fromPosition 1, size()
							// is 4 after removal, and the item lands at index 4.
							final ListItemWrapper listItemWrapper = mValues.remove(fromPosition);
							final int toPosition = mValues.size(); // put it at the end of the list.

							mValues.add(toPosition, listItemWrapper);
							// The move notification is posted to the main looper rather than sent
							// from inside the click handler. The position is captured now, so the
							// list must not change again before it runs.
							final Runnable run = new Runnable() {
								@Override
								public void run() {
									notifyItemMoved(fromPosition, toPosition);
									notifyItemChanged(toPosition);

									// when the first item is moved, keep the recyclerview at the top.
									if (fromPosition == 0) {
										mRecyclerView.scrollToPosition(0);
									}
								}
							};
							final Handler handler = new Handler();
							handler.post(run);
						} else {
							// scan from the top of the view to find the insert location based on item index.
							final ListItemWrapper listItemWrapper = mValues.remove(fromPosition);
							// The unchecked item goes back in front of the first completed row, or
							// in front of the first row whose original index is greater than its
							// own. This restores its original place among the unchecked rows.
							int position = mValues.size();
							for (int i = 0; i < mValues.size(); ++i) {
								final ListItemWrapper nextItem = mValues.get(i);
								if (nextItem.mListItem.isCompleted() || nextItem.mItemIndex > listItemWrapper.mItemIndex) {
									position = i;
									break;
								}
							}
							final int toPosition = position;
							mValues.add(toPosition, listItemWrapper);
							final Runnable run = new Runnable() {
								@Override
								public void run() {
									notifyItemMoved(fromPosition, toPosition);
									notifyItemChanged(toPosition);
								}
							};

							final Handler handler = new Handler();
							handler.post(run);

							// scan up the list to see if this item is at the bottom of a completed sub.
							updateHeaderState(toPosition);
						}
					}
				}
		});

		if (listItemWrapper.mListItem.isHeader()) {
			holder.mTextView.setTextAppearance(context, R.style.CoziBoldText);
			holder.mCheck.setVisibility(View.GONE);
			// header items should always make their own background color with priority.
			int bkColor = ClientConfigurationProvider.getInstance(context).getHeaderColor();
			if (mCheckedAtBottom) {
				ListItemWrapper nextItem = null;
				final int thisItemsPosition = mValues.indexOf(listItemWrapper);
				if ((thisItemsPosition + 1) < mValues.size()) {
					nextItem = mValues.get(thisItemsPosition + 1);
				}
				// In shopping mode, a header is greyed when it is last or when the row right after
				// it is completed or another header. In other words, no incomplete item follows it
				// directly.
				if (nextItem == null || (nextItem.mListItem.isCompleted() || nextItem.mListItem.isHeader())) {
					// if there are no next pos elements, or the next one isn't marked as incomplete, gray this header out.
					bkColor = context.getResources().getColor(R.color.checked_grey_top);
				}


			}
			holder.mView.setBackgroundColor(bkColor);
            // The add button is hidden while the header is being edited and in shopping mode.
            if (listItemWrapper.mShowEditBar || mCheckedAtBottom) {
                holder.mAddButton.setVisibility(View.GONE);
            } else {
                holder.mAddButton.setVisibility(View.VISIBLE);
            }
            holder.mAddButton.setOnClickListener(new View.OnClickListener() { // Add an item below the header
                @Override
                public void onClick(View view) {
                    final int position = mValues.indexOf(listItemWrapper);
                    if (mExpandedRow != null) {
                        mExpandedRow.mShowEditBar = false;
                        notifyItemChanged(mValues.indexOf(mExpandedRow));
                        mExpandedRow = null;
                        return; // if one row is expanded, just collapse it
                    }

					// The blank row is inserted just below the header and marked new. It reaches
					// the provider only if closeEdit later finds non-empty text.
					ListItem listItem = new ListItem("");
					ListItemWrapper itemWrapper = new ListItemWrapper(listItem, position + 1);
					itemWrapper.mIsNew = true;
                    itemWrapper.mShowEditBar = true;
                    itemWrapper.mRequestFocus = true;
					mValues.add(position + 1, itemWrapper);
                    mExpandedRow = itemWrapper;
					notifyItemInserted(position + 1);
                }
            });
		} else {
			holder.mCheck.setVisibility(View.VISIBLE);

			boolean isChecked = listItemWrapper.mListItem.isCompleted();

			holder.mCheck.setChecked(isChecked);

			// only show a background color if not a header item (headers should do their own.

			if (listItemWrapper.mAdded) {
				holder.mView.setBackgroundColor(mAddedRowHighlightColor);
			} else {
				holder.mView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			holder.mAddButton.setVisibility(View.GONE);
		}

		holder.mCheck.setAccessibilityDelegate(
				new AccessibilityUtils(holder.mTextView.getText().toString() , null));
	}

	/**
	 * Update the header state when the last item in a sub group changes between complete and incomplete.
	 * @param position position in mValues.
	 */
	private void updateHeaderState(final int position) {

		if (position > 0) {
			final int finalIndex;

			int i = position - 1;
			do {
				ListItemWrapper listItemWrapper = mValues.get(i);
				if (listItemWrapper.mListItem.isHeader()) {
					finalIndex = i;
					final Runnable run = new Runnable() {
						@Override
						public void run() {
							notifyItemChanged(finalIndex);
						}
					};
					final Handler handler = new Handler();
					handler.post(run);
					break;
				}
				// if this item is incomplete, then header should be unchanged - there is some other incomplete item.
				if (!listItemWrapper.mListItem.isCompleted()) {
					break;
				}
				i--;
			} while (i >= 0);
		}
	}

	private void closeEdit(ViewHolder holder, ListItemWrapper listItemWrapper) {
        // trim surrounding white space.
        String s = holder.mEditText.getText().toString().trim();
		// The index is taken before any removal. The posted notifications use this captured value.
		int finalIndex = mValues.indexOf(listItemWrapper);
		if (finalIndex == -1) {
			return; // item was deleted while trying to edit.
		}

		// don't add temp item if string is empty
		if (s.isEmpty()) {
			mValues.remove(listItemWrapper);
			final Runnable run = new Runnable() {
				@Override
				public void run() {
					notifyItemRemoved(finalIndex);
				}
			};
			final Handler handler = new Handler();
			handler.post(run);
			if (!listItemWrapper.mIsNew) {
				mListProvider.deleteListItem(listItemWrapper.mListItem, true);
			}
		} else {
			// The provider is written to only when the trimmed text differs. A new row is added at
			// its current adapter index and then stops being new, so a later edit becomes an
			// update.
			if (!s.equals(listItemWrapper.mListItem.getText())) {
				listItemWrapper.mListItem.setText(s);
				if (listItemWrapper.mIsNew) {
					mListProvider.addListItem(mListModel, listItemWrapper.mListItem, finalIndex);
					listItemWrapper.mIsNew = false;
				} else {
					mListProvider.updateListItem(listItemWrapper.mListItem);
				}
			}

			holder.mTextView.setItemText(listItemWrapper.mListItem, null);
			holder.mTextView.setVisibility(View.VISIBLE);
			listItemWrapper.mShowEditBar = false;
            mExpandedRow = null;
			final Runnable run = new Runnable() {
				@Override
				public void run() {
					notifyItemChanged(finalIndex);
				}
			};
			final Handler handler = new Handler();
			handler.post(run);
		}

		// Nudge the recycler view after layout.
		holder.mTextView.post(new Runnable() {
			@Override
			public void run() {
				mRecyclerView.smoothScrollBy(0, 1);
			}
		});

		InputMethodManager imm = (InputMethodManager) holder.mTextView.getContext()
			. getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
	}

	/**
	 * Called when the back button is pressed; collapses the expanded row if there is one.
	 * @return true if a row was collapsed
	 */
	boolean onBackPressed() {
		// This clears the flag before notifying, so the rebind hides the edit bar.
		if (mExpandedRow != null) {
			int pos = mValues.indexOf(mExpandedRow);
            mExpandedRow.mShowEditBar = false;
            mExpandedRow = null;
			notifyItemChanged(pos);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getItemCount() {
		return mValues == null ? 0 : mValues.size();
	}

	/**
	 * Inner-class which knows how to animate and hold the moving/swiping list item
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		public final View mView;
		public final CoziListTextView mTextView;
		public final EditText mEditText;
		public final CheckBox mCheck;
		public final TextView mNotesTextView;
        public final View mEditBar;
        public final View mAddButton;
        public final View mEditButton;
        public final View mDeleteButton;
		public final ImageButton mHeaderButton; // used to transform a header into a list item or vice versa
        public final View mRecommendsArea; // shows up when recomends or ads should show.

        // the wrapped item that currently goes to this view holder.
        public ListItemWrapper mWrapperItem;

        // the text watcher currently attached to mEditText.
        public TextWatcher mTextWatcher;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mTextView = view.findViewById(R.id.listitemtextview);
			mEditText = view.findViewById(R.id.textview_edit);
			mCheck = view.findViewById(R.id.listitemcheckbox);
			mNotesTextView = view.findViewById(R.id.notes_view);
            mEditBar = view.findViewById(R.id.edit_bar);
            mRecommendsArea = view.findViewById(R.id.recommends_area);
            mAddButton = view.findViewById(R.id.add_item_button);
            mEditButton = view.findViewById(R.id.edit_button);
            mHeaderButton = ((ImageButton) view.findViewById(R.id.header_button));
            mDeleteButton = view.findViewById(R.id.delete_button);
		}

		@Override
		public void onItemSelected() {
			mView.setSelected(true);
		}

		@Override
		public void onItemClear() {
			mView.setSelected(false);
		}

	}


	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// The list model is moved by the same indices as mValues, so both keep the same order. The
		// new order is saved once, in clearView, after the drag ends.
		ListItemWrapper item = mValues.remove(fromPosition);
		mValues.add(toPosition, item);
		notifyItemMoved(fromPosition, toPosition);
		mListModel.removeItem(fromPosition);
		mListModel.addItem(item.mListItem, toPosition);
		mMoveHappened = true;
	}

    @Override
	public void onItemDismiss(int position) {
		int numItems = mValues == null ? 0 : mValues.size();
		// Out-of-range positions, including -1 from indexOf, are logged and ignored. A new,
		// unsaved row is removed without a delete call or an undo snackbar.
		if (numItems > position && position >= 0) {
			// this will be called via swipe and via the x on the item
			final ListItemWrapper item = mValues.remove(position);
			notifyItemRemoved(position);
			if (!item.mIsNew) {
				// Only the last deleted item is kept for undo. A later delete overwrites it.
				saveLastDeleted(position, item.mListItem);
				mListProvider.deleteListItem(item.mListItem, true);
				// show an undo snackbar for the deleted item
				final Snackbar snackbar = Snackbar
						.make(mRecyclerView, "1 item deleted.", Snackbar.LENGTH_LONG);

				snackbar.setAction("Undo", new UndoClickListener());
				snackbar.show();
			}
		} else {
			LogUtils.e(ListDetailRecyclerViewAdapter.TAG,
				"onItemDismiss position (" + position + ") does not exist in array of size: " + numItems);
		}
	}

	private class UndoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			undoClickListener();
		}
	}

	public void undoClickListener() {
		String listItemValue = mUndoValue.mListItem.getText();
		int position = mUndoValue.mItemIndex;
		// the position in the list view may have changed since the time a new item was deleted.
		if (position > mValues.size()) {
			position = mValues.size();
		}

		addItem(listItemValue, position);
	}

	public void saveLastDeleted(int position, ListItem deletedItem) {
		mUndoValue = new ListItemWrapper(deletedItem, position);
	}

	void addItem(String itemText, int newPosition) {
		// Each add shifts the saved undo index down by one, to account for the inserted row.
		if (mUndoValue != null) {
			mUndoValue.mItemIndex = mUndoValue.mItemIndex + 1;
		}
		final ListItem listItem = mListProvider.addListItem(mListModel, itemText, newPosition);
		final ListItemWrapper listItemWrapper = new ListItemWrapper(listItem, newPosition);
		mValues.add(newPosition, listItemWrapper);
		notifyItemInserted(newPosition);
	}

	void enterShoppingMode(int highlightColor) {
		mCheckedAtBottom = true;
		mAddedRowHighlightColor = highlightColor;
		// The baseline is cleared before reorderCheckedAtBottom(true) rebuilds it. Items added
		// later are then highlighted with highlightColor.
		mListItemGuids.clear();
		reorderCheckedAtBottom(true);
		notifyDataSetChanged();
	}

	void exitShoppingMode() {
		mCheckedAtBottom = false;
		// Reloading resets rows to the model's order, because mCheckedAtBottom is already false.
		dataUpdated();
	}

	void checkUncheckAll(boolean check) {
		for (int i = 0; i < mValues.size(); ++i) {
			final ListItemWrapper listItemWrapper = mValues.get(i);
			final ListItem item = listItemWrapper.mListItem;
			final boolean isHeader = item.isHeader();
			final boolean parentCompleted = isHeader && item.isCompleted();
			// Items are set to the requested state. A header is touched only when it is completed
			// and is being unchecked, so headers are never marked completed here. Each change is
			// saved without a per-item commit, and updateComplete runs once at the end.
			if (check != item.isCompleted() && (!isHeader || parentCompleted)) {
				item.setCompleted(check);
				notifyItemChanged(i);
				mListProvider.updateListItem(item, false);
			}
		}
		mListProvider.updateComplete();
	}

	int deletedChecked() {
		int count = 0;
		// The loop runs from the end, so removing an item does not shift the indices that are
		// still to be visited. The item is removed from the list model at its own index in the
		// model, since mValues may be reordered.
		for (int i = mValues.size() - 1; i >= 0; --i) {
			final ListItemWrapper listItemWrapper = mValues.get(i);
			if (listItemWrapper.mListItem.isCompleted()) {
				++count;
				mListModel.removeItem(mListModel.getItems().indexOf(listItemWrapper.mListItem));
				mValues.remove(listItemWrapper);
				mListProvider.deleteListItem(listItemWrapper.mListItem, false);
				notifyItemRemoved(i);
			}
		}
		// When nothing was deleted, the completion update is skipped.
		if (count > 0) {
			mListProvider.updateComplete();
		}
		return count;
	}

	// return count of newly added items
	private int reorderCheckedAtBottom(boolean addGuids) {
		// Cleanup listitem fields which are used for shopping mode and reorder list
		int countOfNewItems = 0;
		final Set<String> listItemGuids = new HashSet<>();
		final List<ListItemWrapper> unCheckedItems = new LinkedList<>();
		final List<ListItemWrapper> checkedItems = new LinkedList<>();
		for (final ListItemWrapper listItemWrapper : mValues) {
			listItemWrapper.mShowEditBar = false;
			listItemWrapper.mRequestFocus = false;
			final String guid = listItemWrapper.mListItem.getId();
			if (addGuids) {
				mListItemGuids.add(guid);
			} else {
				if (!mListItemGuids.contains(guid)) {
					listItemWrapper.mAdded = true;
				}
				if (!mLastListItemGuids.contains(guid)) {
					++countOfNewItems;
				}
			}
			listItemGuids.add(guid);

			//create checked and unchecked lists
			if (listItemWrapper.mListItem.isCompleted()) {
				checkedItems.add(listItemWrapper);
			} else {
				unCheckedItems.add(listItemWrapper);
			}
		}
		// The snapshot is replaced every call, so the count covers only items new since the last
		// reload.
		mLastListItemGuids = listItemGuids;
		mValues.clear();
		mValues.addAll(unCheckedItems);
		mValues.addAll(checkedItems);
		return countOfNewItems;
	}

	@Override // ItemTouchHelperAdapter
	public void clearView() {
		// The provider is told about the new order once per drag, and only if a move actually
		// happened.
		if (mMoveHappened) {
			mMoveHappened = false;
			mListProvider.updateListItemOrder(mListModel);
		}
	}

	int dataUpdated() {
		final int newItemCount = setList(mListProvider.getList(mListId));
		notifyDataSetChanged();
		return newItemCount;
	}

	// return count of newly added items
	private int setList(ListModel listModel) {
		// A null list keeps the previous model and rows.
		if (listModel == null) {
			LogUtils.e(ListDetailRecyclerViewAdapter.TAG, "Received null list");
			return 0;
		}
		mListModel = listModel;
		final List<ListItem> listItems = mListModel.getItems();
		mValues = new ArrayList<>(listItems.size());
		int count = 0;
		for (ListItem listItem : listItems) {
			// mItemIndex keeps each item's position in the model's order. Unchecking uses it to
			// restore the item's place.
			mValues.add(new ListItemWrapper(listItem, count++));
		}
		if (mCheckedAtBottom) {
			return reorderCheckedAtBottom(false);
		}
		return 0;
	}

	ListModel getListModel() {
		return mListModel;
	}

	/**
	 * This class decorates the list item with what is needed for the UI, but is not
	 * used to save the data.
	 */
	protected class ListItemWrapper {
		private final ListItem mListItem;
		// is this new?
		public boolean mIsNew = false;

		// show the edit bar at the bottom of this row.
		public boolean mShowEditBar = false;

		// should this row request focus on the next update
        public boolean mRequestFocus = false;

		public int mItemIndex;

		// state for selective highlight of content that has been added since last sync
		public boolean mAdded = false;


		public ListItemWrapper(ListItem listItem, int itemIndex) {
			mListItem = listItem;
			mItemIndex = itemIndex;
		}
	}
}
