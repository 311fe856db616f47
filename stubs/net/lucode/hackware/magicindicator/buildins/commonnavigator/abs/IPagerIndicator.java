/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project; it is not the library. Only the members the project calls, plus what makes them work.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

/** Drawn across the whole title strip; implementations are Views. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** Where each title lies in the strip, in pixels, after each layout. */
    void onPositionDataProvide(List<Position> positions);

    /** A title's bounds (left, right) and its text's bounds (contentLeft, contentRight). */
    final class Position {
        public final int left;
        public final int right;
        public final int contentLeft;
        public final int contentRight;

        public Position(int left, int right, int contentLeft, int contentRight) {
            this.left = left;
            this.right = right;
            this.contentLeft = contentLeft;
            this.contentRight = contentRight;
        }
    }
}
