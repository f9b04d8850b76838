/*
 * A RecyclerView holder that caches child views by id in a SparseArray, so findViewById runs once
 * per id for each row. Its chainable setters fetch views through that cache, and the image setters
 * hand loading to ImageLoader.
 */
package com.drabedex.module.common.widget.recycler.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.image.ImageLoader;

/** A list row with its views looked up once by id. */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // An id not in the row stores null, which is looked up again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
        // caller assigns the result.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageUrl(int id, String url, int placeholder) {
        ImageView view = getView(id);
        ImageLoader.loadImage(view.getContext(), url, view, placeholder);
        return this;
    }

    /** The picture with corners rounded by radius dp. */
    public ViewHolder setImage(int id, String url, int placeholder, int radius) {
        ImageView view = getView(id);
        // radius in dp times density gives pixels, so 8dp at density 2.0 is 16px; the cast drops
        // any fraction.
        float density = view.getResources().getDisplayMetrics().density;
        ImageLoader.loadRounded(view.getContext(), url, view, placeholder, (int) (radius * density));
        return this;
    }
}
