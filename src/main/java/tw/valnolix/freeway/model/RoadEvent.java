/*
 * Holds the text fields of one road event and maps its road name to an icon resource for display.
 * Matching is by exact string, with a transparent colour resource for names it does not know.
 */
package tw.valnolix.freeway.model;

import tw.valnolix.freeway.R;

/**
 * 道路事件
 */
public class RoadEvent {
    public String roadName;
    public String direction;
    public String time;
    public String miles;
    public String info;

    /**
     * Checks run in order and the first exact match wins, e.g. "國1高架" gives freeway_1 like "國道1號",
     * "南港聯絡道" gives freeway_3 and "港西聯外道路" gives provinceway_2f. Expressways here use the
     * "快速公路NN號" spelling, while RoadWay expects "台NN線", so the same road is matched under
     * different names in the two classes.
     */
    public int getRoadIconResId() {
        // The fallback is a transparent colour, so an unknown name still yields a valid resource
        // id that draws nothing.
        int resId = android.R.color.transparent;
        // roadName must be set before this call. Comparison is exact, so "國道1號 " with a trailing
        // space falls through to transparent.
        if (roadName.equals("國道1號"))
            resId = R.drawable.freeway_1;
        else if (roadName.equals("國1高架"))
            resId = R.drawable.freeway_1;
        else if (roadName.equals("國道2號"))
            resId = R.drawable.freeway_2;
        else if (roadName.equals("國道3號"))
            resId = R.drawable.freeway_3;
        else if (roadName.equals("國道3甲"))
            resId = R.drawable.freeway_3a;
        else if (roadName.equals("國道4號"))
            resId = R.drawable.freeway_4;
        else if (roadName.equals("國道5號"))
            resId = R.drawable.freeway_5;
        else if (roadName.equals("國道6號"))
            resId = R.drawable.freeway_6;
        else if (roadName.equals("國道8號"))
            resId = R.drawable.freeway_8;
        else if (roadName.equals("國道10號"))
            resId = R.drawable.freeway_10;
        else if (roadName.equals("港西聯外道路"))
            resId = R.drawable.provinceway_2f;
        else if (roadName.equals("南港聯絡道"))
            resId = R.drawable.freeway_3;
        else if (roadName.equals("快速公路62號"))
            resId = R.drawable.expressway_62;
        else if (roadName.equals("快速公路64號"))
            resId = R.drawable.expressway_64;
        else if (roadName.equals("快速公路66號"))
            resId = R.drawable.expressway_66;
        else if (roadName.equals("快速公路68號"))
            resId = R.drawable.expressway_68;
        else if (roadName.equals("快速公路72號"))
            resId = R.drawable.expressway_72;
        else if (roadName.equals("快速公路74號"))
            resId = R.drawable.expressway_74;
        else if (roadName.equals("快速公路76號"))
            resId = R.drawable.expressway_76;
        else if (roadName.equals("快速公路78號"))
            resId = R.drawable.expressway_78;
        else if (roadName.equals("快速公路82號"))
            resId = R.drawable.expressway_82;
        else if (roadName.equals("快速公路84號"))
            resId = R.drawable.expressway_84;
        else if (roadName.equals("快速公路86號"))
            resId = R.drawable.expressway_86;
        else if (roadName.equals("快速公路88號"))
            resId = R.drawable.expressway_88;
        // For example, "快速公路62號" returns expressway_62, and "國道7號" returns the transparent
        // default.
        return resId;
    }
}
