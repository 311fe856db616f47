/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project; it is not the library. Only the members the project calls, plus what makes them work.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A line along the bottom under the selected title, sliding with the pager. MODE_MATCH_EDGE spans
 * the whole title; MODE_WRAP_CONTENT spans its text only.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private List<Integer> mColors = Collections.emptyList();
    private List<Position> mPositions = Collections.emptyList();
    private int mPosition;
    private float mPositionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = UIUtil.dip2px(context, 3.0);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    /** The line takes colour [position % count]. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Position> positions) {
        mPositions = positions;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositions.isEmpty()) {
            return;
        }
        Position current = mPositions.get(Math.max(0, Math.min(mPosition, mPositions.size() - 1)));
        Position next = mPositions.get(Math.max(0, Math.min(mPosition + 1, mPositions.size() - 1)));
        boolean wrap = mMode == MODE_WRAP_CONTENT;
        float fromLeft = wrap ? current.contentLeft : current.left;
        float fromRight = wrap ? current.contentRight : current.right;
        float toLeft = wrap ? next.contentLeft : next.left;
        float toRight = wrap ? next.contentRight : next.right;
        if (!mColors.isEmpty()) {
            // Only the current page's colour is used, so the colour jumps at each new page; the
            // library's LinePagerIndicator blends it towards the next page's colour by
            // positionOffset.
            mPaint.setColor(mColors.get(Math.abs(mPosition) % mColors.size()));
        }
        canvas.drawRect(fromLeft + (toLeft - fromLeft) * mPositionOffset, getHeight() - mLineHeight,
                fromRight + (toRight - fromRight) * mPositionOffset, getHeight(), mPaint);
    }
}
