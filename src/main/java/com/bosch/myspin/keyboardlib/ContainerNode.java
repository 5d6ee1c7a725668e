/*
 * Keeps an ordered list of child CacheStore nodes and pushes size, layout and style down this
 * tree. A child has at most one parent: addChild detaches it from its previous container before
 * linking it here, and removeChild clears the link. setSize hands children this node's full size,
 * but layout then resizes each child to the content size and lays out those that are not
 * LayoutHost. layoutAll follows layout with a recursive pass into container children.
 * findTopmostWindow walks the parent chain upward.
 */
package com.bosch.myspin.keyboardlib;

import android.support.constraint.solver.Cache;

import java.util.ArrayList;

public class ContainerNode extends CacheStore {

    /**
     * Holds the children in insertion order; the same list drives sizing, layout and style
     * propagation.
     */
    protected ArrayList<CacheStore> children = new ArrayList<CacheStore>();

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    public void addChild(CacheStore aChild) {
        children.add( aChild );
        // The child is appended before the old parent is detached. If that old parent is this
        // node, removeChild drops the earlier occurrence, so the child ends up listed once, at the
        // end. The old parent must be a ContainerNode or the cast fails.
        if ( aChild.getParent() != null ) {
            ( (ContainerNode) aChild.getParent() ).removeChild( aChild );
        }
        // The parent is set last, because removeChild above has just set it to null.
        aChild.setParent( this );
    }

    public void removeChild(CacheStore aChild) {
        children.remove( aChild );
        aChild.setParent( (CacheStore) null );
    }

    /** 
     * Finds the topmost window, i.e. the outermost node among this one and its
     * ancestors that is a LayoutHost.
     */
    public LayoutHost findTopmostWindow() {
        CacheStore i = this.getParent();
        LayoutHost topmostWindow;

        // The search starts from this node, so a LayoutHost with no LayoutHost ancestors returns
        // itself. If no LayoutHost is found, the result is null.
        if ( this instanceof LayoutHost ) {
            topmostWindow = (LayoutHost) this;
        } else {
            topmostWindow = null;
        }

        for ( ; i != null; ) {
            CacheStore next = i.getParent();
            // Every LayoutHost found overwrites the result, so the outermost one wins. For
            // example, with this node, its parent and its grandparent, where only this node and
            // the grandparent are LayoutHost, the grandparent is returned.
            if ( i instanceof LayoutHost ) {
                topmostWindow = (LayoutHost) i;
            }
            i = next;
        }

        return topmostWindow;
    }

    @Override
    public void setSize(final int aWidth, final int aHeight) {
        super.setSize( aWidth, aHeight );
        int n = children.size();
        for ( int i = 0; i < n; i++ ) {
            // Children get this node's full width and height here. A later layout() replaces that
            // with the content size.
            children.get( i ).setSize( getWidth(), getHeight() );
        }
    }

    @Override
    public void layout() {
        super.layout();

        if ( children != null ) {
            int n = children.size();
            for ( int i = 0; i < n; i++ ) {
                CacheStore child = children.get( i );
                child.setSize( getContentWidth(), getContentHeight() );
                // LayoutHost children are sized but not laid out here; layoutAll reaches them only
                // if they are ContainerNode.
                if ( !( child instanceof LayoutHost ) ) {
                    child.layout();
                }
            }
        }
    }

    /** Call layout() for self and all children */
    public void layoutAll() {
        layout();
        if ( children != null ) {
            int n = children.size();
            for ( int i = 0; i < n; i++ ) {
                CacheStore child = children.get( i );
                // Recursion goes only into ContainerNode children, which already got layout() from
                // the call above.
                if ( child instanceof ContainerNode ) {
                    ( (ContainerNode) child ).layoutAll();
                }
            }
        }
    }

    /**
     * Applies the style to this node and all children.
     */
    @Override
    public void setStyle(Cache aStyle) {
        super.setStyle( aStyle );

        int n = children.size();
        for ( int i = 0; i < n; i++ ) {
            children.get( i ).setStyle( aStyle );
        }

    }

    /**
     * Unlike removeChild, this leaves each former child's parent reference pointing here.
     */
    public void clearChildren() { children.clear(); }
}
