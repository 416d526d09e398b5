/*
 * Grid of emoji images in seven columns with a transparent selector, filled by an adapter over the
 * given resource ids and reporting taps to the given listener.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.adapter.ExpressionGridViewAdapter;

public class ExpressionGridView extends GridView {

  private final static int COLUMN_NUM = 7;

  public ExpressionGridView(Context context, int[] expressionId, AdapterView.OnItemClickListener listener) {
    super(context);

    this.setNumColumns(COLUMN_NUM);
    this.setSelector(R.color.transparent);

    ExpressionGridViewAdapter adapter = new ExpressionGridViewAdapter(context, expressionId);
    setAdapter(adapter);

    setOnItemClickListener(listener);
  }

  /**
   * Constructors used from XML layouts set up no columns, adapter or listener.
   */
  public ExpressionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ExpressionGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
