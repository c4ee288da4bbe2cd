/*
 * Builds a paged help screen from two parallel arrays, TITLES and TEXTS, with one inflated page
 * each. Each page shows its number, title and text. A tap on a page moves the ViewPager to the
 * next page, wrapping from the last to the first. A page-change listener keeps the index label in
 * step with the page shown.
 */
package com.garvenor.tj.Ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.view.TJHelpView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手帮助 (from TabFind's help button and "more"): the beginner's help pages, one page at a time; a
 * tap turns to the next page, back closes the help.
 */
public class HelpActivity extends UMActivity {
    /**
     * TITLES and TEXTS are read by the same index, so they must stay the same length;
     * TITLES.length sets the page count.
     */
    private static final String[] TITLES = {"发现", "创作", "话题", "临摹"};
    private static final String[] TEXTS = {
            "首页看流行图片、推荐的星区和话题，下面是大家的兴趣作品，下拉刷新，点“顶”回到顶部。",
            "点底部的 + 打开工具箱：抠图、蒙版、拼图、滤镜、黑白、透视……做好的图可以发布到话题。",
            "在话题里发表主题，给喜欢的作品点赞、回复和收藏；登录后在“我的”里找到它们。",
            "看到喜欢的作品点“临摹”，它的图层会在编辑器里打开，换上你自己的照片。"};

    private ViewPager pager;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        pager = (ViewPager) findViewById(R.id.help_pager);
        tvIndex = (TextView) findViewById(R.id.help_index);
        ((ImageView) findViewById(R.id.help_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so each page's click listener knows its own position.
            final int position = i;
            View page = LayoutInflater.from(this).inflate(R.layout.item_help_page, pager, false);
            ((TextView) page.findViewById(R.id.help_page_number)).setText(String.valueOf(position + 1));
            ((TextView) page.findViewById(R.id.help_page_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.help_page_text)).setText(TEXTS[position]);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves to the next page, or wraps to the first. With four pages, a tap on
                    // page 4 (position 3) gives 4 < 4 false, so it goes to 0.
                    pager.setCurrentItem(position + 1 < TITLES.length ? position + 1 : 0);
                }
            });
            pages.add(page);
        }
        // The adapter is built from the inflated page list in order.
        pager.setAdapter(TJHelpView.pages(pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updates the label whenever a page is selected, whether by swipe or by a tap.
                showIndex(position);
            }
        });
        // The listener does not fire for the first page, so the label is set by hand.
        showIndex(0);
    }

    private void showIndex(int position) {
        // Position 0 of four pages shows "1/4" followed by the tap hint.
        tvIndex.setText((position + 1) + "/" + TITLES.length + "  点击翻页");
    }
}
