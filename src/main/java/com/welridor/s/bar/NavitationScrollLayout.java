/*
 * Draws a scrollable tab strip for a ViewPager. setViewPager builds one centred TextView per title
 * in a single LinearLayout and registers this view as the pager's listener. select recolours and
 * resizes the titles on each page change, and onPageScrolled stores the page and scroll fraction
 * that dispatchDraw uses to slide the indicator. dispatchDraw then paints the background line, the
 * dividers and the indicator over the drawn titles, and every pager callback is passed on to an
 * optional listener.
 */
package com.welridor.s.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of page titles over a ViewPager: the current title in the selected
 * colour and size, an indicator line under it that follows the pager, and a background line under
 * the row.
 */
public class NavitationScrollLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTitleClickListener {
        void onTitleClick(View view);
    }

    public interface OnNaPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * This is the scroll view's only child, and the title at child index i stands for pager page
     * i; select, dispatchDraw and onPageSelected all rely on that.
     */
    private final LinearLayout titleLayout;
    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private OnTitleClickListener onTitleClickListener;
    private OnNaPageChangeListener onNaPageChangeListener;
    /**
     * These hold resolved colour values, not the resource ids given to setViewPager; the sizes go
     * to setTextSize, which reads them as sp.
     */
    private int unselectColor, selectColor, unselectSize, selectSize;
    private int dividerColor, navLinePercent;
    private float dividerWidth, dividerTopMargin, dividerBottomMargin;
    private int bgLineHeight, bgLineColor, navLineHeight, navLineColor;
    /**
     * This is the page the indicator is drawn under; positionOffset is the fraction, from 0 to 1,
     * that the pager has moved toward the next page.
     */
    private int currentPosition;
    private float positionOffset;

    public NavitationScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        titleLayout = new LinearLayout(context);
        // A wrap-content width lets the row grow wider than the view so that it can scroll; fill
        // viewport stretches it when isAverage is set.
        addView(titleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colours are resource ids, text sizes sp, the title padding and the divider's width and
     * margins dp; isAverage shares the width evenly between the titles; navLinePercent is the
     * share of a title's width that the indicator line spans.
     */
    public void setViewPager(Context context, String[] titles, ViewPager viewPager, int unselectColor, int selectColor,
                             int unselectSize, int selectSize, int titlePadding, boolean isAverage, int dividerColor,
                             float dividerWidth, float dividerTopMargin, float dividerBottomMargin, int navLinePercent) {
        this.viewPager = viewPager;
        this.unselectColor = context.getResources().getColor(unselectColor);
        this.selectColor = context.getResources().getColor(selectColor);
        this.unselectSize = unselectSize;
        this.selectSize = selectSize;
        this.dividerColor = context.getResources().getColor(dividerColor);
        this.dividerWidth = dp(dividerWidth);
        this.dividerTopMargin = dp(dividerTopMargin);
        this.dividerBottomMargin = dp(dividerBottomMargin);
        this.navLinePercent = navLinePercent;
        // With fill viewport on, each title gets width 0 and weight 1, so the row's width is split
        // equally; for example, four titles in a 360 px view get 90 px each.
        setFillViewport(isAverage);
        int padding = dp(titlePadding);
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, 0, padding, 0);
            title.setOnClickListener(new TitleClickListener(i));
            titleLayout.addView(title, new LinearLayout.LayoutParams(isAverage ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, isAverage ? 1 : 0));
        }
        viewPager.addOnPageChangeListener(this);
        // Selecting the pager's current item at once lets the strip match a pager that does not
        // start on page 0.
        select(viewPager.getCurrentItem());
    }

    public void setBgLine(Context context, int height, int color) {
        bgLineHeight = dp(height);
        bgLineColor = context.getResources().getColor(color);
        invalidate();
    }

    public void setNavLine(Context context, int height, int color) {
        navLineHeight = dp(height);
        navLineColor = context.getResources().getColor(color);
        invalidate();
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        onTitleClickListener = listener;
    }

    public void setOnNaPageChangeListener(OnNaPageChangeListener listener) {
        onNaPageChangeListener = listener;
    }

    private int dp(float value) {
        // This rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    private void select(int position) {
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            TextView title = (TextView) titleLayout.getChildAt(i);
            title.setTextColor(i == position ? selectColor : unselectColor);
            title.setTextSize(i == position ? selectSize : unselectSize);
        }
        currentPosition = position;
        // Clearing the offset snaps the indicator under the chosen title until the next scroll
        // report.
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging between pages 1 and 2, the pager reports position 1 with an offset
        // running from 0 to 1; at 0.5 the indicator sits half a title width right of title 1.
        currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (onNaPageChangeListener != null) {
            onNaPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        // This scrolls so the selected title's left edge meets the strip's left edge, as far as
        // the scroll range allows.
        smoothScrollTo(titleLayout.getChildAt(position).getLeft(), 0);
        if (onNaPageChangeListener != null) {
            onNaPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onNaPageChangeListener != null) {
            onNaPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(bgLineColor);
        canvas.drawRect(0, height - bgLineHeight, titleLayout.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // Starting at 1 puts one divider on each boundary between neighbouring titles, centred on
        // the later title's left edge; a zero width draws none.
        for (int i = 1; dividerWidth > 0 && i < titleLayout.getChildCount(); i++) {
            int x = titleLayout.getChildAt(i).getLeft();
            canvas.drawRect(x - dividerWidth / 2, dividerTopMargin, x + dividerWidth / 2, height - dividerBottomMargin, paint);
        }
        // getChildAt gives null for an index out of range, such as before any titles exist, and
        // then no indicator is drawn.
        View title = titleLayout.getChildAt(currentPosition);
        if (title != null) {
            float lineWidth = title.getWidth() * navLinePercent / 100F;
            // A 200 px title at left 100 with navLinePercent 50 gives a 100 px line; at offset
            // 0.5, left is 100 + 100 + 50 = 250.
            float left = title.getLeft() + positionOffset * title.getWidth() + (title.getWidth() - lineWidth) / 2;
            paint.setColor(navLineColor);
            canvas.drawRect(left, height - navLineHeight, left + lineWidth, height, paint);
        }
    }

    class TitleClickListener implements View.OnClickListener {
        private final int position;

        TitleClickListener(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            // For a different page, setCurrentItem makes the pager call onPageSelected, which
            // recolours the titles before the user's listener hears of the tap.
            viewPager.setCurrentItem(position);
            if (onTitleClickListener != null) {
                onTitleClickListener.onTitleClick(view);
            }
        }
    }
}
