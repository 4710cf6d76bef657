/*
 * Turns a list of link elements into RecyclerView rows: onCreateViewHolder inflates the
 * talkback_link layout and LinkVH finds its link TextView, then onBindViewHolder fills it from the
 * element at that position. Each row shows the element's name as clickable text, and both the span
 * and a click listener call the element's runAction.
 */
package com.cyrazo.android.widget.talkback;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.android.R;

import java.util.List;

public class LinksRV extends RecyclerView.Adapter<LinksRV.LinkVH> {
	private final List<TalkBackLinkElement> linkElements;
	private final Activity activity;


	public LinksRV(List<TalkBackLinkElement> linkElements, Activity activity) {
		this.linkElements = linkElements;
		this.activity = activity;
	}

	@Override
	public LinkVH onCreateViewHolder(final ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Passing parent with attachToRoot false lets the row's layout params resolve while
		// RecyclerView attaches the view itself.
		View view = inflater.inflate(R.layout.talkback_link, parent, false);
		return new LinkVH(view);
	}

	@Override
	public void onBindViewHolder(LinkVH holder, int position) {
		final TalkBackLinkElement element = linkElements.get(position);

		// getName() is read again for the span end, so it must return the same string both times.
		SpannableString s = new SpannableString(element.getName());
		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				element.runAction();
			}
		}, 0, element.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.link.setText(s);
				holder.link.setOnClickListener(view-> element.runAction());
				holder.link.setContentDescription(element.getName());
	}

	@Override
	public int getItemCount() {
		return linkElements.size();
	}

	public class LinkVH extends RecyclerView.ViewHolder {
		public TextView link;

		public LinkVH(View view) {
			super(view);
			link = view.findViewById(R.id.link);
		}
	}
}
