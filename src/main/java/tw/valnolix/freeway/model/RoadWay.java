/*
 * Describes one road with its name, description, two ids and an icon. The icon is picked once in
 * the constructor from the name and loaded through the given Context. The name must be non-null
 * because it is examined immediately.
 */
package tw.valnolix.freeway.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import tw.valnolix.freeway.R;

/**
 * 道路
 */
public class RoadWay {
    public String name;
    public String desc;
    public String id1, id2;
    public Drawable icon;

    public RoadWay(Context context, String name, String desc, String id1, String id2) {
        this.name = name;
        this.desc = desc;
        this.id1 = id1;
        this.id2 = id2;

        // freeway_1 is the fallback here, so an unmatched name such as "國道7號" or "台61線" gets the
        // freeway 1 icon rather than RoadEvent's transparent default.
        int resId = R.drawable.freeway_1;

        // The contains test chooses the group before any exact match. A name containing neither
        // "國道" nor "台" skips both groups and keeps the fallback.
        if (name.contains("國道")) {
            if (name.equals("國道1號"))
                resId = R.drawable.freeway_1;
            else if (name.equals("國1高架"))
                resId = R.drawable.freeway_1;
            else if (name.equals("國道2號"))
                resId = R.drawable.freeway_2;
            else if (name.equals("國道3號"))
                resId = R.drawable.freeway_3;
            else if (name.equals("國道3甲"))
                resId = R.drawable.freeway_3a;
            else if (name.equals("國道4號"))
                resId = R.drawable.freeway_4;
            else if (name.equals("國道5號"))
                resId = R.drawable.freeway_5;
            else if (name.equals("國道6號"))
                resId = R.drawable.freeway_6;
            else if (name.equals("國道8號"))
                resId = R.drawable.freeway_8;
            else if (name.equals("國道10號"))
                resId = R.drawable.freeway_10;
        } else if (name.contains("台")) {
            // Expressways are spelled "台NN線" here, e.g. "台62線" gives expressway_62, unlike the
            // "快速公路62號" form that RoadEvent matches.
            if (name.equals("台62線"))
                resId = R.drawable.expressway_62;
            else if (name.equals("台64線"))
                resId = R.drawable.expressway_64;
            else if (name.equals("台66線"))
                resId = R.drawable.expressway_66;
            else if (name.equals("台68線"))
                resId = R.drawable.expressway_68;
            else if (name.equals("台72線"))
                resId = R.drawable.expressway_72;
            else if (name.equals("台74線"))
                resId = R.drawable.expressway_74;
            else if (name.equals("台76線"))
                resId = R.drawable.expressway_76;
            else if (name.equals("台78線"))
                resId = R.drawable.expressway_78;
            else if (name.equals("台82線"))
                resId = R.drawable.expressway_82;
            else if (name.equals("台84線"))
                resId = R.drawable.expressway_84;
            else if (name.equals("台86線"))
                resId = R.drawable.expressway_86;
            else if (name.equals("台88線"))
                resId = R.drawable.expressway_88;
        }

        // The drawable is loaded only here, so assigning a new name later does not change the
        // icon.
        icon = ContextCompat.getDrawable(context, resId);
    }
}
