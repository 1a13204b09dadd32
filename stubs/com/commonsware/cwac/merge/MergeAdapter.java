/*
 * Stand-in for com.commonsware.cwac.merge.MergeAdapter (CWAC MergeAdapter), which no repository
 * serves. This is a small replacement written for this project from the way the app calls it
 * (new MergeAdapter(), addAdapter(ListAdapter), then use as a ListView adapter); it is not the
 * original library's code.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One ListAdapter made of several, shown one after another in the order they were added.
 * Une varios adaptadores en una sola lista, en el orden en que se añaden.
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * Held adapters, in order / Adaptadores, en orden
	 */
	private final ArrayList<ListAdapter> mPieces = new ArrayList<ListAdapter>();

	/**
	 * Passes each piece's data-set changes on to this adapter's observers.
	 * Reenvía los cambios de datos de cada adaptador.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
		super();
	}

	/**
	 * Appends an adapter after the ones already held.
	 * Añade un adaptador al final.
	 * @param adapter
	 */
	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		int index = pieceIndex(position);
		return mPieces.get(index).getItem(localPosition(index, position));
	}

	@Override
	public long getItemId(int position) {
		int index = pieceIndex(position);
		return mPieces.get(index).getItemId(localPosition(index, position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = pieceIndex(position);
		return mPieces.get(index).getView(localPosition(index, position), convertView, parent);
	}

	/**
	 * Sum of the pieces' view type counts, at least 1.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	/**
	 * The piece's own type, offset by the type counts of the pieces before it, so rows of
	 * different adapters are never recycled into each other.
	 */
	@Override
	public int getItemViewType(int position) {
		int index = pieceIndex(position);
		int type = mPieces.get(index).getItemViewType(localPosition(index, position));
		if (type == IGNORE_ITEM_VIEW_TYPE) {
			return type;
		}
		int offset = 0;
		for (int i = 0; i < index; i++) {
			offset += mPieces.get(i).getViewTypeCount();
		}
		return offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter piece : mPieces) {
			if (!piece.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		int index = pieceIndex(position);
		return mPieces.get(index).isEnabled(localPosition(index, position));
	}

	/**
	 * Index of the piece that holds the position / Adaptador que contiene la posición
	 */
	private int pieceIndex(int position) {
		int start = 0;
		for (int i = 0; i < mPieces.size(); i++) {
			int count = mPieces.get(i).getCount();
			if (position < start + count) {
				return i;
			}
			start += count;
		}
		// A position past the last piece throws here, and getItem, getItemId, getView,
		// getItemViewType and isEnabled all pass that on. The library's MergeAdapter instead
		// returns null, -1 or false for such a position.
		throw new IndexOutOfBoundsException("Position " + position + " of " + getCount());
	}

	/**
	 * Position inside that piece / Posición dentro de ese adaptador
	 */
	private int localPosition(int index, int position) {
		int start = 0;
		for (int i = 0; i < index; i++) {
			start += mPieces.get(i).getCount();
		}
		return position - start;
	}
}
