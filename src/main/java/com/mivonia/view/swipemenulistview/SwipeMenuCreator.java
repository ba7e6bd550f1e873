/*
 * Callback that MenuAdapter invokes to fill each newly built row's empty SwipeMenu.
 */
package com.mivonia.view.swipemenulistview;

/**
 * 为每一行创建侧滑菜单：每个新行调用一次 create，菜单项按添加顺序编号 0、1、2…
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
