/*
 * Page of the emoji panel: the given grid fills the layout and a delete button sits over its
 * bottom right corner. The button is 33.33dp square, 59dp above the bottom edge and 14dp from the
 * right, and it only gets a click handler when one is passed.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.DensityUtil;

public class ExpressionView extends RelativeLayout {

  private ExpressionGridView  expressionGridView;
  private ImageView deleteBtn;
  private OnClickListener clickListener;

  public ExpressionView(Context context, ExpressionGridView exp_gridView,OnClickListener clickListener) {
    super(context);
    this.expressionGridView=exp_gridView;
    this.clickListener=clickListener;
    // 给当前实例添加gridView
    addView(expressionGridView, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));

    // 初始化删除按钮，然后添加到布局并设置点击事件
    deleteBtn = new ImageView(context);
    deleteBtn.setBackgroundResource(R.drawable.btn_exp_delete);
    RelativeLayout.LayoutParams deleteParams = 
    		new RelativeLayout.LayoutParams(DensityUtil.dpToPx(33.33f), DensityUtil.dpToPx(33.33f));
    deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    deleteParams.bottomMargin = DensityUtil.dpToPx(59); //写死
    deleteParams.rightMargin = DensityUtil.dpToPx(14);
    addView(deleteBtn, deleteParams);

    // With a null listener the delete button is shown but does nothing on tap.
    if(clickListener!=null){
    	deleteBtn.setOnClickListener(clickListener);
    }
  }

  /**
   * XML constructors add neither the grid nor the button, so getExpressionGridView then returns
   * null.
   */
  public ExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ExpressionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExpressionGridView getExpressionGridView() {
    return expressionGridView;
  }
}
