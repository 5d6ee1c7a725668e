package com.bosch.myspin.keyboardlib;

/**
 * {@link CounterBase} that additionally decrements the index of the state on each decrement.
 */
public class CounterDecrementer extends CounterBase {
  /**
   * Constructs a {@link CounterDecrementer}.
   *
   * @param measurement the measurement passed to {@link CounterBase}
   */
  public CounterDecrementer(Measurer measurement) {
    super(measurement);
  }

  @Override
  public void decrement(CounterState state) {
    super.decrement(state);
    // Runs after CounterBase.decrement, so the base logic sees state.i before it is lowered by
    // one.
    state.i--;
  }
}
