/*
 * Turns a list of MenuClass entries into grid cells built wholly in code, with no layout resource.
 * getItemId gives each entry's menu id, so the id passed to item click callbacks is the menu id.
 * getView makes a vertical cell with the icon over the label for each position.
 */
package com.evrono.commerce.Class;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the menu icon grids. Each cell is built in code: the entry's icon above its label.
 * getItem returns the MenuClass of the cell.
 */
public class GridAdaptor extends BaseAdapter {
    private Context context;
    private List<MenuClass> menus;

    public GridAdaptor(Context context, List<MenuClass> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return menus.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuClass menu = menus.get(position);
        // A new cell is built on every call, and convertView is not reused.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Padding is in pixels, so its visual size varies with screen density.
        cell.setPadding(8, 8, 8, 8);

        // An icon value of 0 means no drawable, and the cell then holds only its label.
        if (menu.getIcon() != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(menu.getIcon());
            cell.addView(icon, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView label = new TextView(context);
        label.setText(menu.getExplain());
        label.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, so it follows the user's font size setting.
        label.setTextSize(12);
        // Every cell is two lines high: GridView sizes all rows by the first cell.
        label.setLines(2);
        // Text longer than two lines ends in an ellipsis.
        label.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(label, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
