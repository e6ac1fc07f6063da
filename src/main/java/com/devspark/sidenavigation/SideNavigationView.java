/*
 * Keeps the menu rows in menuItems and shows them in a ListView through the inner adapter, which
 * was built over that same list, then slides the panel in or out. setMode inflates the left or
 * right layout and wires the list and the outside area again. load runs it first, and it can run
 * again later. showMenu and hideMenu read mode to pick the matching animation, and visibility
 * alone decides whether toggleMenu opens or closes. A row tap closes the menu and then passes the
 * row's item and its id to the callback.
 */
package com.devspark.sidenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A side menu laid over the screen from the left or the right. The whole view is GONE while the
 * menu is closed and VISIBLE while it is open; tapping outside the menu closes it, and tapping a
 * row closes it and tells the callback.
 */
public class SideNavigationView extends LinearLayout {

    public enum Mode {
        LEFT, RIGHT
    }

    /**
     * This is the adapter's backing list, so every change is followed by notifyDataSetChanged, and
     * a tapped row's position indexes it directly.
     */
    private ArrayList<SideNavigationItem> menuItems = new ArrayList<SideNavigationItem>();
    private ISideNavigationCallback callback;
    private Mode mode;
    private View navigationMenu;
    private ListView listView;
    /**
     * The adapter outlives setMode: each newly inflated ListView is given this same adapter, so
     * the rows stay in place.
     */
    private ArrayAdapter<SideNavigationItem> adapter;

    public SideNavigationView(Context context) {
        super(context);
        load();
    }

    public SideNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        load();
    }

    private void load() {
        // The adapter has to exist before setMode below, because setMode hands it to the list it
        // inflates.
        adapter = new SideNavigationAdapter();
        // The view starts GONE, and toggleMenu reads GONE as closed, so the first toggle opens the
        // menu.
        setVisibility(View.GONE);
        setMode(Mode.LEFT);
    }

    /**
     * Replaces the rows with the items of the menu resource (id and title of each).
     */
    public void setMenuItems(int menu) {
        // The PopupMenu only supplies an empty Menu to inflate into. Its items give id and title,
        // and each icon stays 0, so these rows show no icon.
        Menu items = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menu, items);
        // The list is cleared first, so the resource replaces every row, including rows added
        // earlier with addItem.
        menuItems.clear();
        for (int i = 0; i < items.size(); i++) {
            SideNavigationItem item = new SideNavigationItem();
            item.setId(items.getItem(i).getItemId());
            item.setText(items.getItem(i).getTitle().toString());
            menuItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    public void addItem(SideNavigationItem item) {
        menuItems.add(item);
        adapter.notifyDataSetChanged();
    }

    public void setMenuClickCallback(ISideNavigationCallback callback) {
        this.callback = callback;
    }

    /**
     * Lays the menu out from the left or the right side.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        // Removing the old children keeps a second call from stacking two layouts, and it makes
        // the findViewById calls below find the new views.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(mode == Mode.LEFT
                ? R.layout.side_navigation_left : R.layout.side_navigation_right, this, true);
        navigationMenu = findViewById(R.id.side_navigation_menu);
        listView = (ListView) findViewById(R.id.side_navigation_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is hidden before the callback runs, so it is already closing even if
                // the callback starts another screen.
                hideMenu();
                SideNavigationItem item = menuItems.get(position);
                if (callback != null) {
                    callback.onSideNavigationItemClick(item.getId(), item);
                }
            }
        });
        // Any tap on the layout's outside view only closes the menu. No callback is called.
        findViewById(R.id.side_navigation_outside_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
    }

    public void toggleMenu() {
        // Only GONE counts as closed, so VISIBLE or INVISIBLE both lead to hideMenu.
        if (getVisibility() == View.GONE) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void showMenu() {
        setVisibility(View.VISIBLE);
        // Only the panel slides in. The rest of the view appears at once.
        navigationMenu.startAnimation(AnimationUtils.loadAnimation(getContext(), mode == Mode.LEFT
                ? R.anim.side_navigation_in_from_left : R.anim.side_navigation_in_from_right));
    }

    /**
     * The view is GONE at once; its parent still draws the running slide-out animation.
     */
    private void hideMenu() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), mode == Mode.LEFT
                ? R.anim.side_navigation_out_to_left : R.anim.side_navigation_out_to_right));
        setVisibility(View.GONE);
    }

    private class SideNavigationAdapter extends ArrayAdapter<SideNavigationItem> {

        SideNavigationAdapter() {
            // Passing menuItems makes the adapter's count follow that list, so the
            // notifyDataSetChanged calls show additions and clears.
            super(SideNavigationView.this.getContext(), R.layout.side_navigation_item, menuItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one, and a new row is inflated only
            // when it does not.
            View rowView = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.side_navigation_item, parent, false);
            ImageView icon = (ImageView) rowView.findViewById(R.id.side_navigation_item_icon);
            TextView text = (TextView) rowView.findViewById(R.id.side_navigation_item_text);
            SideNavigationItem item = menuItems.get(position);
            text.setText(item.getText());
            // An icon of 0 means none. A recycled row that had its icon hidden is set VISIBLE
            // again when its new item has one.
            if (item.getIcon() == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(item.getIcon());
                icon.setVisibility(View.VISIBLE);
            }
            return rowView;
        }
    }
}
