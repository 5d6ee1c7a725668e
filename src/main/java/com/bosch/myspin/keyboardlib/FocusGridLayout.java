package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides some generic methods for grid-like layouts, e.g. for calculating the
 * links between the single views (based on their layout position) or moving the focus between
 * rows and columns.
 */
public abstract class FocusGridLayout extends ViewGroup {
    /**
     * ROW makes the range search walk rows in the outer loop and columns in the inner one; COLUMN
     * swaps the two loops. The search for the next view in reading order follows the same choice.
     */
    public enum Orientation {
        ROW,
        COLUMN
    }

    public FocusGridLayout(final Context context) {
        super(context);
    }

    public FocusGridLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusGridLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public FocusGridLayout(final Context context,
                           final AttributeSet attrs,
                           final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Calculates the links between the arranged views and sets their next focusable view
     * for each direction (up, down, left, right, forward).
     */
    public void linkFocusIds() {
        // A view returned for several cells is linked only once, from the first of its cells met
        // in row-major order.
        Set<View> marked = new HashSet<>();

        int rowDirection = View.FOCUS_DOWN;
        int leftDirection;
        int rightDirection;

        // Under RTL the next view in a row (higher column) becomes the left neighbour and the
        // previous one the right neighbour.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            leftDirection = View.FOCUS_RIGHT;
            rightDirection = View.FOCUS_LEFT;
        } else {
            leftDirection = View.FOCUS_LEFT;
            rightDirection = View.FOCUS_RIGHT;
        }

        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                View view = getViewAt(column, row);
                // Views that are not focusable get no links and are also skipped as link targets.
                if (view != null && !marked.contains(view) && view.isFocusable()) {
                    // Candidates are compared by id, so a view never links to itself or to another
                    // view with the same id. Views that all have View.NO_ID are never linked to
                    // each other. A missing neighbour gives a self link, or View.NO_ID for
                    // forward.
                    setNextFocusId(view, findClosestBackward(row, column, view.getId()), View.FOCUS_UP);
                    setNextFocusId(view, findClosestForward(row, column, view.getId()), rowDirection);
                    setNextFocusId(view, findNextFocusable(row, column, view.getId()), rightDirection);
                    setNextFocusId(view, findPreviousFocusable(row, column, view.getId()), leftDirection);
                    setNextFocusId(view, findWrappedFocusable(row, column, view.getId()), View.FOCUS_FORWARD);
                    marked.add(view);
                }
            }
        }
    }

    /**
     * Focus a child element of the layout at a given index.
     *
     * @param index index of the child element to focus
     */
    public void focusChild(final int index) {
        // An index out of range gives null from getChildAt, so nothing is focused.
        View child = getChildAt(index);
        if (child != null) {
            child.requestFocus();
        }
    }

    /**
     * Moves the focus into the grid, either to the first or last focusable view of the whole
     * grid, or starting at a given row.
     *
     * @param direction {@link View#FOCUS_BACKWARD} or {@link View#FOCUS_FORWARD}
     * @param orientation 1 or 2 to search the whole grid, 4 to start at the given row
     * @param groupIndex the row to start at, or -1
     */
    public void moveFocus(final int direction, final int orientation, int groupIndex) {
        View candidate = null;

        // Orientation values other than 1, 2 and 4, and directions other than backward and
        // forward, leave the focus unchanged.
        switch (orientation) {
            case 1:
            case 2:

                // The backward whole-grid search steps rows upward from the last row. Under RTL
                // each row is scanned from column 0 upward, otherwise from the last column down,
                // so the first hit is the last focusable view in that order.
                switch (direction) {
                    case View.FOCUS_BACKWARD:
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            candidate = findFocusableInRange(getRowCount() - 1, getRowCount() - 1, 0, View.FOCUS_BACKWARD, View.FOCUS_FORWARD);
                        } else {
                            candidate = findFocusableInRange(getRowCount() - 1, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_BACKWARD, View.FOCUS_BACKWARD);
                        }
                        break;
                    case View.FOCUS_FORWARD:
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            // The forward search starts at row 0 and steps down. Under RTL each
                            // row is scanned from the last column down, otherwise from column 0
                            // up.
                            candidate = findFocusableInRange(0, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_FORWARD, View.FOCUS_BACKWARD);
                        } else {
                            candidate = findFocusableInRange(0, getRowCount() - 1, 0, View.FOCUS_FORWARD, View.FOCUS_FORWARD);
                        }
                        break;
                }

                break;
            case 4:

                switch (direction) {
                    case View.FOCUS_BACKWARD:

                        // Both -1 and a row past the end select the last row for backward and row
                        // 0 for forward. The clamped value is also what the fallback below
                        // searches from.
                        if (groupIndex == -1 || groupIndex > getRowCount() - 1) {
                            groupIndex = getRowCount() - 1;
                        }
                        // The same row as start and end, with forward row steps, limits the search
                        // to that one row; only the column order depends on the direction.
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            candidate = findFocusableInRange(groupIndex, groupIndex, 0, View.FOCUS_FORWARD, View.FOCUS_FORWARD);
                        } else {
                            candidate = findFocusableInRange(groupIndex, groupIndex, getColumnCount() - 1, View.FOCUS_FORWARD, View.FOCUS_BACKWARD);
                        }

                        break;
                    case View.FOCUS_FORWARD:

                        if (groupIndex == -1 || groupIndex > getRowCount() - 1) {
                            groupIndex = 0;
                        }
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                            candidate = findFocusableInRange(groupIndex, groupIndex, getColumnCount() - 1, View.FOCUS_FORWARD, View.FOCUS_BACKWARD);
                        } else {
                            candidate = findFocusableInRange(groupIndex, groupIndex, 0, View.FOCUS_FORWARD, View.FOCUS_FORWARD);
                        }

                        break;
                }

                // The row holds no focusable view, so fall back to the nearest such views above
                // and below it.
                if (candidate == null) {
                    candidate = findBorderView(groupIndex, direction);
                }

                break;
        }

        if (candidate != null) {
            candidate.requestFocus();
        }
    }

    /**
     * Searches from the given row onwards once in forward and once in backward row order and
     * picks one of both found views by their columns.
     */
    private View findBorderView(final int groupIndex, final int direction) {
        // first is the hit from the given row downward, last the hit from the given row up to row
        // 0, since backward row steps ignore the end row.
        View first = null;
        View last = null;

        switch (direction) {
            case View.FOCUS_BACKWARD:
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    first = findFocusableInRange(groupIndex, getRowCount() - 1, 0, View.FOCUS_FORWARD, View.FOCUS_FORWARD);
                    last = findFocusableInRange(groupIndex, getRowCount() - 1, 0, View.FOCUS_BACKWARD, View.FOCUS_FORWARD);
                } else {
                    first = findFocusableInRange(groupIndex, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_FORWARD, View.FOCUS_BACKWARD);
                    last = findFocusableInRange(groupIndex, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_BACKWARD, View.FOCUS_BACKWARD);
                }
                break;

            case View.FOCUS_FORWARD:
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    first = findFocusableInRange(groupIndex, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_FORWARD, View.FOCUS_BACKWARD);
                    last = findFocusableInRange(groupIndex, getRowCount() - 1, getColumnCount() - 1, View.FOCUS_BACKWARD, View.FOCUS_BACKWARD);
                } else {
                    first = findFocusableInRange(groupIndex, getRowCount() - 1, 0, View.FOCUS_FORWARD, View.FOCUS_FORWARD);
                    last = findFocusableInRange(groupIndex, getRowCount() - 1, 0, View.FOCUS_BACKWARD, View.FOCUS_FORWARD);
                }
                break;
        }

        View border = null;

        // If only one search found a view, that view is used; identical hits also return it.
        if (last == null || first == null) {
            border = (last == null) ? first : last;
        } else if (last != first) {
            // For backward the hit with the smaller column wins, for forward the one with the
            // larger column, and on equal columns first wins. Example: backward with first at
            // column 3 and last at column 1 returns last.
            switch (direction) {
                case View.FOCUS_BACKWARD:
                    if (getColumn(last) >= getColumn(first)) {
                        border = first;
                    } else {
                        border = last;
                    }
                    break;
                case View.FOCUS_FORWARD:
                    if (getColumn(last) <= getColumn(first)) {
                        border = first;
                    } else {
                        border = last;
                    }
                    break;
                default:
                    border = null;
            }
        } else {
            border = last;
        }

        return border;
    }

    /**
     * Returns the first focusable view found when walking the grid from the given start
     * position in the given directions ({@link View#FOCUS_FORWARD} counts up, anything else
     * counts down), or null if there is none.
     */
    private View findFocusableInRange(final int start,
                                      final int end,
                                      final int startGroup,
                                      final int startDirection,
                                      final int endDirection) {
        // start and end bound the rows and startGroup is the first column; startDirection steps
        // the rows and endDirection the columns. In COLUMN orientation columns form the outer
        // loop, so the names row and group below swap meaning.
        int firstRow = start;
        int firstGroup = startGroup;
        int lastRow;
        int lastGroup;
        int rowDirection = startDirection;
        int groupDirection = endDirection;

        View candidate = null;

        if (getOrientation() == Orientation.ROW) {
            lastRow = end;
            lastGroup = getColumnCount() - 1;
        } else {
            lastRow = getColumnCount() - 1;
            lastGroup = end;
            groupDirection = startDirection;
            rowDirection = endDirection;

            firstRow = startGroup;
            firstGroup = start;
        }

        // A forward step stops at the last index (end for rows); a backward step always runs down
        // to index 0 and ignores end. Both loops stop at the first hit.
        for (int row = firstRow;
             (rowDirection == View.FOCUS_FORWARD ? row <= lastRow : row >= 0) && candidate == null;
             row += rowDirection == View.FOCUS_FORWARD ? 1 : -1) {

            // Every outer step restarts the inner loop at firstGroup, not at the edge. Example:
            // ROW orientation, startGroup 2 and forward columns on a 4-column grid scan only
            // columns 2 and 3 of every row.
            for (int group = firstGroup;
             (groupDirection == View.FOCUS_FORWARD ? group <= lastGroup : group >= 0) && candidate == null;
             group += groupDirection == View.FOCUS_FORWARD ? 1 : -1) {
                View view = null;
                if (getOrientation() == Orientation.ROW) {
                    view = getViewAt(group, row);
                } else if (getOrientation() == Orientation.COLUMN) {
                    view = getViewAt(row, group);
                }

                if (view != null && view.isFocusable()) {
                    candidate = view;
                }
            }
        }

        return candidate;
    }

    /**
     * Sets a next focusable id for the given view in one direction.
     * This will either set the next view's id with one of the setNextFocusXXXId() methods or,
     * if there is no next view, the view's own id ({@link View#NO_ID} for forward). This is
     * called from the {@link #linkFocusIds()} method.
     *
     * @param view the view to set the link for
     * @param next the next view in the chain (or null if this is the last child)
     * @param direction the direction in which to set the next id
     */

    private void setNextFocusId(final View view, final View next, final int direction) {
        // Directions other than these five set nothing. The forward link is View.NO_ID at the end
        // of the chain, which FocusKeyDispatcher treats as having no forward target.
        switch (direction) {
            case View.FOCUS_LEFT:
            if (next != null) {
                view.setNextFocusLeftId(next.getId());
            } else {
                view.setNextFocusLeftId(view.getId());
            }
            break;

            case View.FOCUS_RIGHT:
            if (next != null) {
                view.setNextFocusRightId(next.getId());
            } else {
                view.setNextFocusRightId(view.getId());
            }
            break;

            case View.FOCUS_UP:
            if (next != null) {
                view.setNextFocusUpId(next.getId());
            } else {
                view.setNextFocusUpId(view.getId());
            }
            break;

            case View.FOCUS_DOWN:
            if (next != null) {
                view.setNextFocusDownId(next.getId());
            } else {
                view.setNextFocusDownId(view.getId());
            }
            break;

            case View.FOCUS_FORWARD:
            if (next != null) {
                view.setNextFocusForwardId(next.getId());
            } else {
                view.setNextFocusForwardId(View.NO_ID);
            }
            break;
        }
    }

    /**
     * Finds the next focusable view <strong>in the same row</strong> of the given
     * view's position. The {@code column} parameter needs to be the column of the
     * given view.
     *
     * @param row the row of the given view
     * @param column the column of the given view
     * @param id the id of the given view
     * @return the next view in the row
     */

    private View findNextFocusable(final int row, final int column, final int id) {
        // The first focusable view at a higher column wins, however large the gap; empty and
        // unfocusable cells are skipped.
        for (int c = column + 1; c < getColumnCount(); c++) {
            View view = getViewAt(c, row);
            if (view != null && view.getId() != id && view.isFocusable()) {
                return view;
            }
        }

        return null;
    }

    /**
     * Finds the previous focusable view <strong>in the same row</strong> of the given
     * view's position. The {@code column} parameter needs to be the column of the
     * given view.
     *
     * @param row the row of the given view
     * @param column the column of the given view
     * @param id the id of the given view
     * @return the previous view in the row
     */

    private View findPreviousFocusable(final int row, final int column, final int id) {
        // The nearest focusable view at a lower column wins; the row is never left.
        for (int c = column - 1; c >= 0; c--) {
            View view = getViewAt(c, row);
            if (view != null && view.getId() != id && view.isFocusable()) {
                return view;
            }
        }

        return null;
    }

    /**
     * Returns the view in the column closest to the given one, but in the row downwards, i.e.
     * with the smallest column difference. Note that if there are several views in the
     * closest row with the same distance (e.g. when coming from a row of 1 view to a row
     * of 2 views and the column specified is 0), then the first found (here: the left)
     * will be used. If there is only one row, the next view in that row is returned.
     *
     * @param row the row of the view to start search from
     * @param column the column of the view to start search from
     * @param id the id of the view to start search from
     * @return the found view in the row downwards with the closest distance from the given column
     */

    private View findClosestForward(final int row, final int column, final int id) {
        // With a single row the down link is the same search as findNextFocusable.
        if (getRowCount() == 1) {

            for (int c = column + 1; c < getColumnCount(); c++) {
                View view = getViewAt(c, row);
                if (view != null && view.getId() != id && view.isFocusable()) {
                    return view;
                }
            }
        } else {
            View result = null;
            // Starting at the column count, any real distance (at most count - 1) is smaller, so
            // the first focusable view always qualifies.
            int distance = getColumnCount();

            // Only the nearest row below that holds a focusable view is used. The check sits at
            // the top so that row is scanned completely first.
            for (int r = row + 1; r < getRowCount(); r++) {
                if (result != null) {
                    break;
                }

                for (int c = 0; c < getColumnCount(); c++) {
                    View view = getViewAt(c, r);

                    // The strict comparison keeps the lower column on a tie. Example: from column
                    // 2 with candidates at columns 1 and 3, column 1 wins.
                    if (view != null && view.getId() != id && view.isFocusable()
                            && distance > Math.abs(c - column)) {
                        distance = Math.abs(c - column);
                        result = view;
                    }
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Returns the view in the column closest to the given one, but in the row upwards, i.e.
     * with the smallest column difference. Note that if there are several views in the
     * closest row with the same distance (e.g. when coming from a row of 1 view to a row
     * of 2 views and the column specified is 0), then the first found (here: the right)
     * will be used. If there is only one row, the previous view in that row is returned.
     *
     * @param row the row of the view to start search from
     * @param column the column of the view to start search from
     * @param id the id of the view to start search from
     * @return the found view in the row upwards with the closest distance from the given column
     */

    private View findClosestBackward(final int row, final int column, final int id) {
        // Row 0 of a grid with several rows has no row above and gets null.
        if (getRowCount() == 1) {
            for (int c = column - 1; c >= 0; c--) {
                View view = getViewAt(c, row);
                if (view != null && view.getId() != id && view.isFocusable()) {
                    return view;
                }
            }
        } else if (row > 0) {
            View result = null;
            int distance = getColumnCount();

            for (int r = row - 1; r >= 0; r--) {
                if (result != null) {
                    break;
                }

                // Columns are scanned from the high end, so a tie keeps the higher column.
                // Example: from column 2 with candidates at 1 and 3, column 3 wins.
                for (int c = getColumnCount() - 1; c >= 0; c--) {
                    View view = getViewAt(c, r);

                    if (view != null && view.getId() != id && view.isFocusable()
                                && distance > Math.abs(c - column)) {
                        distance = Math.abs(c - column);
                        result = view;
                    }
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Returns the next focusable view after the given position, walking the grid along its
     * orientation (in reverse column order for right-to-left layouts).
     *
     * @param row the row of the item to start search from
     * @param column the column of the item to start search from
     * @param id the id of the view to start search from
     * @return the first focusable view after the one specified by row and column, or
     *         null if there is none
     */

    private View findWrappedFocusable(final int row, final int column, final int id) {
        View result = null;

        // ROW orientation continues along the row and then from the row start of the following
        // rows. COLUMN orientation continues down the column and then from row 0 of the following
        // columns. Under RTL, columns are taken in decreasing index. After the last cell the
        // result is null; the search does not restart at the first cell.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            if (getOrientation() == Orientation.COLUMN) {
                for (int c = column; c >= 0 && result == null; c--) {
                    // Only the start column begins below the given row; later columns start at row
                    // 0.
                    int r = c == column ? row + 1 : 0;
                    for (; r < getRowCount(); r++) {
                        result = getViewAt(c, r);
                        if (result != null && (result.getId() != id && result.isFocusable())) {
                            break;
                        }
                        // Resetting keeps a non-matching cell from ending the outer loop, whose
                        // condition tests result.
                        result = null;
                    }
                }
            } else {
                for (int r = row; r < getRowCount() && result == null; r++) {
                    // Under RTL a later row starts at its last column.
                    int c = r == row ? column - 1 : getColumnCount() - 1;
                    for (; c >= 0; c--) {
                        result = getViewAt(c, r);
                        if (result != null && (result.getId() != id && result.isFocusable())) {
                            break;
                        }
                        result = null;
                    }
                }
            }
        } else {
            if (getOrientation() == Orientation.COLUMN) {
                for (int c = column; c < getColumnCount() && result == null; c++) {
                    int r = c == column ? row + 1 : 0;
                    for (; r < getRowCount(); r++) {
                        result = getViewAt(c, r);
                        if (result != null && (result.getId() != id && result.isFocusable())) {
                            break;
                        }
                        result = null;
                    }
                }
            } else {
                for (int r = row; r < getRowCount() && result == null; r++) {
                    int c = r == row ? column + 1 : 0;
                    for (; c < getColumnCount(); c++) {
                        result = getViewAt(c, r);
                        if (result != null && (result.getId() != id && result.isFocusable())) {
                            break;
                        }
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the view specified at the given column and row index.
     *
     * @param column the column of the view to obtain
     * @param row the row of the view to obtain
     * @return the view at the specified index location
     */

    protected abstract View getViewAt(final int column, final int row);

    /**
     * Returns the column count of the view group.
     * @return the column count
     */

    public abstract int getColumnCount();

    /**
     * Returns the row count of the view group.
     * @return the row count
     */

    public abstract int getRowCount();

    /**
     * Returns the orientation of the layout.
     * @return the orientation of the layout
     */

    protected abstract Orientation getOrientation();

    /**
     * Finds the coordinates of a given child view.
     *
     * @param view the child to find the position of
     * @return an address state pair with first element the column index, and second element
     *         the row index of the view (both 0-based), or null if no such view
     *         is part of the grid.
     */

    private AddressStatePair<Integer, Integer> findPosition(final View view) {
        // Children are assumed to be stored row-major, child index = row * column count + column,
        // independently of getViewAt. Example: with 4 columns the child at index 9 is column 1,
        // row 2. Cells past the child count give null and never match.
        AddressStatePair<Integer, Integer> location = null;

        for (int col = 0; col < getColumnCount(); col++) {
            for (int row = 0; row < getRowCount(); row++) {
                View child = getChildAt(row * getColumnCount() + col);
                if (child == view) {
                    location = new AddressStatePair<>(col, row);
                }
            }
        }

        return location;
    }

    /**
     * Finds the index of a given child view counting from 0 to getChildCount()-1.
     *
     * @param view the child to find the index of
     * @return the 0-based index of the view, or -1 if no such view is part of the grid.
     */

    public int indexOfView(final View view) {
        int result = -1;

        AddressStatePair<Integer, Integer> location = findPosition(view);
        if (location != null) {
            // This rebuilds the row-major child index. Example: column 3, row 1 on a 5-column grid
            // gives 3 + 1 * 5 = 8.
            result = location.first + location.second * getColumnCount();
        }

        return result;
    }

    /**
     * Finds the row of a given child view.
     *
     * @param view the child to find the row of
     * @return the 0-based row of the view, or -1 if no such view is part of the grid
     */

    public int getRow(final View view) {
        int row = -1;

        AddressStatePair<Integer, Integer> location = findPosition(view);
        if (location != null) {
            row = location.second;
        }

        return row;
    }

    /**
     * Finds the column of a given child view.
     *
     * @param view the child to find the column of
     * @return the 0-based column of the view, or -1 if no such view is part of the grid
     */

    public int getColumn(final View view) {
        int column = -1;

        AddressStatePair<Integer, Integer> location = findPosition(view);
        if (location != null) {
            column = location.first;
        }

        return column;
    }
}
