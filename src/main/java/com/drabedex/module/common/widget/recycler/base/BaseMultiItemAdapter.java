/*
 * A RecyclerView adapter base. Each item's view type comes from the overridable
 * getItemViewType(position, item) and indexes the layoutIds given to the constructor, and rows are
 * inflated into the shared ViewHolder. Binding goes through bindItem, which wires the row tap to
 * the click listener. Subclasses extend bindItem to fill the row's views.
 */
package com.drabedex.module.common.widget.recycler.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over the list object it is given (refill it and notify). Each row's layout is
 * layoutIds[getItemViewType(position, item)]; a tap on a row reaches the OnItemClickListener.
 */
public abstract class BaseMultiItemAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int viewType, int position, T item);
    }

    protected Context mContext;
    protected List<T> dataList;
    /**
     * Indexed by view type, so every type that getItemViewType returns must be a valid index; the
     * default type 0 needs at least one id.
     */
    private final int[] layoutIds;
    private OnItemClickListener<T> onItemClickListener;

    public BaseMultiItemAdapter(Context context, List<T> dataList, int... layoutIds) {
        this.mContext = context;
        this.dataList = dataList;
        this.layoutIds = layoutIds;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public int getItemViewType(int position, T item) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItemCount, this does not guard against a null list; RecyclerView only asks for
        // positions below the count.
        return getItemViewType(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position, dataList.get(position));
    }

    /** Binds a row; subclasses fill its views after calling this. */
    protected void bindItem(final ViewHolder holder, final int position, final T item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // position and item are the values captured when this row was last bound.
                    onItemClickListener.onItemClick(view, holder.getItemViewType(), position, item);
                }
            }
        });
    }
}
