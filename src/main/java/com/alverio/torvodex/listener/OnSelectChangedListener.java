/*
 * Callback given the object whose selection changed.
 */
package com.alverio.torvodex.listener;

public interface OnSelectChangedListener<T> {

	public void onSelectChanged(T obj);
}
