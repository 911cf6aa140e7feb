/*
 * Sets one shared click listener on every child of a RecyclerView, both the children present when
 * attachTo runs and those attached afterwards. It maps a tapped view back to its adapter position
 * before calling the listener given to setOnItemClickListener, which may be set after attachTo.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on a RecyclerView's items: ItemClickHelper.attachTo(recyclerView)
 * .setOnItemClickListener(listener). Every item view, present or attached later, gets a click
 * listener that passes on its adapter position.
 */
public class ItemClickHelper {
    private final RecyclerView recyclerView;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * All item views share this listener. It reads itemClickListener at click time, so a listener
     * set or replaced later also applies to views that already hold it. A view with no adapter
     * position (NO_POSITION) gives no callback.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(recyclerView, position, v);
                }
            }
        }
    };

    private ItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Children already attached when the helper is built do not go through the attach listener
        // below, so they get the click listener here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(clickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickHelper attachTo(RecyclerView recyclerView) {
        return new ItemClickHelper(recyclerView);
    }

    public ItemClickHelper setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
