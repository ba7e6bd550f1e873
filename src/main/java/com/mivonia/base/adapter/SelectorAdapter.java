/*
 * Backs a list view whose rows each carry a checkbox, and keeps the selection in two places: a
 * position-to-flag map that restores checkboxes when rows are rebound, and a list of the selected
 * items that getSelectData hands out. Subclasses inflate their row and then call the four-argument
 * getView with its checkbox, which binds the state and the click handling. Each click, selectAll
 * and clearSelectorStatus report the current selected count to the registered listener.
 */
package com.mivonia.base.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectorAdapter<T> extends BaseAdapter {
  public Context context;
  public LayoutInflater inflater;
  public List<T> adapterData;

  private List<T> selectorArray = new ArrayList<>();
  /**
   * Keyed by row position; a position that was never set reads as unchecked.
   */
  private SparseBooleanArray selectorStatus = new SparseBooleanArray();

  public SelectorAdapter(Context context, List<T> adapterData) {
    this.context = context;
    this.adapterData = adapterData;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Only swaps the reference; the list view redraws once notifyDataSetChanged is called.
   */
  public void setAdapterData(List<T> adapterData) {
    this.adapterData = adapterData;
  }

  @Override
  public int getCount() {
    return adapterData != null ? adapterData.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public T getItem(int position) {
    return adapterData.get(position);
  }

  public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent, CheckBox checkBox) {
    attachToCheckBox(position, checkBox);// 复选框
    return convertView;
  }

  public void attachToCheckBox(final int position, final CheckBox checkBox) {
    checkBox.setChecked(selectorStatus.get(position, false));
    // A new listener is set on every bind, so a recycled checkbox reports the position it
    // currently shows. By the time onClick runs, the checkbox has already toggled, so isChecked
    // gives the new state.
    checkBox.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(android.view.View view) {
        T item = adapterData.get(position);
        CheckBox box = (CheckBox) view;
        selectorStatus.put(position, box.isChecked());

        if (box.isChecked()) {
          selectorArray.add(item);
        } else {
          selectorArray.remove(item);
        }
        onSelectChanged(selectorArray.size());
      }
    });
  }

  public void selectAll(boolean select) {
    for (int i = 0; i < adapterData.size(); i++) {
      selectorStatus.put(i, select);
    }
    selectorArray.clear();
    if (select) {
      // Selecting all copies every data item, while deselecting leaves the list empty; for
      // example, five items give a count of 5 or 0.
      selectorArray.addAll(adapterData);
    }
    onSelectChanged(selectorArray.size());
    notifyDataSetChanged();
  }

  private void onSelectChanged(int selectCount) {
    if (selectChangedListener != null) {
      selectChangedListener.onSelectChanged(selectCount);
    }
  }

  /**
   * 获取已选择的list
   */
  public List<T> getSelectData() {
    // Returns the internal list itself, so any change the caller makes to it changes the
    // selection.
    return selectorArray;
  }

  /**
   * 从数据中移除已选择的项, 并清空已选择的list
   */
  public void clearSelectorArray() {
    for (int i = 0; i < selectorArray.size(); i++) {
      adapterData.remove(selectorArray.get(i));
    }
    selectorArray.clear();
  }

  /**
   * 清除选择的状态
   */
  public void clearSelectorStatus() {
    selectorStatus.clear();
    onSelectChanged(selectorArray.size());
    notifyDataSetChanged();
  }

  public interface OnSelectChangedListener {
    void onSelectChanged(int selectCount);
  }

  private OnSelectChangedListener selectChangedListener;

  public void setOnSelectChangedListener(OnSelectChangedListener selectChangedListener) {
    this.selectChangedListener = selectChangedListener;
  }
}
