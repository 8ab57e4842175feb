/*
 * RecyclerView adapter that shows one bar per BarChartItem, with its minimum and maximum
 * temperature as labels. Each bound row gets label text built from the item and a bar whose height
 * is the share progress/progressMax of a fixed 165dp. The list is stored as the reference passed
 * in and is read at bind time and for the count.
 */
package com.weather.today.forecast.devapp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.models.BarChartItem;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public ChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        StringBuilder minTemp = new StringBuilder();
        StringBuilder maxTemp = new StringBuilder();

        // The leading space is removed again by trim, so min 12 ends up as "12" followed by the
        // superscript o character on Lollipop and later.
        minTemp.append(" ").append(items.get(position).min);
        maxTemp.append(" ").append(items.get(position).max);
        // Below API 21 the labels are just the bare numbers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minTemp.append("\u1d52");
            maxTemp.append("\u1d52");
        }

        holder.tempMinText.setText(minTemp.toString().trim());
        holder.tempMaxText.setText(maxTemp.toString().trim());
        setBarHeight(holder.barImage, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setBarHeight(View view, BarChartItem item) {
        try{
            // If the bar's parent is not a LinearLayout, this cast throws; the exception is caught
            // and logged, and the height stays unchanged.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Multiplying first keeps the share exact: with 330px, progressMax 40 and progress 25
            // this gives 330*25/40 = 206px. A progressMax of 0 throws and is logged, so the
            // recycled view keeps its old height.
            layoutParams.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            view.setLayoutParams(layoutParams);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * Looks up the bar image and both temperature labels once for each inflated row, so binding
     * does not have to search the view again.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {

        public ImageView barImage;
        public TextView tempMaxText, tempMinText;

        public ChartViewHolder(View view) {
            super(view);

            tempMaxText = view.findViewById(R.id.tv_temp_max);
            tempMinText = view.findViewById(R.id.tv_temp_min);

            barImage = view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
