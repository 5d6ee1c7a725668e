/*
 * Keeps a set of child nodes and an active flag. Deactivation spreads through the whole subtree,
 * but activation only notifies the direct children through onActivate.
 */
package com.bosch.myspin.keyboardlib;

import java.util.HashSet;

public class Node {
  HashSet<Node> children;
  int active;

  public Node()
  {
    // Node does not override equals or hashCode, so the set drops only the very same child object
    // added twice.
    this.children = new HashSet<>(2);
    this.active = 0;
  }

  public void addChild(Node argChild) {
    this.children.add(argChild);
  }

  public void clearChildren() {
    this.active = 0;
    this.children.clear();
  }

  public void deactivate() {
    this.active = 0;
    for (Node child : this.children)
      child.deactivate();
  }

  public void activate()
  {
    this.active = 1;
    // Children are not marked active here; they stay inactive unless an onActivate override
    // changes them.
    for (Node child : this.children)
      child.onActivate();
  }

  // Called on each child when its parent is activated; does nothing by default.
  public void onActivate()
  {
  }

  public boolean isActive() {
    return this.active == 1;
  }
}
