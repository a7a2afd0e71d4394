/*
 * Shows a bottom-anchored, full-width menu dialog with five rows: close, share, refresh, copy link
 * and search. The layout is inflated and every row is wired in the constructor, so initItems and
 * the styling setters may run before show(). onCreate then sets that view as the content.
 * initItems makes optional rows visible from a JSON array of booleans and counts them. Each click
 * is routed by view id to the one ListenerItem, if one is set.
 */
package com.jalnovia.skymarketing.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import com.jalnovia.skymarketing.R;

public class MoreDialog extends AlertDialog implements View.OnClickListener {

	private View mainView;

	private View closeView;

	private View shareView;

	private View refreshView;

	private View copyLinkView;

	private View searchView;

	private TextView tvClose;

	private TextView tvShare;

	private TextView tvRefresh;

	private TextView tvCopylink;

	private TextView tvSearch;

	private ListenerItem listener;
	
	/**
	 * Rows made visible by initItems; it grows on every call and is never reset, so calling
	 * initItems twice counts the same rows again.
	 */
	private int visableItemCount;

	public MoreDialog(Context context) {
		super(context);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_anim);
		// Zero decor padding plus a MATCH_PARENT width lets the dialog span the full screen width
		// instead of keeping the default inset.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		mainView = LayoutInflater.from(context).inflate(R.layout.more_dialog, null);
		closeView = mainView.findViewById(R.id.close_popup);
		shareView = mainView.findViewById(R.id.share_popup);
		refreshView = mainView.findViewById(R.id.refresh_popup);
		copyLinkView = mainView.findViewById(R.id.copylink_popup);
		searchView = mainView.findViewById(R.id.search_popup);
		tvClose = (TextView) mainView.findViewById(R.id.close_popup_tv);
		tvShare = (TextView) mainView.findViewById(R.id.share_popup_tv);
		tvRefresh = (TextView) mainView.findViewById(R.id.refresh_popup_tv);
		tvCopylink = (TextView) mainView.findViewById(R.id.copylink_popup_tv);
		tvSearch = (TextView) mainView.findViewById(R.id.search_popup_tv);
		closeView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		copyLinkView.setOnClickListener(this);
		searchView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is attached after AlertDialog's own setup, so it becomes the dialog's
		// whole content.
		setContentView(mainView);
	}

	public void setListener(ListenerItem listener) {
		this.listener = listener;
	}
	
	/**
	 * Array index i controls availableViews[i]: 0 share, 1 search, 2 copy link, 3 refresh; the
	 * close row is not in the list. Missing or non-boolean entries count as false, and null is
	 * treated as "[]". Example: "[true,false,true]" shows share and copy link and adds 2 to the
	 * count. This only makes rows visible and never hides one. Text that is not valid JSON throws
	 * before the loop, so nothing changes.
	 */
	public void initItems(String jsonArray){
		try {
			String jsonText = jsonArray == null ? "[]" : jsonArray;
			JSONArray params = new JSONArray(jsonText);
			View[] availableViews = {shareView, searchView, copyLinkView, refreshView};
			for (int i = 0; i < availableViews.length; i++) {
				boolean visable = params.optBoolean(i, false);
				if (visable) {
					availableViews[i].setVisibility(View.VISIBLE);
					visableItemCount++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getVisableItemCount() {
		return visableItemCount;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps do nothing, and the dialog never dismisses itself on a tap.
		if (listener != null) {
			if (v.getId() == R.id.close_popup) {
				listener.close();
			} else if (v.getId() == R.id.share_popup) {
				listener.share();
			} else if (v.getId() == R.id.refresh_popup) {
				listener.refresh();
			} else if (v.getId() == R.id.copylink_popup) {
				listener.copyLink();
			} else if (v.getId() == R.id.search_popup) {
				listener.search();
			}
		}
	}

	/**
	 * Applies one color to all five row labels, whether they are visible or not.
	 */
	public void setTextColor(int color) {
		tvClose.setTextColor(color);
		tvShare.setTextColor(color);
		tvRefresh.setTextColor(color);
		tvCopylink.setTextColor(color);
		tvSearch.setTextColor(color);
	}

	/**
	 * Both background setters act on the inflated root view, not on the dialog window.
	 */
	public void setBackGround(int resid) {
		mainView.setBackgroundResource(resid);
	}

	public void setBackGroundColor(int color) {
		mainView.setBackgroundColor(color);
	}

	public interface ListenerItem {
		void close();

		void share();

		void refresh();

		void copyLink();

		void search();
	}
}
