/*
 * Feeds Program items into a grid of child_recommend_item cells. getView inflates or recycles a
 * cell, keeps a ChildDetailItemHolder in its tag, hands binding to the shared
 * ChildDetailItemManager, and forwards touch-mode clicks to the parent grid as item clicks. Focus
 * handling comes from outside: the caller passes a cell to manageStateOnItemSelected, which reads
 * the same tagged holder. A header view goes to manageHeaderStateOnItemSelected, which toggles the
 * marquee of its title. Cells must therefore have come from getView before any focus call reaches
 * them.
 */
package com.yunos.tv.edu.bundle.detail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.FlipGridView;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.adapter.EduBaseAdapter;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.manager.ChildDetailItemManager;
import com.yunos.tv.edu.manager.ChildDetailItemManager.ChildDetailItemHolder;
import com.yunos.tv.edu.player.PlayerTouchHelper;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.entity.Program;

import java.util.List;

/**
 * <p>描述：集合适配器 </p>
 *
 */
public class CollectionAdapter extends EduBaseAdapter<Program> {
	private static final String TAG = "CollectionAdapter";

	/**
	 * Passed in by the caller and used for all binding and focus styling of the holders this
	 * adapter creates.
	 */
	protected ChildDetailItemManager mItemManager;
	private LayoutInflater mInflater;
	private List<Program> programList;
	/**
	 * When null, cells are inflated with the plain inflater from the context instead.
	 */
	private StyleLayoutInflater mStyleInflater = null;

	public CollectionAdapter(Context context,
			ChildDetailItemManager itemManager, StyleLayoutInflater styleInflater) {
		super(context);
		this.mItemManager = itemManager;
		mStyleInflater = styleInflater;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			if (mStyleInflater != null) {
				v = mStyleInflater
						.inflate(R.layout.child_recommend_item, null);
			} else {
				v = mInflater.inflate(R.layout.child_recommend_item, null);
			}
			// The holder is created once per new cell and reused through the tag whenever the view
			// is recycled.
			ChildDetailItemHolder holder = new ChildDetailItemHolder(v);
			v.setTag(holder);
			v.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return PlayerTouchHelper.processOnTouch(view, motionEvent);
				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (parent != null && view != null
							&& view.isInTouchMode()) {
						((AdapterView)parent)
								.performItemClick(view, position, position);
					}
				}
			});
		}
		// Runs for new and recycled cells alike, so the manager rebinds the holder to whichever
		// Program is now at this position.
		ChildDetailItemHolder holder = (ChildDetailItemHolder) v.getTag();
		Program p = getItem(position);
		mItemManager.bindData(holder, p);
		// Listeners are set again on every call because they capture position. Without this, a
		// recycled cell would report the row it was first created for.
		v.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return PlayerTouchHelper.processOnTouch(view, motionEvent);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Assumes the parent is a FlipGridView; any other parent type throws
				// ClassCastException on click.
				FlipGridView flipGridView = (FlipGridView) parent;
				// Only touch-mode clicks are forwarded, with getItemId(position) as the id, so the
				// grid's item-click listener sees the same id the adapter reports.
				if (flipGridView.isInTouchMode()) {
					flipGridView.performItemClick(view, position, getItemId(position));
				}
			}
		});

		return v;
	}

	/**
	 * 在item选中时,管理子控件状态
	 *
	 * @param itemView
	 * @param hasFocus
	 */
	public void manageStateOnItemSelected(View itemView, boolean hasFocus) {
		// The tag must be a ChildDetailItemHolder, so the view has to be a cell produced by
		// getView; any other view fails this cast.
		ChildDetailItemHolder holder = (ChildDetailItemHolder) itemView
				.getTag();
		mItemManager.updateFocusState(holder, hasFocus);
	}

	/**
	 * 在header选中时，管理子控件状态
	 * @param headerView
	 * @param hasFocus
	 */
	public void manageHeaderStateOnItemSelected(View headerView, boolean hasFocus) {
		manageHeaderMarquee(headerView, hasFocus);
	}


	/**
	 * 跑马灯
	 * @param headerView
	 * @param hasFocus
	 */
	private void manageHeaderMarquee(View headerView, boolean hasFocus) {
		View v = headerView.findViewById(R.id.video_title_playing);
		// instanceof also rejects a null lookup result, so headers without this title view are
		// left unchanged.
		if(v instanceof MarqueeTextView) {
			MarqueeTextView mMarqueeTextView = (MarqueeTextView) v;
			if(hasFocus) {
				mMarqueeTextView.startMarquee();
			} else {
				mMarqueeTextView.stopMarquee();
			}
		}
	}


	/**
	 * Swaps two backgrounds as a pair. On focus the bottom gradient mask turns transparent and the
	 * text background takes the selected rounded style; on blur they reverse. Either view may be
	 * absent and is then skipped.
	 */
	private void manageMask(View itemView, boolean hasFocus) {
		View v = null;
		v = itemView.findViewById(R.id.bottom_gradient_mask);
		if (v != null) {
			if (hasFocus) {
				v.setBackgroundDrawable(ResourceUtils
						.getDrawable(R.drawable.transparent));
			} else {
				v.setBackgroundDrawable(ResourceUtils
						.getDrawable(R.drawable.round_bottom_corner_background));
			}
		}

		v = itemView.findViewById(R.id.text_bg);
		if (v != null) {
			if (hasFocus) {
				v.setBackgroundDrawable(ResourceUtils
						.getDrawable(R.drawable.round_bottom_corner_background_selected));
			} else {
				v.setBackgroundDrawable(ResourceUtils
						.getDrawable(R.drawable.transparent));
			}
		}
	}


}
