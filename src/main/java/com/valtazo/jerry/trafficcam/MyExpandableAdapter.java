/*
 * Feeds an ExpandableListView from two collections: the header list fixes the order and count of
 * groups, and each header is the key of its child list in the map. The adapter holds the caller's
 * own list and map rather than copies, so the rows reflect them whenever the view next asks. Group
 * rows and child rows are both single text views, built by textView and reused when the view hands
 * one back.
 */
package com.valtazo.jerry.trafficcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the given names; a group's children are the list that the map holds under its name.
 * A bookmark group "BM:<camera>" has no key in the map, so it has no children.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<String> headers;
    private HashMap<String, List<String>> items;

    public MyExpandableAdapter(Context context, List<String> headers, HashMap<String, List<String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.headers = headers;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose name has no entry in the map counts as empty here instead of throwing.
        List<String> children = items.get(headers.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group: group 0 child 1 and group 2 child 1 both
        // give 1, and ids shift when headers move, which is why hasStableIds answers false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return textView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    private View textView(int layout, Object text, View convertView, ViewGroup parent) {
        // convertView is a row the list hands back for reuse; inflating only when none is given
        // avoids building a new view for each row. The cast holds because both android layouts
        // used here have a TextView as their root.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; attaching here as
            // well would add it twice.
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText((String) text);
        return convertView;
    }

    // children are selectable, so a tap reaches CameraList's onChildClick
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
