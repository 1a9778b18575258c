/*
 * Supplies list rows for road events. Each row shows the road icon, a shortened road name with
 * direction and mileage, the event time, and the event type colored by its kind. The adapter holds
 * the list by reference. setData swaps the list without notifying the list view, so callers must
 * trigger the refresh themselves.
 */
package tw.valnolix.freeway.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.model.RoadEvent;

public class RoadEventsAdapter extends BaseAdapter {

    LayoutInflater li;

    List<RoadEvent> data;

    /**
     * The inflater is taken once from the context and reused for every row.
     */
    public RoadEventsAdapter(Context context, List<RoadEvent> data) {
        li = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Replaces only the backing list; no change notification is sent from here.
     */
    public void setData(List<RoadEvent> data) {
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
        // The position doubles as the id, so an id belongs to a position, not to an event.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused as it is, because every field below is overwritten on each
        // bind.
        if (view == null) {
            view = li.inflate(R.layout.list_item_event, viewGroup, false);
        }

        RoadEvent event = data.get(i);

        ImageView icon = (ImageView)view.findViewById(R.id.roadIcon);
        icon.setImageResource(event.getRoadIconResId());

        TextView title = (TextView)view.findViewById(R.id.eventTitle);
        // Shortens the road name by first removing "號", then turning "國道" into "國" and "快速公路" into
        // "台". For example, "國道3號" becomes "國道3" and then "國3".
        String roadName = event.roadName
                .replace("號", "")
                .replace("國道","國")
                .replace("快速公路", "台");
        title.setText(roadName + " " + event.direction + event.miles);

        TextView time = (TextView)view.findViewById(R.id.eventTime);
        time.setText(event.time);

        TextView info = (TextView)view.findViewById(R.id.eventInfo);
        // Chooses the color by exact match on the event type. Construction is black. The three
        // congestion kinds share #FFA500. Landslide, accident and debris are red, fog is gray, and
        // any other text is black.
        if (event.info.equals("施工"))
            info.setTextColor(Color.BLACK);
        else if (event.info.equals("壅塞"))
            info.setTextColor(Color.parseColor("#FFA500"));
        else if (event.info.equals("入口匝道壅塞"))
            info.setTextColor(Color.parseColor("#FFA500"));
        else if (event.info.equals("出口匝道壅塞"))
            info.setTextColor(Color.parseColor("#FFA500"));
        else if (event.info.equals("坍方"))
            info.setTextColor(Color.RED);
        else if (event.info.equals("事故"))
            info.setTextColor(Color.RED);
        else if (event.info.equals("濃霧"))
            info.setTextColor(Color.GRAY);
        else if (event.info.equals("散落物"))
            info.setTextColor(Color.RED);
        else
            info.setTextColor(Color.BLACK);
        info.setText(event.info);

        return view;
    }

}
