/*
 * Backs a ListView with rows of favourite exits. Each row is inflated once and then recycled. Its
 * icon and road name come from the exit's RoadWay, and its exit name and mileage from the exit
 * itself.
 */
package tw.valnolix.freeway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.model.RoadExit;

/**
 * List adapter for favourite exit rows: road icon, road name, exit name and mileage. The list is
 * held by reference, not copied.
 */
public class FavoriteExitsAdapter extends BaseAdapter {

    LayoutInflater li;

    List<RoadExit> data;

    public FavoriteExitsAdapter(Context context, List<RoadExit> data) {
        li = LayoutInflater.from(context);
        // Changes the caller makes to this list show only after notifyDataSetChanged is called.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflating with the parent but not attaching lets the row layout's parameters apply
            // while the ListView adds the row itself.
            view = li.inflate(R.layout.list_item_favorite_exit, viewGroup, false);
        }

        // exit.roadWay must not be null, or the first line below throws. The mileage is joined as
        // text, so 12.5 shows as "12.5 KM".
        RoadExit exit = data.get(i);
        ((ImageView) view.findViewById(R.id.roadIcon)).setImageDrawable(exit.roadWay.icon);
        ((TextView) view.findViewById(R.id.roadName)).setText(exit.roadWay.name);
        ((TextView) view.findViewById(R.id.exitName)).setText(exit.name);
        ((TextView) view.findViewById(R.id.exitMileage)).setText(exit.mileage + " KM");
        return view;
    }
}
