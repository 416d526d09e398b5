package com.alverio.torvodex.view.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator without the cross-fade on item changes, so a row updated in place (a checked
 * state, a new name) does not flash.
 */
public class NoSnapItemAnimator extends DefaultItemAnimator {

	public NoSnapItemAnimator() {
		setSupportsChangeAnimations(false);
	}
}
