/*
 * Subclasses RecyclerView without adding behaviour. Each of its three constructors passes its
 * arguments unchanged to the matching RecyclerView constructor, so the view inflates and acts as a
 * plain RecyclerView.
 */
package com.tik4.app.charsoogh.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home list's RecyclerView, inflated from home_fragment.
 */
public class RecyclerTouch extends RecyclerView {

    public RecyclerTouch(Context context) {
        super(context);
    }

    public RecyclerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
