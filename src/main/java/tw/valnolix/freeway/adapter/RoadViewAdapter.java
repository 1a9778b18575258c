/*
 * Builds the rows of a road strip from a mixed list of exits and CCTV points. Each row type is
 * inflated from its own layout and tagged "exit", "cctv", "speed" or "empty", and a recycled view
 * is reused only when its tag matches. Exit rows look up favorites stored in shared preferences.
 * CCTV rows show camera availability and, for the first and last camera after an exit, both
 * directions' speeds, with road bars colored by speed. With showSpeedOnly set, CCTV points
 * collapse into one speed row per exit plus empty rows.
 */
package tw.valnolix.freeway.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tw.valnolix.freeway.R;
import tw.valnolix.freeway.model.RoadCCTV;
import tw.valnolix.freeway.model.RoadExit;
import tw.valnolix.freeway.model.RoadItem;

public class RoadViewAdapter extends BaseAdapter {

    private Context context;

    private List<RoadItem> data;

    private LayoutInflater li;

    /**
     * Switches CCTV items between full camera rows and the compact speed or empty rows. Changing
     * it does not refresh the list by itself.
     */
    public boolean showSpeedOnly = false;

    public RoadViewAdapter(Context context, List<RoadItem> data) {
        this.context = context;
        this.data = data;
        li = LayoutInflater.from(context);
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

        RoadItem item = data.get(i);
        if (item instanceof RoadExit) {

            // The tag check keeps a recycled CCTV, speed or empty row from being filled as an
            // exit.
            if (view == null || !view.getTag().equals("exit")) {
                view = li.inflate(R.layout.list_item_road_exit, viewGroup, false);
                view.setTag("exit");
            }

            RoadExit exit = (RoadExit) item;

            TextView txtExitName = (TextView)view.findViewById(R.id.exitName);
            txtExitName.setText(exit.name);

            TextView txtExitMileage = (TextView)view.findViewById(R.id.exitMileage);
            txtExitMileage.setText(exit.mileage + " KM");

            RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.exitSign);
            // Margins are set only when the sign sits in a LinearLayout. The first row gets a top
            // margin and the last row a bottom margin, which pads both ends of the list. With a
            // single item, i == 0 matches first, so only the top margin is applied.
            if ( rl.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
                if (i == 0)
                    lp.setMargins(30, 30, 30, 0);
                else if (i == data.size() - 1)
                    lp.setMargins(30, 0, 30, 30);
                else
                    lp.setMargins(30, 0, 30, 0);
                rl.setLayoutParams(lp);
            }

            ImageView favoriteFlag = (ImageView)view.findViewById(R.id.favoriteFlag);
            favoriteFlag.setVisibility(View.GONE);

            // The preferences are read again on every bind of an exit row.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String favoriteExits = pref.getString("FavoriteExits", "");
            // The stored string holds records separated by "_|", each with fields separated by
            // "_,". A record marks this exit as a favorite when it has at least three fields,
            // field 0 equals the road name and field 1 equals the exit name. For example,
            // "road_,exit_,x" matches the exit named "exit" on road "road". An empty string yields
            // one empty record, which is skipped.
            String[] arrayExits = favoriteExits.split("_\\|");
            for (String strExitInfo: arrayExits) {
                String[] arrayExitInfo = strExitInfo.split("_,");
                if (arrayExitInfo.length >= 3
                        && exit.name.equals(arrayExitInfo[1])
                        && exit.roadWay.name.equals(arrayExitInfo[0])) {
                    favoriteFlag.setVisibility(View.VISIBLE);
                }
            }

        } else if ( item instanceof  RoadCCTV && !showSpeedOnly) {

            // A reused CCTV row is cleared first, because the branches below set widgets for only
            // one direction and would otherwise leave the other side's old values.
            if (view != null && view.getTag().equals("cctv")) {
                clearViews(view);
            } else {
                view = li.inflate(R.layout.list_item_road_cctv, viewGroup, false);
                view.setTag("cctv");
            }

            RoadCCTV cctv = (RoadCCTV) item;

            if (cctv.hasCCTV) {
                // North and west fill the right-hand mileage and preview, while south and east
                // fill the left-hand ones. Each mileage is prefixed with its direction label.
                if (cctv.direction == RoadCCTV.Direction.NORTH) {
                    TextView txtCctvMileage = (TextView)view.findViewById(R.id.cctvMileageR);
                    txtCctvMileage.setText("北上 " + cctv.mileage);
                    view.findViewById(R.id.cctvPreviewR).setVisibility(View.VISIBLE);

                } else if (cctv.direction == RoadCCTV.Direction.SOUTH) {
                    TextView txtCctvMileage = (TextView)view.findViewById(R.id.cctvMileageL);
                    txtCctvMileage.setText("南下 " + cctv.mileage);
                    view.findViewById(R.id.cctvPreviewL).setVisibility(View.VISIBLE);

                } else if (cctv.direction == RoadCCTV.Direction.WEST) {
                    TextView txtCctvMileage = (TextView)view.findViewById(R.id.cctvMileageR);
                    txtCctvMileage.setText("西向 " + cctv.mileage);
                    view.findViewById(R.id.cctvPreviewR).setVisibility(View.VISIBLE);

                } else if (cctv.direction == RoadCCTV.Direction.EAST) {
                    TextView txtCctvMileage = (TextView)view.findViewById(R.id.cctvMileageL);
                    txtCctvMileage.setText("東向 " + cctv.mileage);
                    view.findViewById(R.id.cctvPreviewL).setVisibility(View.VISIBLE);

                }
            } else {
                // Without a camera, only the right-hand mileage text is used, to show the no-image
                // message.
                TextView txtCctvMileage = (TextView)view.findViewById(R.id.cctvMileageR);
                txtCctvMileage.setText("本路段無影像");
            }

            boolean showSpeed = false;
            // Speeds are shown only at the first or last camera in its exit's list. For example,
            // with four cameras after an exit, positions 0 and 3 show speeds while 1 and 2 do not.
            // A camera with no previous exit never shows them, and a lone camera counts as both
            // first and last.
            if (cctv.previousExit != null) {
                int cctvCount = cctv.previousExit.cctvsAfterExit.size();
                int cctvPosition = cctv.previousExit.cctvsAfterExit.indexOf(cctv);
                if (cctvPosition == 0 || cctvPosition == cctvCount - 1)
                    showSpeed = true;
            }

            TextView txtCctvSpeedR = (TextView)view.findViewById(R.id.cctvSpeedR);
            TextView txtCctvSpeedL = (TextView)view.findViewById(R.id.cctvSpeedL);

            if (showSpeed) {
                txtCctvSpeedR.setText(cctv.speedR);
                txtCctvSpeedL.setText(cctv.speedL);
                view.findViewById(R.id.upTriangleR).setVisibility(View.VISIBLE);
                view.findViewById(R.id.downTriangleL).setVisibility(View.VISIBLE);
                view.findViewById(R.id.kmhR).setVisibility(View.VISIBLE);
                view.findViewById(R.id.kmhL).setVisibility(View.VISIBLE);
            } else {
                txtCctvSpeedR.setText(" ");
                txtCctvSpeedL.setText(" ");
            }

            LinearLayout roadLeft = (LinearLayout)view.findViewById(R.id.roadLeft);
            LinearLayout roadRight = (LinearLayout)view.findViewById(R.id.roadRight);
            // The road bars are colored from both speeds even when the speed text is hidden.
            roadLeft.setBackgroundColor(getRoadColor(cctv.speedL));
            roadRight.setBackgroundColor(getRoadColor(cctv.speedR));

        } else {
            // Reached for CCTV items while showSpeedOnly is set.
            RoadCCTV cctv = (RoadCCTV) item;

            boolean showRoad = false;
            // Only the first camera after an exit becomes a speed row. Later cameras, and any
            // camera without a previous exit, become empty rows, so each exit is followed by a
            // single speed row.
            if (cctv.previousExit != null) {
                int cctvPosition = cctv.previousExit.cctvsAfterExit.indexOf(cctv);
                if (cctvPosition == 0)
                    showRoad = true;
                else
                    showRoad = false;
            }

            if (showRoad) {
                if (view == null || !view.getTag().equals("speed")) {
                    view = li.inflate(R.layout.list_item_road_speed, viewGroup, false);
                    view.setTag("speed");
                }

                ((TextView)view.findViewById(R.id.cctvSpeedR)).setText(cctv.speedR);
                ((TextView)view.findViewById(R.id.cctvSpeedL)).setText(cctv.speedL);
                view.findViewById(R.id.kmhR).setVisibility(View.VISIBLE);
                view.findViewById(R.id.kmhL).setVisibility(View.VISIBLE);

                view.findViewById(R.id.roadLeft).setBackgroundColor(getRoadColor(cctv.speedL));
                view.findViewById(R.id.roadRight).setBackgroundColor(getRoadColor(cctv.speedR));
            } else {
                if (view == null || !view.getTag().equals("empty")) {
                    view = li.inflate(R.layout.list_item_road_empty, viewGroup, false);
                    view.setTag("empty");
                }
            }
        }

        return view;
    }

    /**
     * Resets both sides' mileage and speed text and sets the preview, arrow and unit markers to
     * INVISIBLE. They keep their layout space, so the row's size does not change between binds.
     */
    private void clearViews(View view) {

        ((TextView) view.findViewById(R.id.cctvMileageR)).setText("");
        ((TextView) view.findViewById(R.id.cctvSpeedR)).setText("");
        view.findViewById(R.id.cctvPreviewR).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.upTriangleR).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.kmhR).setVisibility(View.INVISIBLE);

        ((TextView) view.findViewById(R.id.cctvMileageL)).setText("");
        ((TextView) view.findViewById(R.id.cctvSpeedL)).setText("");
        view.findViewById(R.id.cctvPreviewL).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.downTriangleL).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.kmhL).setVisibility(View.INVISIBLE);

    }

    /**
     * Parses the speed as an integer and returns one fixed color per band: 80 and up, 60 to 79, 40
     * to 59, and 1 to 39. Zero and negative values get #808080, and so does any text that fails to
     * parse, such as an empty string or null. For example, "65" falls in the 60 to 79 band and
     * gets #CCCC00.
     */
    private int getRoadColor(String speed) {
        int i;
        try {
            int s = Integer.parseInt(speed);
            if (s >= 80) {
                i = Color.parseColor("#1B5E20");
            } else if (s >= 60) {
                i = Color.parseColor("#CCCC00");
            } else if (s >= 40) {
                i = Color.parseColor("#FF9800");
            } else if (s > 0){
                i = Color.parseColor("#F44336");
            } else {
                i = Color.parseColor("#808080");
            }
        } catch (Exception e) {
            i = Color.parseColor("#808080");
        }
        return i;
    }
}
