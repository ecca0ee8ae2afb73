/*
 * Flattens a tree of OnlineTreeNode roots into list rows. refresh walks the tree depth first,
 * adding every node and descending only into expanded ones, and stores the result in shown, which
 * getCount, getItem and getView read. setExpandLevel and ExpandOrCollapse rebuild that list;
 * checkbox and icon settings only notify the view. Nodes are the caller's objects, so checks made
 * in the list land on the same nodes getSelectedNodes walks.
 */
package com.evberia.utils.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.zbaj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开收起、可勾选的树列表适配器，只列出展开路径上可见的节点
 */
public class OnlineTreeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OnlineTreeNode> roots;
	/**
	 * Valid only until the tree's structure or expansion changes outside this adapter; refresh
	 * rebuilds it.
	 */
	private List<OnlineTreeNode> shown = new ArrayList<OnlineTreeNode>();	//当前可见节点
	private boolean hasCheckBox = false;
	private int expandedIcon = 0;
	private int collapsedIcon = 0;

	public OnlineTreeAdapter(Context context, List<OnlineTreeNode> roots) {
		this.roots = roots;
		inflater = LayoutInflater.from(context);
		// Built at once, so getCount is correct before any setter is called.
		refresh();
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
		notifyDataSetChanged();
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	/**
	 * 展开到第level层(根为第1层)
	 */
	public void setExpandLevel(int level) {
		setExpandLevel(roots, level);
		refresh();
	}

	private void setExpandLevel(List<OnlineTreeNode> nodes, int level) {
		for (OnlineTreeNode n : nodes) {
			// getLevel counts roots as 0 while the argument counts them as 1. Level 2 expands only
			// nodes below level 1, i.e. the roots, so roots and their children show. Every node is
			// reset, including hidden ones.
			n.setExpanded(n.getLevel() < level - 1);
			setExpandLevel(n.getChildren(), level);
		}
	}

	/**
	 * 点击第position行：有子节点时展开或收起，叶子节点切换勾选
	 */
	public void ExpandOrCollapse(int position) {
		OnlineTreeNode n = shown.get(position);
		if (n.isLeaf()) {
			// A leaf without a visible checkbox ignores the click.
			if (hasCheckBox && n.isCheckable()) {
				n.setChecked(!n.isChecked());
				notifyDataSetChanged();
			}
		} else {
			// Collapsing keeps the descendants' expanded flags, so re-expanding shows them as they
			// were.
			n.setExpanded(!n.isExpanded());
			refresh();
		}
	}

	/**
	 * 所有已勾选的节点(含收起未显示的)
	 */
	public List<OnlineTreeNode> getSelectedNodes() {
		List<OnlineTreeNode> list = new ArrayList<OnlineTreeNode>();
		addChecked(roots, list);
		return list;
	}

	private void addChecked(List<OnlineTreeNode> nodes, List<OnlineTreeNode> list) {
		for (OnlineTreeNode n : nodes) {
			if (n.isChecked()) {
				list.add(n);
			}
			// Descends regardless of expansion so hidden checked nodes are included, in
			// depth-first order.
			addChecked(n.getChildren(), list);
		}
	}

	private void refresh() {
		shown.clear();
		addShown(roots);
		notifyDataSetChanged();
	}

	private void addShown(List<OnlineTreeNode> nodes) {
		for (OnlineTreeNode n : nodes) {
			shown.add(n);
			if (n.isExpanded()) {
				addShown(n.getChildren());
			}
		}
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_tree, null);
		}
		final OnlineTreeNode n = shown.get(position);
		// Indent is 30 px per level, so a level 2 node is inset 60 px.
		view.setPadding(n.getLevel() * 30, 0, 0, 0);
		ImageView expand = (ImageView) view.findViewById(R.id.treeExpand);
		if (n.isLeaf()) {
			expand.setVisibility(View.INVISIBLE);
		} else {
			expand.setVisibility(View.VISIBLE);
			// Both icons stay 0 until setExpandedCollapsedIcon is called.
			expand.setImageResource(n.isExpanded() ? expandedIcon : collapsedIcon);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.treeIcon);
		icon.setVisibility(n.getIcon() == 0 ? View.GONE : View.VISIBLE);
		icon.setImageResource(n.getIcon());
		((TextView) view.findViewById(R.id.treeText)).setText(n.getText());
		CheckBox check = (CheckBox) view.findViewById(R.id.treeCheck);
		// Clears any change listener so setChecked on a recycled row fires no callback. The click
		// listener set below, replaced on each bind, writes user changes back to this row's node.
		check.setOnCheckedChangeListener(null);
		check.setVisibility(hasCheckBox && n.isCheckable() ? View.VISIBLE : View.GONE);
		check.setChecked(n.isChecked());
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				n.setChecked(((CheckBox) v).isChecked());
			}
		});
		return view;
	}
}
