package com.tf.financialguardclient.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑删除的列表行：第一个子 View 是内容，第二个是删除按钮（R.id.deleteView），
 * 向左滑动露出删除按钮
 */
public class MySwipView extends ViewGroup {

	private Scroller scroller;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;

	public MySwipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int height = content.getMeasuredHeight();
		measureChild(getChildAt(1), widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		View delete = getChildAt(1);
		// The delete view waits right of the row, outside it, until the row scrolls.
		getChildAt(0).layout(0, 0, width, b - t);
		delete.layout(width, 0, width + delete.getMeasuredWidth(), b - t);
	}

	/**
	 * 滑回关闭
	 */
	public void close() {
		smoothScrollTo(0);
	}

	/**
	 * 立即关闭
	 */
	public void quickClose() {
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	private void smoothScrollTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taken from the children (e.g. the delete view) only once the finger moves sideways.
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	private boolean track(MotionEvent ev) {
		int deleteWidth = getChildAt(1).getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A sideways move beyond the touch slop is a swipe; the list may then not scroll.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, deleteWidth)), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Opens when more than half the delete view shows, else slides back.
			if (dragging) {
				smoothScrollTo(getScrollX() > deleteWidth / 2 ? deleteWidth : 0);
			}
			dragging = false;
			break;
		}
		return dragging;
	}
}
