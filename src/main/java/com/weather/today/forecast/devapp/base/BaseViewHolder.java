/*
 * Row holder that stores the adapter position and then calls onBind, so subclasses can read
 * position while filling the row.
 */
package com.weather.today.forecast.devapp.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
  protected int position;

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public void setPosition(int position) {
    this.position = position;
    onBind();
  }

  protected abstract void onBind();
}
