/*
 * Callbacks that EditTextWithAdd makes on its activity when its + or × icon is tapped.
 */
package com.evberia.utils.tree;

/**
 * EditTextWithAdd所在页面实现：点击添加、删除图标时回调
 */
public interface EditTextWithAddInterFace {

	public void addButtonListener();

	public void delButtonListener();
}
