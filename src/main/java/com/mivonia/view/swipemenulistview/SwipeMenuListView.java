/*
 * ListView that wraps each adapter row in a SwipeMenuLayout and turns horizontal drags into menu
 * reveals. dispatchTouchEvent records the down point and row, and closes an open menu when a new
 * touch lands elsewhere, swallowing that whole gesture. checkDirection fixes each gesture as
 * horizontal or vertical once movement passes the touch slop; horizontal ones are taken over in
 * onInterceptTouchEvent and onTouchEvent, which scroll the touched row and on release snap it open
 * or shut. touchLayout, openLayout and the down fields are shared between these steps and reset on
 * each down.
 */
package com.mivonia.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑的 ListView：行向左滑动露出 SwipeMenuCreator 创建的菜单，滑过菜单一半宽度松手即展开，
 * 否则收回。点菜单按钮回调 OnMenuItemClickListener（行位置、菜单、按钮序号）并收起菜单；
 * 菜单展开时点其他位置只收起菜单。普通点击和长按仍走 ListView 自己的监听
 */
public class SwipeMenuListView extends ListView {
    /**
     * Gesture direction, decided once per gesture by checkDirection and reset on ACTION_DOWN.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_HORIZONTAL = 1;
    private static final int DIRECTION_VERTICAL = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row's scrollX at the down event, so dragging an open row continues from its open offset.
     */
    private int downScrollX;
    private int direction;
    /**
     * True from the first horizontal move until the release is handled.
     */
    private boolean swiping;
    /**
     * 本次手势只用来收起已展开的菜单，不再往下分发
     */
    private boolean blockGesture;
    /**
     * Row under the finger at the down event, or null over empty space or any child that is not a
     * SwipeMenuLayout.
     */
    private SwipeMenuLayout touchLayout;
    /**
     * Row last snapped open by this list, closed again on the next touch outside its menu.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Distance in pixels a finger must move before a gesture counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row then comes back as a SwipeMenuLayout; a null adapter is passed through
        // unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // The row is closed and dropped as the open row before the listener runs, so the listener
        // sees it already closed.
        layout.close();
        if (openLayout == layout) {
            openLayout = null;
        }
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Per-gesture state is reset on every down.
            downX = ev.getX();
            downY = ev.getY();
            direction = DIRECTION_NONE;
            swiping = false;
            blockGesture = false;
            touchLayout = findLayout(ev.getX(), ev.getY());
            // Touching another row, or this row outside its visible menu, closes it; x is shifted
            // into row coordinates for isInMenu.
            if (openLayout != null && openLayout.isOpen()
                    && (touchLayout != openLayout || !openLayout.isInMenu(ev.getX() - openLayout.getLeft()))) {
                openLayout.close();
                openLayout = null;
                // The rest of this gesture, up to the next down, is swallowed so it neither clicks
                // nor scrolls.
                blockGesture = true;
            }
            // 0 when no row is under the finger.
            downScrollX = touchLayout == null ? 0 : touchLayout.getScrollX();
        }
        if (blockGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 菜单按钮等可点击的子控件收到了按下事件时，横向滑动在这里接管
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDirection(ev) == DIRECTION_HORIZONTAL) {
            // Taking the event here sends ACTION_CANCEL to the child that had the down and routes
            // later moves to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkDirection(ev) == DIRECTION_HORIZONTAL) {
                    if (!swiping) {
                        // Done once per swipe: the parent may no longer take the gesture away.
                        swiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // 取消列表自己的按下、点击和长按
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // A finger moving left makes ev.getX() - downX negative, so the scroll grows:
                    // from closed, 200 px left gives swipeTo(200); from open at 360, 100 px right
                    // gives 260.
                    touchLayout.swipeTo((int) (downScrollX - (ev.getX() - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // More than half revealed opens: with menuWidth 360, 181 opens and 180 closes.
                    if (touchLayout.getScrollX() > touchLayout.getMenuWidth() / 2) {
                        touchLayout.open();
                        openLayout = touchLayout;
                    } else {
                        touchLayout.close();
                    }
                    // Consumed, so the release cannot also act as an item click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 移动超过 touchSlop 时定下本次手势的方向：横向且按在有菜单的行上才算侧滑
     */
    private int checkDirection(MotionEvent ev) {
        // Once set, the direction is kept for the rest of the gesture.
        if (direction == DIRECTION_NONE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop || dy > touchSlop) {
                boolean hasMenu = touchLayout != null && touchLayout.getMenuWidth() > 0;
                // With slop 24, dx 30 and dy 10 on a row with buttons is horizontal; the same move
                // on a row without buttons, or any move with dx <= dy, is vertical.
                direction = (dx > dy && hasMenu) ? DIRECTION_HORIZONTAL : DIRECTION_VERTICAL;
            }
        }
        return direction;
    }

    private SwipeMenuLayout findLayout(float x, float y) {
        // pointToPosition gives -1 off the rows; getChildAt then returns null for the out-of-range
        // index, so this yields null.
        int position = pointToPosition((int) x, (int) y);
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position 行在适配器中的位置
         * @param menu     该行的菜单
         * @param index    按钮序号，按 addMenuItem 的顺序从 0 开始
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 把适配器的每一行包进 SwipeMenuLayout，其余全部交给原适配器
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A new row: content is built without a convert view, then a fresh menu is filled by
            // the creator, once per created row.
            if (convertView == null) {
                View contentView = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(contentView, menu, SwipeMenuListView.this);
            } else {
                // 复用的行先收起菜单
                layout = (SwipeMenuLayout) convertView;
                layout.close();
                // The wrapped adapter gets its own old content view to recycle; a different
                // returned view replaces it in the row.
                View contentView = adapter.getView(position, layout.getContentView(), parent);
                if (contentView != layout.getContentView()) {
                    layout.setContentView(contentView);
                }
            }
            // Set on every bind, so menu clicks report the row's current adapter position.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            // Gives callers the adapter that was passed to setAdapter.
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // This and the remaining methods delegate unchanged, so counts, ids, enabled state,
            // view types and change notifications all come from the wrapped adapter.
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
