/*
 * Subclasses supply a layout per item, a Binder for an inflated view and a diffing update. The
 * base owns the list, uses each item's layout as its view type, inflates that layout when asked
 * for a holder, and binds item, position and row click.
 */
package fr.dalbetia.mukizblindtest;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base adapter: holds the items, inflates the row layout given by getLayoutId (used as the view
 * type) and hands each item to its Binder.
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<GenericAdapter.Binder<T>> {

    /**
     * Both getters return this list itself, not a copy. Changes made through them reach
     * getItemCount and binding but notify nothing.
     */
    private final List<T> listItems = new ArrayList<>();
    private Function1<? super T, Unit> onClickListener = null;

    public List<T> getListItems() {
        return listItems;
    }

    public List<T> getItems() {
        return listItems;
    }

    @LayoutRes
    public abstract int getLayoutId(int position, T obj);

    public abstract Binder<T> getViewHolder(View view);

    public abstract void updateItemsWithDiff(List<T> items);

    /**
     * Copies the given items, so later changes to the caller's list do not show here, and redraws
     * every row. An empty list clears the adapter.
     */
    public void updateItems(List<T> items) {
        listItems.clear();
        listItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnClickListener(Function1<? super T, Unit> listener) {
        onClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, so rows that share a layout share recycled holders.
        return getLayoutId(position, listItems.get(position));
    }

    @NonNull
    @Override
    public Binder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(ExtensionsKt.inflate(parent, viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull Binder<T> holder, int position) {
        T item = listItems.get(position);
        holder.bind(item, position);
        if (onClickListener != null) {
            // The lambda captures this item, so a click reports what was bound at this position.
            holder.itemView.setOnClickListener(v -> onClickListener.invoke(item));
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public abstract static class Binder<T> extends RecyclerView.ViewHolder {
        public Binder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(T data, int position);
    }
}
