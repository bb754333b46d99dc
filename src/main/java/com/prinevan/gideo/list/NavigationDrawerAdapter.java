/*
 * Shows a list of DrawerMenu entries as drawer rows. It inflates the row layout only when the list
 * view supplies no recycled row. It then fills an icon text and a title for the row's position,
 * and applies the font helper to the icon view.
 */
package com.prinevan.gideo.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.domain.DrawerMenu;
import com.prinevan.gideo.util.Util;

import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

  private static final int ITEM_LAYOUT_ID = R.layout.listitem_nav_drawer;
  private Context context;
  private List<DrawerMenu> data;
  private Util util;

  /**
   * The raw list is stored unchecked and read by getCount, so it must hold DrawerMenu items and
   * must not be null.
   */
  public NavigationDrawerAdapter(Context context, List data) {
    this.context = context;
    this.data = data;
    this.util = Util.getInstance(context);
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public DrawerMenu getItem(int i) {
    return data.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The row position doubles as the item id, so ids are not stable if the list is reordered.
    return i;
  }

  @Override
  public View getView(int i, View rowView, ViewGroup viewGroup) {
    // A recycled row is reused as is; both text views are overwritten below, so no stale content
    // survives.
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(ITEM_LAYOUT_ID, viewGroup, false);
    }

    TextView txtIcon = (TextView) rowView.findViewById(R.id.txt_fa_icon);
    TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_item_name);
    DrawerMenu drawerMenu = getItem(i);

    txtIcon.setText(drawerMenu.getIconId());
    txtTitle.setText(drawerMenu.getTitle());

    // The font helper is applied on every bind, because rows created in one place are reused for
    // other positions.
    util.setFontAwesome(txtIcon);

    return rowView;
  }
}
