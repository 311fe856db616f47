/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), written for this
 * project; it is not the library. Only the members the project calls, plus what makes them work.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {

    /** Forwards the pager's scroll and selection to the indicator, starting from its current page. */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        magicIndicator.onPageScrolled(viewPager.getCurrentItem(), 0f, 0);
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
