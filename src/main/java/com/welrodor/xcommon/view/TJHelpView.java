/*
 * Builds a full-screen dialog with a title strip above a ViewPager of image pages, and shows it as
 * soon as the view is constructed, so a caller only has to create it. Each page's click listener
 * and the pager's page listener share the resIds array and the dialog. A click turns the pager or
 * dismisses the dialog, and a page change rewrites the counter in the title.
 */
package com.welrodor.xcommon.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's help pages: building it shows them full screen under the title, one page per image.
 * A tap turns to the next page; a tap on the last one (or back) closes the help.
 */
public class TJHelpView extends LinearLayout {
    private final Dialog dialog;

    public TJHelpView(Activity activity, final int[] resIds, String title) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        final TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // 12dp in pixels, truncated: at density 2.0 this is 24px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final ViewPager pager = new ViewPager(activity);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < resIds.length; i++) {
            // Each listener keeps its own page index. With three pages, taps on pages 0 and 1 turn
            // forward, and a tap on page 2 (2 + 1 is not below 3) dismisses.
            final int position = i;
            ImageView page = new ImageView(activity);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(resIds[i]);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position + 1 < resIds.length) {
                        pager.setCurrentItem(position + 1);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            pages.add(page);
        }
        pager.setAdapter(pages(pages));
        final String name = title;
        // ViewPager does not call onPageSelected for the first page, so its counter is set here.
        // With an empty array this reads 1/0 and there is no page to tap.
        titleView.setText(name + "  1/" + resIds.length);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so the second page of three shows 2/3.
                titleView.setText(name + "  " + (position + 1) + "/" + resIds.length);
            }
        });

        dialog.setContentView(this);
        dialog.show();
    }

    /** A pager's adapter over pages already made, one a position (HelpActivity's pages too). */
    public static PagerAdapter pages(final List<View> pages) {
        // The pages are made once and kept in the list, so the adapter only attaches and detaches
        // them, and each page view is its own key object.
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page is detached here so it can be added again later, since a view can have
                // only one parent.
                container.removeView((View) object);
            }
        };
    }
}
