package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the trade pages' view holders: inflates the holder's layout on construction, lets the
 * subclass pick up its views in assignViews, then calls onFinishInstantiate.
 *
 * @param <T> the context (activity) the holder is built with
 */
public abstract class BaseViewHolder<T extends Context> {

    /** The inflated layout; adapters and fragments show this view. */
    public View rootView;
    protected T mActivity;

    public BaseViewHolder(T activity) {
        this.mActivity = activity;
        // Inflating with no parent means the root's layout_* attributes are ignored; whoever adds
        // rootView to a container sets its layout params.
        rootView = LayoutInflater.from(activity).inflate(getViewResId(), null);
        // This runs inside the base constructor, before subclass field initialisers run, so
        // subclass fields set in assignViews must not have initialisers.
        assignViews(rootView);
        onFinishInstantiate();
    }

    /**
     * Looks a view up in the holder's layout.
     */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Sets a click listener on a view of the holder; a missing view is skipped.
     */
    public void setViewOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Called once the views are assigned; subclasses fill titles and initial state here.
     */
    protected void onFinishInstantiate() {
    }

    /**
     * Picks up the views of the inflated layout.
     */
    protected abstract void assignViews(View rootView);

    /**
     * @return the layout resource the holder inflates
     */
    protected abstract int getViewResId();
}
