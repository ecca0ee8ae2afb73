/*
 * Tree node with display text, a value, an optional icon resource and checked, checkable and
 * expanded flags. Child and parent links are set separately: add fills children, and setParent is
 * what getLevel reads. Both are needed for indentation and structure to agree. A node with no
 * children counts as a leaf.
 */
package com.evberia.utils.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：显示文字、代码值、图标、勾选和展开状态
 */
public class OnlineTreeNode {

	private String text;
	private String value;
	private int icon = 0;
	private boolean checked = false;
	private boolean checkable = true;	//是否显示勾选框
	private boolean expanded = false;
	private OnlineTreeNode parent;
	private List<OnlineTreeNode> children = new ArrayList<OnlineTreeNode>();

	public OnlineTreeNode(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public void add(OnlineTreeNode node) {
		children.add(node);
	}

	public List<OnlineTreeNode> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * 层级，根节点为0
	 */
	public int getLevel() {
		// Recomputed by walking up the parents on each call, so a node under a root's child
		// returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public OnlineTreeNode getParent() {
		return parent;
	}

	public void setParent(OnlineTreeNode parent) {
		this.parent = parent;
	}
}
