package com.bosch.myspin.keyboardlib;

import android.support.constraint.solver.ArrayRow;
import android.support.constraint.solver.Cache;
import android.support.constraint.solver.SolverVariable;

/**
 * {@link ArrayRow} that additionally lowers the variable's row count on each added error.
 */
public class CounterDecrementer extends ArrayRow {
  /**
   * Constructs a {@link CounterDecrementer}.
   *
   * @param cache the cache passed to {@link ArrayRow}
   */
  public CounterDecrementer(Cache cache) {
    super(cache);
  }

  @Override
  public void addError(SolverVariable state) {
    super.addError(state);
    // Runs after ArrayRow.addError, so the base logic sees state.usageInRowCount before it is
    // lowered by one.
    state.usageInRowCount--;
  }
}
