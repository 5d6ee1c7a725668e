package com.bosch.myspin.keyboardlib;

//This is a node helper that holds a single float value.
public class FloatStateHolder extends Node {
  float value = 0.0f;
  
  @Override
  public void clearChildren() {
    super.clearChildren();
    value = 0.0f;
  }
  
  /**
   * This holder is reactivated when it is inactive or when the value changes, and deactivated
   * first if active is 1; an unchanged value with active nonzero does nothing.
   */
  public void setValue(int newvalue) {
    if (active == 0 || value != newvalue) {
      value = newvalue;
      if (active == 1) {
        deactivate();
      }
      activate();
    }
  }

  public void start() {
    active = 2;
  }

}
