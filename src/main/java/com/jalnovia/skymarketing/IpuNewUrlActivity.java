/*
 * Opens a URL from the launching Intent in a NetWebView under a top bar whose title, colours and
 * menu buttons also come from extras. onCreate reads the extras before super.onCreate, then wires
 * listeners and applies styling after it. createContentView has initView inflate the layout, wrap
 * the web view in a FlipperLayout and build the more-menu dialog. When the top bar is hidden, a
 * floating back button is overlaid instead. Back navigation walks the web history first and
 * finishes with a result only when no history is left.
 */
package com.jalnovia.skymarketing;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.jalnovia.skymarketing.ui.MoreDialog;

public class IpuNewUrlActivity extends NetMobileActivity implements View.OnClickListener {

    private static final String COLOR = "color";

    private static final String DRAWABLE = "drawable";
    private static final String STRING = "string";
    protected TextView tvTitle;
    protected ImageView btnClose;
    protected ImageView btnMore, btnBack;
    protected View moreAndClose;
    protected MoreDialog moreDialog;
    protected ProgressBar loadingBar;
    /**
     * Top bar background and title colour strings; initParam defaults them to white and black when
     * the extras are missing.
     */
    private String topbarbg;
    private String textColor;
    protected View topbar;
    /**
     * Title from the extras, or empty; when empty, the page's own title is shown once the web view
     * reports it.
     */
    private String title;
    private String url;

    public static final String KEY_RESULT = "result";
    public static final String KEY_DATA = "data";
    public static final int ERROR_CODE = -1;
    public static final int SUCCESS_CODE = 1;
    private Intent intent;
    /**
     * Defaults to true; when false the top bar is removed and a floating back button is overlaid.
     */
    private boolean isShowTopBar;
    private String moreButtons;
    private FlipperLayout flipperLayout;
    private FloatButton floatButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so url, title and colours are already filled in during the
        // base setup.
        initParam();
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        // Both steps use views assigned in initView, so they must come after the content view
        // exists.
        initListner();
        setParam();

        if (!isShowTopBar) {
            // Posted to the web view so the overlay is added on the UI thread after onCreate has
            // finished.
            netWebView.post(new Runnable() {
                @Override
                public void run() {
                    addContentView(createFloatButton(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
    }

    @Override
    protected ViewGroup createContentView() {
        // initView assigns mainLayout, so the returned layout is the one just inflated.
        initView();
        return mainLayout;
    }

    @Override
    protected void loadHomePage() {
        getCurrentWebView().loadRemoteUrl(url);
    }

    protected void initParam() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        isShowTopBar = intent.getBooleanExtra("isShowTopBar", true);
        // isNull also treats the text "null" as missing, so a title extra of "NULL" gives an empty
        // title.
        title = isNull(intent.getStringExtra("title")) ? "" : intent.getStringExtra("title");
        topbarbg = intent.getStringExtra("topbarbg");
        textColor = intent.getStringExtra("textcolor");
        if (isNull(topbarbg)) topbarbg = "#FFFFFF";
        if (isNull(textColor)) textColor = "#000000";
        moreButtons = intent.getStringExtra("moreButtons");
    }

    @SuppressLint("ResourceAsColor")
    private void setParam() {

        if (!isShowTopBar) topbar.setVisibility(View.GONE);

        if (!isNull(textColor)) {
            int color = parseColor(textColor);
            tvTitle.setTextColor(color);
        }
        tvTitle.setText(title);

        if (!isNull(topbarbg)) {
            int color = parseColor(topbarbg);
            topbar.setBackgroundColor(color);
        }

        // With no visible items the menu button is hidden and its shared container becomes
        // transparent.
        moreDialog.initItems(moreButtons);
        if (moreDialog.getVisableItemCount() == 0) {
            btnMore.setVisibility(View.GONE);
            moreAndClose.setBackgroundColor(Color.TRANSPARENT);
        }

        // Hidden at start; loadingFinished in initView shows it again once the web view has
        // history to go back to.
        btnBack.setVisibility(View.GONE);

    }

    // Accepts "#RRGGBB" style values or the name of a color resource
    private int parseColor(String colorStr) {

        int color;
        // Color.parseColor throws IllegalArgumentException for anything that is not a colour
        // string, e.g. "primary_text"; that name is then looked up as a color resource, and if
        // none matches, getIdentifier yields 0 and getColor throws Resources.NotFoundException to
        // the caller.
        try {
            color = Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            color = getResources().getColor(getR(colorStr, COLOR));
        }
        return color;
    }


    protected void initView() {

        mainLayout = (ViewGroup) View.inflate(this, R.layout.activity_ipuurl_new, null);
        moreAndClose = mainLayout.findViewById(R.id.more_and_close);
        btnBack = (ImageView) mainLayout.findViewById(R.id.btn_url_back);
        btnMore = (ImageView) mainLayout.findViewById(R.id.btn_url_more);
        btnClose = (ImageView) mainLayout.findViewById(R.id.btn_close);
        tvTitle = (TextView) mainLayout.findViewById(R.id.tv_url_title);
        topbar = mainLayout.findViewById(R.id.topbar_url);
        loadingBar = (ProgressBar) mainLayout.findViewById(R.id.url_webload_bar);

        flipperLayout = new FlipperLayout(this);
        flipperLayout.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class, true));
        mainLayout.addView(flipperLayout);

        // The anonymous NetWebView installs its own client in initialize so every finished load
        // can update the back button from the web history.
        netWebView = new NetWebView(this) {
            @Override
            protected void initialize() {
                IpuWebViewClient webViewClient = new IpuWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile) {
                    @Override
                    public void loadingFinished(WebView webView, String url) {
                        super.loadingFinished(webView, url);
                        if (webView.canGoBack()) {
                            btnBack.setVisibility(View.VISIBLE);
                        } else {
                            btnBack.setVisibility(View.GONE);
                        }
                    }
                });
                setWebViewClient(webViewClient);
            }
        };

        netWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        flipperLayout.addView(netWebView);
        initMoreDialog();
    }


    private View createFloatButton() {

        floatButton = new FloatButton(getWindow(), this, R.drawable.button_back);
        floatButton.setOnClickListener(onFloatClickListener);
        return floatButton;
    }

    /**
     * Only the OK choice of the confirmation finishes the activity.
     */
    private View.OnClickListener onFloatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), "返回主应用", null) {
                @Override
                protected void okEvent() {
                    IpuNewUrlActivity.this.finish();
                }
            };
            dialog.show();
        }
    };

    /**
     * Installs a chrome client that drives the loading bar and the title; it is called from the
     * WebviewSetting built in initialize.
     */
    protected void setWebViewClient() {
        netWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress, e.g. 40
                // leaves it visible at 40.
                if (newProgress == 100) {
                    loadingBar.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles only replace the top bar text when no title extra was given.
                if (isNull(IpuNewUrlActivity.this.title) && title != null)
                    tvTitle.setText(title);
            }
        });

    }

    @Override
    public FlipperLayout getFlipperLayout() {
        return flipperLayout;
    }


    protected void initListner() {

        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Back steps through web history first; at the first page it finishes without setting a
        // result.
        if (v.getId() == R.id.btn_url_back) {
            if (netWebView.canGoBack()) {
                netWebView.goBack();
            } else {
                finish();
            }

        } else if (v.getId() == R.id.btn_url_more) {
            showMoreDialog();

        } else if (v.getId() == R.id.btn_close) {
            finish();
        }

    }

    protected void initMoreDialog() {

        // Created once and reused; showMoreDialog calls this again so a missing dialog is built
        // before show.
        if (moreDialog == null) {
            moreDialog = new MoreDialog(this);
            moreDialog.setListener(new MoreDialog.ListenerItem() {
                @Override
                public void share() {
                    // Shares the current page URL as plain text through the system chooser.
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("text/plain");
                    it.putExtra(Intent.EXTRA_TEXT, netWebView.getUrl());
                    startActivity(Intent.createChooser(it, "分享到："));
                    moreDialog.dismiss();
                }

                @Override
                public void refresh() {
                    netWebView.reload();
                    moreDialog.dismiss();
                }

                @Override
                public void copyLink() {
                    // Puts the current URL on the clipboard under the label url and confirms with
                    // a centred toast.
                    ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("url", netWebView.getUrl());
                    clipManager.setPrimaryClip(data);
                    toastCenter("已复制网址");
                    moreDialog.dismiss();
                }

                @Override
                public void close() {
                    // finish only schedules the close, so dismissing afterwards still runs on the
                    // live dialog.
                    finish();
                    moreDialog.dismiss();
                }

                @Override
                public void search() {
                    toastCenter("暂未实现");
                    moreDialog.dismiss();
                }
            });
        }

    }

    protected void showMoreDialog() {
        initMoreDialog();
        moreDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up a resource id by name and type in this package; returns 0 when no such resource
     * exists.
     */
    private int getR(String name, String restype) {
        Resources res = this.getResources();
        return res.getIdentifier(name, restype, getPackageName());
    }

    private boolean isNull(String text) {
        // True for null, "" and "null" in any letter case, e.g. "Null".
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    @Override
    public void onBackPressed() {

        // Unlike the top bar back button, hardware back ends with closeUrl(null), so the caller
        // gets SUCCESS_CODE with no data Intent.
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
        } else {
            onResultCallback();
            closeUrl(null);
        }
    }

    private void onResultCallback() {

    }


    @Override
    protected void initialize() {
        // The replacement setting is assigned after super.initialize, so it overrides whatever
        // that call stored in the field.
        super.initialize();

        webviewSetting = new WebviewSetting(this) {
            @Override
            public void setWebViewStyle(WebView webView) {
                super.setWebViewStyle(webView);
                // Each styled web view accepts third-party cookies; the common settings also turn
                // on DOM storage.
                setAcceptThirdPartCookies(webView);
            }

            @Override
            protected void setWebViewCommon(WebSettings setting) {
                super.setWebViewCommon(setting);
                setting.setDomStorageEnabled(true);
            }

            @Override
            protected void setWebViewClient(WebView webView) {
                super.setWebViewClient(webView);
                // After the framework's client is set, the chrome client for progress and title is
                // added on top.
                IpuNewUrlActivity.this.setWebViewClient();
            }
        };
    }

    private void setAcceptThirdPartCookies(WebView webView) {
        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep their default
        // cookie policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    private void toastCenter(CharSequence text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void closeUrl(String resultData) {
        closeUrl(resultData, SUCCESS_CODE);
    }

    public void closeUrl(String resultData, int state) {
        Intent intent = null;
        // A null resultData sends no data Intent; otherwise the text travels under KEY_RESULT,
        // e.g. closeUrl("ok", ERROR_CODE) returns code -1 with result "ok".
        if (resultData != null) {
            intent = new Intent();
            intent.putExtra(KEY_RESULT, resultData);
        }
        setResult(state, intent);
        finish();
    }


}
