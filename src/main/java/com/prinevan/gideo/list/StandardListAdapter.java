/*
 * Base list adapter over a List that reuses row views and leaves filling each row to the subclass
 * through the four-argument getView.
 */
package com.prinevan.gideo.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter that inflates the row layout and hands each row with its item to getView(int, T, View, ViewGroup)
 */
public abstract class StandardListAdapter<T> extends BaseAdapter {

  private Context context;
  private int layoutId;
  private List<T> data;

  public StandardListAdapter(Context context, int layoutId, List<T> data) {
    this.context = context;
    this.layoutId = layoutId;
    this.data = data;
  }

  /**
   * Replaces the list reference rather than copying its contents, then tells the list view to
   * redraw.
   */
  public void setData(List<T> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public T getItem(int i) {
    return data.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is the position, so an item's id changes when the list is reordered.
    return i;
  }

  @Override
  public View getView(int i, View rowView, ViewGroup viewGroup) {
    // A recycled row arrives non-null and is passed on as is, so the subclass must reset every
    // field it sets. Inflating with attachToRoot false applies the parent's layout params without
    // adding the row, which the ListView does itself.
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(layoutId, viewGroup, false);
    }
    return getView(i, getItem(i), rowView, viewGroup);
  }

  public abstract View getView(int position, T item, View view, ViewGroup parent);

  public abstract String getFilterCriteria(Object item);
}
