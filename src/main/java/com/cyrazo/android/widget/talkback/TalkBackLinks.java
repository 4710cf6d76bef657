/*
 * Shows link elements in a dialog: openDialog wraps the caller's list in a new fragment and shows
 * it through the activity's support fragment manager, and onCreateDialog inflates talkback_links,
 * then gives its RecyclerView a vertical LinearLayoutManager, a default item animator and a
 * LinksRV adapter over that list. openCoziLink is an independent static helper that opens a URL in
 * the app's web view, titled from a string resource. _nr_setTrace stores a New Relic trace in
 * _nr_trace as TraceFieldInterface requires.
 */
package com.cyrazo.android.widget.talkback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;

/**
 * Dialog listing TalkBack link elements; the list is passed to the constructor, not a Bundle, so
 * a fragment the system recreates lists no links.
 */
public class TalkBackLinks extends DialogFragment implements TraceFieldInterface {
	private static final String TAG = "CoziTalkBackLinks";
	public Trace _nr_trace;
	private RecyclerView contenedorLinks;
	/**
	 * Shared by reference with the LinksRV adapter, so the dialog shows whatever this list holds
	 * when rows bind.
	 */
	private final ArrayList<TalkBackLinkElement> links;

	/**
	 * The framework recreates the fragment through this no-argument constructor.
	 */
	public TalkBackLinks() {
		this(new ArrayList<TalkBackLinkElement>());
	}

	public TalkBackLinks(ArrayList<TalkBackLinkElement> links) {
		this.links = links;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// A null root is passed because the dialog hosts the view; the root's layout_ attributes
		// are therefore ignored.
		View v = inflater.inflate(R.layout.talkback_links, null);
		builder.setView(v);

		contenedorLinks = v.findViewById(R.id.links);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		contenedorLinks.setLayoutManager(layoutManager);
		contenedorLinks.setItemAnimator(new DefaultItemAnimator());
		contenedorLinks.setAdapter(new LinksRV(links,getActivity()));


		Dialog dialog = builder.create();
		return dialog ;
	}

	public static void openDialog(CoziBaseActivity activity, ArrayList<TalkBackLinkElement> links) {
		TalkBackLinks dialogLinks = new TalkBackLinks(links);
		// The fixed tag lets the fragment manager find this dialog later.
		dialogLinks.show(activity.getSupportFragmentManager(), TAG);
	}

	public static void openCoziLink(Activity activity, String link, int resStringId) {
		// resStringId must name a string resource, or getString throws
		// Resources.NotFoundException.
		CoziWebView.showWebView(activity, link, activity.getResources().getString(resStringId));
	}

	@Override
	public void _nr_setTrace(Trace trace) {
		_nr_trace = trace;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
