/*
 * An interchange on a RoadWay, a RoadItem that holds its name, its mileage and the RoadCCTV
 * entries that follow it.
 */
package tw.valnolix.freeway.model;

import java.util.ArrayList;

/**
 * 交流道
 */
public class RoadExit implements RoadItem {
    public String name;
    public String mileage;
    public RoadWay roadWay;
    public ArrayList<RoadCCTV> cctvsAfterExit = new ArrayList<>(); //交流道後的 CCTV 列表

    public RoadExit(String name, RoadWay roadWay) {
        this.name = name;
        this.roadWay = roadWay;
    }
}
