package tw.valnolix.freeway.model;

/**
 * 道路項目
 */
public interface RoadItem {
}
