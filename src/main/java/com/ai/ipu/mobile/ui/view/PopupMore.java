/*
 * A popup with five clickable items (close, share, refresh, copy link, search), each click sent to
 * a matching ListenerItem method by view id. initItems reads a JSON array of booleans to show the
 * optional items and counts them. When exactly one is shown, its icon string and view are kept, so
 * a caller can show that icon and fire the item through performClickOnlyItem.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.ipu.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopupMore extends PopupWindow implements android.view.View.OnClickListener {
	private View closeView;
	private View shareView;
    private View refreshView;
    private View copyLinkView;
    private View searchView;
    private View mainView;
    private TextView tvClose;
    private TextView tvShare;
    private TextView tvRefresh;
    private TextView tvCopylink;
    private TextView tvSearch;
    private ListenerItem listener;
    private int visableItemCount;
    private String textIcon;
    private View onlyVisibleView;

    /**
     * 上侧拓展项菜单的构造参数
     * 
     * */
    public PopupMore(Context context, int h, int w) {
        super(context);
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.screen_background_light_transparent));

        mainView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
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
        this.setContentView(mainView);

        // 设置动画显示效果
        this.setAnimationStyle(R.style.Popup_more);
        // 设置弹出框的高度和宽度
        this.setHeight(h);
        this.setWidth(w);

        // Listeners sit on the item containers, not their text views, so onClick matches container
        // ids; close is wired here too, but initItems never changes its visibility.
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called with no null check, so setListener must run before any item can
        // be clicked.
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

    /**
     * 事件接口方法
     * */
    public interface ListenerItem {
        public void close();

        public void share();

        public void refresh();

        public void copyLink();

        public void search();

    }

    /**
     * 事件接口设置
     * */
    public void setListener(ListenerItem listener) {
        this.listener = listener;
    }

    /**
     * 初始化
     *
     * @param jsonArray true表示显示，其他表示不显示
     */
    public void initItems(String jsonArray) {
        try {
            //默认为没有参数
            if(jsonArray==null){
                // A null argument becomes an empty array, which leaves every optional item
                // untouched.
                jsonArray="[]";
            }
            JSONArray params = new JSONArray(jsonArray);
            // Array index maps to item in this order: share, search, copy link, refresh; the icon
            // strings at the same positions belong to those items.
            View[] availableViews = { shareView,searchView,copyLinkView, refreshView};
            String[] availableViewIcons = { "\uf045","\uf002", "\uf0c1", "\uf021" };
            //true表示显示，其他表示不显示
            for (int i = 0; i < availableViews.length; i++) {
                // Indexes past the array's end, or values not readable as a boolean, give false,
                // so a short array such as [true] shows only share.
                boolean visable = params.optBoolean(i, false);
                if (visable) {
                    availableViews[i].setVisibility(View.VISIBLE);
                    visableItemCount++;
                    textIcon = availableViewIcons[i];
                    onlyVisibleView = availableViews[i];
                }
            }
            // Example: [false,true] leaves the count at 1 with search's icon and view kept;
            // [true,true] gives 2 and clears both, since no single icon applies.
            if (visableItemCount > 1) {// more view on not need fb icon.
                onlyVisibleView = null;
                textIcon = null;
            }
        } catch (JSONException e) {
            // Malformed JSON fails in the JSONArray constructor, before the loop, so no visibility
            // or count changes.
            e.printStackTrace();
        }
    }

    /**
     * 取得显示项的数量
     * */
    public int getVisableItemCount() {
        return visableItemCount;
    }

    /**
     * 取得唯一显示项的图标
     * */
    public String getOnlyIcon() {
        // Non-null only when exactly one item was made visible.
        if(visableItemCount==1){
            return textIcon;
        }else{
            return null;
        }
        
    }
    public void performClickOnlyItem(){
        // Replays a click on the single visible item, which sends the matching listener call; it
        // does nothing when zero or several items are shown.
        if(onlyVisibleView!=null){
            this.onClick(onlyVisibleView);
        }
    }
    public void setTextColor(int color){
        // Colours all five labels, the close label included.
        tvClose.setTextColor(color);
        tvShare.setTextColor(color);
        tvRefresh.setTextColor(color);
        tvCopylink.setTextColor(color);
        tvSearch.setTextColor(color);
    }

    public void setBackGround(int resid) {
        mainView.setBackgroundResource(resid);
    }

    public void setBackGroundColor(int color) {
        mainView.setBackgroundColor(color);
    }
}
