/*
 * Groups cluster items into square cells of a pixel grid for the given zoom and returns one
 * StaticCluster per occupied cell, placed at the cell centre. It extends the library's grid-based
 * algorithm and reads its items through getItems(). At zooms above 15 every item gets its own
 * cluster.
 */
package com.pellefen.util;

import android.util.Log;
import android.util.LongSparseArray;

import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GridClusterAlgorithm<T extends ClusterItem> extends
        com.google.maps.android.clustering.algo.GridBasedAlgorithm<T> {

    private int GRID_SIZE = 100;

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {

        Log.d("FINISH ", "ZOOM " + zoom + " GRID " + GRID_SIZE);

        // Cells per side of the world: the map is 256·2^zoom pixels wide, split into
        // GRID_SIZE-pixel cells and rounded up; e.g. zoom 10 gives 262144 / 100 = 2621.44, so 2622
        // cells.
        long numCells = (long) Math.ceil(256 * Math.pow(2, zoom) / GRID_SIZE);

        // Projecting into a world numCells units wide makes the integer parts of x and y the cell
        // column and row.
        com.google.maps.android.projection.SphericalMercatorProjection proj = new com.google.maps.android.projection.SphericalMercatorProjection(numCells);

        HashSet<StaticCluster<T>> clusters = new HashSet<>();
        /*
         * Cluster of each grid cell, keyed by the cell coordinate.
         */
        LongSparseArray<StaticCluster<T>> sparseArray = new LongSparseArray<>();
        Collection<T> itemsCollection = getItems();
        // Holds the collection's lock while iterating, so code that also synchronizes on it cannot
        // change it mid-loop.
        synchronized (itemsCollection) {
            for (T item : itemsCollection) {
                com.google.maps.android.geometry.Point coord = proj.toPoint(item.getPosition());

                long coords = getCoord(numCells, coord.x, coord.y);
                StaticCluster<T> cluster = null;
                // Above zoom 15 the lookup is skipped, so each item starts a new cluster; the map
                // entry is still overwritten but never read.
                if (zoom <= 15) {
                    cluster = sparseArray.get(coords);
                }


                if (cluster == null) {
                    // The cluster position is the cell centre (floor plus 0.5), not the mean of
                    // its items.
                    cluster = new StaticCluster<>(
                            proj.toLatLng(
                                    new com.google.maps.android.geometry.Point(
                                            Math.floor(coord.x) + .5,
                                            Math.floor(coord.y) + .5)));
                    sparseArray.put(coords, cluster);
                    clusters.add(cluster);
                }

                cluster.add(item);
            }
        }

        return clusters;
    }

    /**
     * Packs column and row into one key as column × numCells + row, which is unique while the row
     * is below numCells; e.g. column 3, row 7 with 2622 cells gives 7873.
     */
    private static long getCoord(long numCells, double x, double y) {
        return (long) (numCells * Math.floor(x) + Math.floor(y));
    }

}
