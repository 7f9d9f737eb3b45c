/*
 * A GridLayoutManager that may raise its column count to suit the width of the attached
 * RecyclerView. On attach it keeps a weak reference to the view and recomputes the span count. If
 * the view has no width yet, a one-shot global layout listener repeats the computation after
 * layout. setSpanCount records each count it sets as the requested count, so later recomputations
 * start from the last count set.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager{

  /**
   * Weak, so this field alone does not hold the view in memory; it is reset to an empty reference
   * on detach.
   */
  protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);

  protected int requestedSpanCount;

  public ColumnGridLayoutManager(final Context context, final int spanCount) {

    super(context, spanCount);

  }

  protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    private RecyclerView recyclerView;

    public SpanCountLayoutListener(final RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override
    public final void onGlobalLayout() {

      // The listener removes itself before acting, so it fires only once; below API 16 (Jelly
      // Bean) the older method name is used.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
        this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
      else{
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(requestedSpanCount));
    }
  }

  /**
   * Determines the number of columns to use for the current width of the attached RecyclerView.
   *
   * @param requestedSpanCount the requested number of columns
   * @return number of columns that will be used for display
   */

  protected final int computeSpanCount(final int requestedSpanCount){

    final RecyclerView recyclerView = this.recyclerView.get();

    if(recyclerView == null){
      return requestedSpanCount;
    }

    if(recyclerView.getWidth() == 0){
      // Not laid out yet; recompute once the layout has happened

      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));

      return requestedSpanCount;

    }

    final Context context = recyclerView.getContext();

    if(ScreenUtils.isAdaptiveGrid(context)){

      final int screenWidth = recyclerView.getWidth();
      final int preferredGridWidth = ScreenUtils.getPreferredGridWidth(context);

      // In adaptive mode the target column width is preferredGridWidth/requestedSpanCount, and the
      // requested count plus up to eight more are tried, stopping once the gap grows. For example,
      // with width 1080, preferred 600 and requested 3, the ideal is 200. Candidates 3, 4, 5 and 6
      // give 360, 270, 216 and 180, with gaps 160, 70, 16 and 20, so 5 is chosen.
      final int idealColumnWidth = preferredGridWidth/requestedSpanCount;

      int columnCount = requestedSpanCount;
      int minDiff = Integer.MAX_VALUE;
      int lastDiff = Integer.MAX_VALUE;

      for(int j = 0; j < 9; j++){

        final int candidate = j + requestedSpanCount;
        final int candidateWidth = screenWidth/candidate;

        final int diff = Math.abs(candidateWidth - idealColumnWidth);

        if(diff <  minDiff){
          columnCount = candidate;
          minDiff = diff;
        }
        else if(diff > lastDiff){
          break;
        }

        lastDiff = diff;

      }

      return  columnCount;

    }

    return requestedSpanCount;

  }

  @Override
  public void onAttachedToWindow(final RecyclerView view) {

    super.onAttachedToWindow(view);

    recyclerView = new WeakReference<RecyclerView>(view);

    setSpanCount(computeSpanCount(requestedSpanCount));

  }

  @Override
  public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {

    super.onDetachedFromWindow(view, recycler);
    recyclerView = new WeakReference<RecyclerView>(null);

  }

  @Override
  public void setSpanCount(final int spanCount) {

    super.setSpanCount(spanCount);

    requestedSpanCount = spanCount;

  }
}
