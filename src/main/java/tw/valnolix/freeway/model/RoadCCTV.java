/*
 * Mutable data holder for a road segment point, a RoadItem with a CCTV flag, mileage, two speed
 * strings, direction, preview bitmap and a link to the preceding RoadExit.
 */
package tw.valnolix.freeway.model;

import android.graphics.Bitmap;

/**
 * 道路路段
 */
public class RoadCCTV implements RoadItem {
    public String id;
    public boolean hasCCTV;
    public String mileage;

    public String speedL, speedR;

    public enum Direction {
        EAST, WEST, NORTH, SOUTH
    }
    public Direction direction;

    public RoadExit previousExit;

    public Bitmap previewImage;

    public RoadCCTV(boolean hasCCTV) {
        this.hasCCTV = hasCCTV;
    }

}
