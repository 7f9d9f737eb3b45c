/*
 * A RecyclerView that, on leaving the window, swaps its adapter for null and passes true so the
 * views it already holds are removed and recycled.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView{

  public DetachingRecyclerView(final Context context) {
    super(context);
  }

  public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    swapAdapter(null, true);
  }
}
