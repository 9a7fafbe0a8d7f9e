/*
 * Backs a list view with Categories_pojo items. Each row shows the item's name as text, and
 * Picasso loads the item's image string into the row's image. Count, item and id are all read from
 * the same list passed to the constructor. Because that list is kept by reference, later changes
 * to it show up once the adapter is notified.
 */
package com.quatetia.batteryalarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quatetia.batteryalarm.Model.Categories_pojo;
import com.quatetia.batteryalarm.R;

import java.util.List;

public class Categories_adapter extends BaseAdapter {

    private Context mContext;
    private List<Categories_pojo> mDataSet;

    public Categories_adapter(Context context, List<Categories_pojo> dataSet) {
        mContext = context;
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Static ViewHolder that is used to hold single list item view elements
     */
    static class ViewHolder {
        // Init view elements: textView, ImageView
        TextView tv_categories;
        ImageView Image_categories;
    }

    /**
     * Gets the view of a particular item in the list and handles it
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, without a parent, so convertView is not reused. The
        // holder tagged on the row is filled and bound right away.
        View v = inflater.inflate(R.layout.listdesign_categories, null);

        ViewHolder holder = new ViewHolder();
        holder.tv_categories = v.findViewById(R.id.textview1);
        holder.Image_categories = v.findViewById(R.id.imageview1);


        v.setTag(holder);

        holder.tv_categories.setText(mDataSet.get(position).getCategories_name());
        // Picasso loads the image asynchronously, so the row is returned before its image appears.
        Picasso.with(mContext).load(mDataSet.get(position).getCategories_images()).into(holder.Image_categories);

        return v;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Categories_pojo getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf searches the list for the item at this position, so for distinct items the id
        // equals the position, e.g. position 2 gives 2.
        return mDataSet.indexOf(getItem(position));
    }
}
