/*
 * An ImageView that resizes itself to its drawable's aspect ratio when it is measured. The
 * constructor reads a flag bitmask, two ratios and an ancestor id from styled attributes.
 * onMeasure first narrows the available size to a fraction of that ancestor. It then sets one or
 * both dimensions from the drawable's intrinsic size and hands EXACTLY specs to ImageView's own
 * measuring. With no drawable, no flag set or a non-positive intrinsic size, the parent's specs
 * pass through unchanged.
 */
package com.mivorio.dev614544.app627043;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

  private final boolean adjustHeight;
  private final boolean adjustWidth;
  private final double heightRatio;
  private final double widthRatio;
  private final int parentId;

  public AspectRatioImageView(final Context context, final AttributeSet attrs){
    this(context, attrs, 0);
  }

  public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    final TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.Styleable.AspectRatioImageView, defStyle, 0);

    // Attribute 0 is a bitmask: bit 1 turns on height adjustment and bit 2 turns on width
    // adjustment, so a value of 3 fits the drawable inside the available box.
    adjustHeight = (a.getInt(0, 0) & 1) == 1;
    adjustWidth = (a.getInt(0, 0) & 2) == 2;

    // No id (View.NO_ID), or both ratios left at 1, turns off the ancestor cap.
    parentId = a.getResourceId(2, View.NO_ID);
    widthRatio = a.getFloat(3, 1);
    heightRatio = a.getFloat(1, 1);

    a.recycle();
  }

  @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int paddingWidth = getPaddingLeft() + getPaddingRight();
    final int paddingHeight = getPaddingTop() + getPaddingBottom();

    // Spec modes are ignored and only the size part counts, minus padding, so these limits can be
    // negative when padding exceeds the size.
    double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
    double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingHeight;

    // Limit the available size by a ratio of the ancestor with the configured id
    if (parentId != View.NO_ID && (widthRatio != 1 || heightRatio != 1)) {
      View parent = (getParent() instanceof View) ? (View) getParent() : null;

      while (parent != null) {
        if (parent.getId() == parentId) {
          ViewGroup.LayoutParams lp = parent.getLayoutParams();
          if (lp != null) {
            // A fixed layout size wins over the measured one: an ancestor 400 wide with widthRatio
            // 0.5 gives 200 minus padding. match_parent and wrap_content are negative constants,
            // so they fall back to the ancestor's last measured size.
            final double parentWidth = ((lp.width > 0) ? lp.width : parent.getMeasuredWidth())
              * widthRatio - paddingWidth;
            final double parentHeight = ((lp.height > 0) ? lp.height : parent.getMeasuredHeight())
              * heightRatio - paddingHeight;

            // The cap only ever shrinks a limit, and it is skipped when it works out to zero or
            // less.
            if (parentWidth > 0 && maxWidth > parentWidth) {
              maxWidth = parentWidth;
            }
            if (parentHeight > 0 && maxHeight > parentHeight) {
              maxHeight = parentHeight;
            }
          }
          // Only the nearest ancestor with the id is used, and the search stops there even if that
          // ancestor has no layout params.
          break;
        }

        // The window root's parent is no View: the search ends there.
        parent = (parent.getParent() instanceof View) ? (View) parent.getParent() : null;
      }
    }

    final Drawable d = getDrawable();
    if (d != null) {
      if ((adjustHeight && adjustWidth)) {
        final double dw = d.getIntrinsicWidth();
        final double dh = d.getIntrinsicHeight();

        if (dw > 0 && dh > 0) {
          final double scaleW = maxWidth/dw;
          final double scaleH = maxHeight/dh;

          // The smaller scale fits the drawable inside both limits: a 200x100 drawable in 300x300
          // gives scales 1.5 and 3, so 1.5 is used, for 300x150 plus padding.
          final double scale = Math.min(Math.abs(scaleW), Math.abs(scaleH));

          super.onMeasure(
            MeasureSpec.makeMeasureSpec(((int)(dw * scale + 0.5)) +  paddingWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(((int)(dh * scale + 0.5)) + paddingHeight, MeasureSpec.EXACTLY));
        }
        else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (adjustHeight) {
        final double dw = d.getIntrinsicWidth();

        if (dw > 0) {
          // The width spec passes through unchanged, and the height follows the drawable's ratio
          // from the available width, rounded: a width of 300 with a 200x100 drawable gives 150
          // plus padding.
          super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
              (int)(0.5 + (maxWidth * d.getIntrinsicHeight() / dw)) + paddingHeight, MeasureSpec.EXACTLY));
        }
        else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (adjustWidth) {
        final double dh = d.getIntrinsicHeight();

        if (dh > 0) {
          super.onMeasure(
            MeasureSpec.makeMeasureSpec(
              (int)(0.5 + (maxHeight * d.getIntrinsicWidth() / dh)) + paddingWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec);
        }
        else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
    else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

  }


}
