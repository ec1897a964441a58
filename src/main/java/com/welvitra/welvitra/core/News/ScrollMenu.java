/*
 * Provides a horizontally scrolling strip of text tabs bound to a ViewPager. Every constructor
 * builds the same inner horizontal LinearLayout. showMenuWithItem then fills that layout with one
 * TextView per title and tags each with its index. Both a tap and setmCurItem go through
 * setOffset, which moves the white highlight and scrolls the strip toward the chosen tab, and a
 * tap also switches the pager page. showMenuWithItem has to run before setmCurItem or any tap,
 * because both rely on mItems, mCurItem and mBindView.
 */
package com.welvitra.welvitra.core.News;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitra.common.Utility;

import java.util.ArrayList;

public class ScrollMenu extends HorizontalScrollView{
	private LinearLayout mLinearLayout;
	/**
	 * The tabs are kept in index order, so setmCurItem can use its argument directly as a list
	 * index.
	 */
	private ArrayList<TextView> mItems;
	/**
	 * This starts as the first tab, so setOffset always has a previous tab to un-highlight.
	 */
	private TextView mCurItem;
	private ViewPager mBindView;

	public ScrollMenu(Context context) {
		super(context);
		this.initSubviews();
	}

	public ScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initSubviews();
	}

	public ScrollMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initSubviews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ScrollMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initSubviews();
	}

	private void initSubviews(){
		this.setHorizontalScrollBarEnabled(false);
		this.mLinearLayout = new LinearLayout(this.getContext());
		this.mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.mLinearLayout.setBackgroundColor(0xffaaaaaa);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		this.addView(this.mLinearLayout, params);
	}
	
	public void showMenuWithItem(ArrayList<String> aItems, ViewPager bindView){
		this.mBindView = bindView;
		this.mItems = new ArrayList<TextView>();
		for (int i = 0; i < aItems.size(); i++) {
			TextView itemView = new TextView(this.getContext());
			// The tag holds the page index, which the click handler reads back to pick the pager
			// page.
			itemView.setTag(Integer.valueOf(i));
			itemView.setText(aItems.get(i));
			if (i == 0){
				itemView.setTextColor(0xffffffff);
				this.mCurItem = itemView;
			}
			else
				itemView.setTextColor(0xff888888);
			itemView.setGravity(Gravity.CENTER);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOffset(v);
					// Passing true asks the pager to animate the page change rather than jump.
					mBindView.setCurrentItem((Integer) v.getTag(), true);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.rightMargin = Utility.dip2px(this.getContext(), 10);
			params.leftMargin = Utility.dip2px(this.getContext(), 10);
			this.mLinearLayout.addView(itemView, params);
			this.mItems.add(itemView);
		}
	}

	public void setmCurItem(int aItemIndex){
		this.setOffset(this.mItems.get(aItemIndex));
	}

	private void setOffset(View aItem){
		this.mCurItem.setTextColor(0xff888888);
		this.mCurItem = (TextView) aItem;
		this.mCurItem.setTextColor(0xffffffff);

		double itemCenterX = aItem.getX() + 0.5 * aItem.getWidth();
		// For example, with a width of 600, scrollX of 0 and a tab centre at 450, 450 > 300, so
		// the strip scrolls to 150 and the tab lands mid-strip. Scrolling is skipped only when the
		// centre is already exact. smoothScrollTo keeps the target within the scroll range, so
		// tabs near either end stay off-centre.
		boolean atLeft = (itemCenterX - this.getScrollX()) < 0.5 * this.getWidth();
		boolean atRight = (itemCenterX - this.getScrollX()) > 0.5 * this.getWidth();
		if (atLeft || atRight) {
			this.smoothScrollTo((int) (itemCenterX - 0.5 * this.getWidth()), 0);
		}
	}
}
