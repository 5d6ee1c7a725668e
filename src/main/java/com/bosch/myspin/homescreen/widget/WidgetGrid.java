package com.bosch.myspin.homescreen.widget;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Occupancy map of the grid. Every cell a widget covers refers to the same provider, and
 * placements holds that widget's top-left placement.
 */
public class WidgetGrid implements Iterable<WidgetProvider> {
    /**
     * The map which contains the {@link WidgetPlacement} for the {@link WidgetProvider}.
     */
    private final Map<WidgetProvider, WidgetPlacement> placements = new HashMap<>();
    /**
     * The number of columns in the Grid.
     */
    private int columns;
    /**
     * The number of rows in the grid.
     */
    private int rows;
    /**
     * The 2 dimensional array which contains the {@link WidgetProvider} for each cell.
     */
    private WidgetProvider[][] cells;

    /**
     * Instantiates a new grid
     * @param columns the number of columns in the grid
     * @param rows the number of rows in the grid
     */
    public WidgetGrid(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        // Indexed as cells[row][column].
        cells = (WidgetProvider[][]) Array.newInstance(WidgetProvider.class, new int[] {rows, columns});
    }

    /**
     * The number of columns in the grid
     * @return the number of columns
     */
    int getColumns() {
        return columns;
    }

    /**
     * The number of rows in the grid
     * @return the number of rows
     */
    int getRows() {
        return rows;
    }

    /**
     *
     * @param provider The {@link WidgetProvider} for which the placement should be returned.
     * @return the placement of the widget
     */
    WidgetPlacement getPlacement(WidgetProvider provider) {
        return placements.get(provider);
    }

    /**
     * Tries to place the given widget with the given placement in the grid
     * @param provider provider of the widget that is to be placed
     * @param placement placement in the grid
     * @return {@code true} when successful. {@code false} when provider or placement was null or widget
     *          could not be placed at given position.
     */
    synchronized boolean addWidget(WidgetProvider provider, WidgetPlacement placement) {
        // Returns false without notice on overlap, on an unsupported size or when the widget would
        // extend past the grid.
        if (provider == null || placement == null || !canPlace(provider, placement)) {
            return false;
        }
        for (int y = placement.getY(); y < placement.getY() + placement.getSize().getHeight(); y++) {
            for (int x = placement.getX(); x < placement.getX() + placement.getSize().getWidth(); x++) {
                cells[y][x] = provider;
            }
        }
        placements.put(provider, placement);
        return true;
    }

    /**
     * Checks if a widget with specific placement can be placed or not.
     * @param widgetProvider WidgetProvider that will be placed
     * @param placement position where the widgetProvider should be placed
     *
     * @return true if there is no other widget in front of placing position and widget size is supported, otherwise false
     */
    private synchronized boolean canPlace(WidgetProvider widgetProvider, WidgetPlacement placement) {
        boolean sizeNotSupported = true;
        WidgetSize[] sizes = widgetProvider.getSupportedSizes();
        // The requested size must equal one of the provider's supported sizes exactly.
        for (WidgetSize size : sizes) {
            if (size.equals(placement.getSize())) {
                sizeNotSupported = false;
            }
        }
        // Assumes at least one row. Example: width 2 at x 1 in 3 columns ends at 3 and fits; at x
        // 2 it ends at 4 and is rejected.
        if (sizeNotSupported || placement.getX() + placement.getSize().getWidth() > cells[0].length
                || placement.getY() + placement.getSize().getHeight() > cells.length) {
            return false;
        }
        for (int y = placement.getY(); y < placement.getY() + placement.getSize().getHeight(); y++) {
            for (int x = placement.getX(); x < placement.getX() + placement.getSize().getWidth(); x++) {
                if (cells[y][x] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An iterator to provide acces to all widgets in this grid.
     * The iteration lists the widgets by iterating column by column row by row (top to bottom).
     * Example: for 3 rows and 2 columns the order is 1, 2, 3, 4, 5, 6:
     * <br/>
     * 1 2
     * <br/>
     * 3 4
     * <br/>
     * 5 6
     */
    @Override
    public Iterator<WidgetProvider> iterator() {
        // Walks every cell in row-major order. Multi-cell providers repeat once per covered cell,
        // and each empty cell yields a new EmptyWidget.
        return new Iterator<WidgetProvider>() {
            /**
             * Index of the widget which will be provided next.
             */
            private int currentWidgetIndex = -1;
            /**
             * Calculates the next widget for the iterator
             * @return the next {@link WidgetProvider}
             */
            public WidgetProvider nextProvider() {
                currentWidgetIndex++;
                if (currentWidgetIndex >= columns * rows) {
                    throw new NoSuchElementException();
                }
                // Example: index 4 with 3 columns gives row 1, column 1.
                WidgetProvider widget =
                        cells[currentWidgetIndex / columns][currentWidgetIndex % columns];
                return (widget == null) ? new EmptyWidget() : widget;
            }

            @Override
            public boolean hasNext() {
                return currentWidgetIndex + 1 < columns * rows;
            }

            @Override
            public WidgetProvider next() {
                return nextProvider();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Implements an EmptyWidget
     */
    public static class EmptyWidget extends WidgetProvider {
        /**
         * createWidget returns null, so loadWidgets shows the empty placeholder for these cells.
         */
        @Override
        public WidgetSize[] getSupportedSizes() {
            return new WidgetSize[]{new WidgetSize(1, 1)};
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment createWidget(WidgetSize widgetSize, int widgetOrder, float density) {
            return null;
        }
    }
}
