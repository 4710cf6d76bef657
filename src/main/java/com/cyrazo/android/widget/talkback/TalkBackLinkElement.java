/*
 * Fixed label paired with a Runnable; each runAction call runs the Runnable again on the calling
 * thread.
 */
package com.cyrazo.android.widget.talkback;

/**
 * One link of the TalkBack links dialog: the text read out and shown, and what tapping it does.
 */
public class TalkBackLinkElement {
	private final String name;
	private final Runnable action;

	public TalkBackLinkElement(String name, Runnable action) {
		this.name = name;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void runAction() {
		action.run();
	}
}
