/*
 * Feeds the ad-block screen's expandable list: each AdBlockEntry is a bold group row, and its
 * AdBlockGroup children are plain rows. Children are fetched again from the entry on every count
 * or lookup, passing the activity. The adapter also handles child clicks: a tap on the hint row of
 * an AdBlockToggleItem group calls the activity's enableWithConfirm and consumes the tap. Any
 * other tap is left to the list.
 */
package com.bravavo.mercury.model.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravavo.mercury.model.adblock.AdBlockEntry;
import com.bravavo.mercury.model.adblock.AdBlockGroup;
import com.bravavo.mercury.model.adblock.AdBlockToggleItem;
import com.bravavo.mercury.ui.activities.AdBlockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad-block screen's groups and their rows; a tap on the toggle group's hint asks to turn
 * blocking on.
 */
public class AdBlockListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    private final AdBlockActivity activity;
    /**
     * Starts empty, so the list shows no groups until setGroups is called.
     */
    private ArrayList<AdBlockEntry> groups = new ArrayList<AdBlockEntry>();

    public AdBlockListAdapter(AdBlockActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after the next notify.
     */
    public void setGroups(ArrayList<AdBlockEntry> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Asks the entry for its children on each call, so counts and rows follow the entry's current
     * state.
     */
    private List<AdBlockGroup> children(int groupPosition) {
        return groups.get(groupPosition).getChildren(activity);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public AdBlockEntry getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public AdBlockGroup getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; hasStableIds is false, so the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The recycled view must be a bare TextView, which holds for both framework layouts used here
     * because their root is a TextView.
     */
    private TextView textView(View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        return (TextView) convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = textView(convertView, parent, android.R.layout.simple_expandable_list_item_1);
        // Bold is applied on every bind because recycled group views are rebound from scratch.
        view.setTypeface(null, Typeface.BOLD);
        view.setText(getGroup(groupPosition).getTitle(activity));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = textView(convertView, parent, android.R.layout.simple_list_item_1);
        view.setText(getChild(groupPosition, childPosition).getText(activity));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable or the list never delivers onChildClick.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AdBlockEntry group = getGroup(groupPosition);
        // Only a toggle group's hint child triggers the confirm; returning true consumes the tap,
        // and false lets the list's default handling run.
        if (group instanceof AdBlockToggleItem && ((AdBlockToggleItem) group).isHint(getChild(groupPosition, childPosition))) {
            activity.enableWithConfirm();
            return true;
        }
        return false;
    }
}
