/*
 * Checks the widget grid's placement rules, its cell-by-cell iteration and the registry's handling
 * of a repeated name. Each grid test places providers from the widget helper, walks the grid with
 * for-each, and compares each cell index, row times column count plus column, against the provider
 * expected there.
 */
package com.bosch.myspin.homescreen.widget;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetProvider;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Placement rules of the widgets page: a widget takes the cells of its size, only in a size it
 * supports, inside the grid and on free cells; the page is built cell by cell in row order.
 */
public class HomeWidgetGridTest {

    /** A widget as the music, calendar and contacts providers describe theirs. */
    private static WidgetProvider widget(final String name, final WidgetSize... sizes) {
        // Only the sizes and the name come from the arguments; the description and the created
        // fragment are null, and these tests assert only on placement and identity.
        return new WidgetProvider() {
            @Override
            public WidgetSize[] getSupportedSizes() {
                return sizes;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public WidgetFragment createWidget(WidgetSize widgetSize, int rows, float rowHeight) {
                return null;
            }
        };
    }

    @Test
    public void widgetsTakeFreeSupportedCellsInsideTheGrid() {
        // Three columns by two rows: the walk yields 6 cells, and music placed at x=1 appears at
        // indices 1, 2 and 5, which fits index = y*3 + x.
        WidgetGrid grid = new WidgetGrid(3, 2);
        WidgetProvider music = widget("MusicWidget", new WidgetSize(1, 2), new WidgetSize(2, 2));
        WidgetProvider calendar = widget("CalendarWidget", new WidgetSize(1, 1));
        WidgetProvider contacts = widget("ContactsWidget", new WidgetSize(1, 1), new WidgetSize(1, 2));

        // wide screen: music 2x2 from column 1, calendar and contacts in column 0
        assertTrue(grid.addWidget(music, new WidgetPlacement(1, 0, new WidgetSize(2, 2))));
        assertTrue(grid.addWidget(calendar, new WidgetPlacement(0, 0, new WidgetSize(1, 1))));
        // overlaps the music widget
        assertFalse(grid.addWidget(contacts, new WidgetPlacement(1, 1, new WidgetSize(1, 1))));
        // size the calendar does not offer
        assertFalse(grid.addWidget(widget("Other", new WidgetSize(1, 1)), new WidgetPlacement(0, 1, new WidgetSize(2, 1))));
        // would reach past the last row
        assertFalse(grid.addWidget(contacts, new WidgetPlacement(0, 1, new WidgetSize(1, 2))));
        // The same cell takes a 1x1 size, so the rejected attempts above left it free.
        assertTrue(grid.addWidget(contacts, new WidgetPlacement(0, 1, new WidgetSize(1, 1))));

        List<WidgetProvider> cells = new ArrayList<>();
        for (WidgetProvider provider : grid) {
            cells.add(provider);
        }
        assertEquals(6, cells.size());
        assertSame(calendar, cells.get(0));
        assertSame(music, cells.get(1));
        assertSame(music, cells.get(2));
        assertSame(contacts, cells.get(3));
        assertSame(music, cells.get(5));
        assertEquals(1, grid.getPlacement(music).getX());
    }

    @Test
    public void emptyCellsAndNarrowLayout() {
        WidgetGrid grid = new WidgetGrid(2, 2);
        WidgetProvider music = widget("MusicWidget", new WidgetSize(1, 2), new WidgetSize(2, 2));
        // narrow screen: music is one column wide
        assertFalse(grid.addWidget(music, new WidgetPlacement(1, 0, new WidgetSize(2, 2))));
        assertTrue(grid.addWidget(music, new WidgetPlacement(1, 0, new WidgetSize(1, 2))));

        List<WidgetProvider> cells = new ArrayList<>();
        for (WidgetProvider provider : grid) {
            cells.add(provider);
        }
        // Cells with nothing placed come back as EmptyWidget rather than null, so every cell of
        // the grid is yielded.
        assertTrue(cells.get(0) instanceof WidgetGrid.EmptyWidget);
        assertSame(music, cells.get(1));
        assertTrue(cells.get(2) instanceof WidgetGrid.EmptyWidget);
        assertSame(music, cells.get(3));
    }

    @Test
    public void registryKeepsTheFirstWidgetOfAName() {
        WidgetProvider first = widget("HomeTestWidget", new WidgetSize(1, 1));
        // The registry is reached through getInstance each time, so this passes only if nothing
        // earlier in the same process registered a widget named HomeTestWidget.
        assertTrue(WidgetRegistry.getInstance().registerWidget(first));
        assertFalse(WidgetRegistry.getInstance().registerWidget(widget("HomeTestWidget", new WidgetSize(1, 1))));
        // The rejected duplicate does not replace the stored provider; lookup by name still
        // returns the first.
        assertSame(first, WidgetRegistry.getInstance().findWidget("HomeTestWidget"));
    }
}
