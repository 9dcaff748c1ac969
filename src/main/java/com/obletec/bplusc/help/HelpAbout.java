/*
 * Runs the about screen: it shows version and website text, opens the tag number dialog after
 * three quick taps on the version, and runs an update check. The listener and handler classes in
 * this package read and write its package-private fields directly, so clickCount, handler,
 * updatePresenter, updateUrl and savePath are state shared among them. A check runs from
 * CheckUpdateClickListener into an UpdatePresenter given updateHandler, then CheckUpdateHandler
 * calls parseUpdateResponse and startUpgradeDialog.
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.UpdatePresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.presenter.model.UpdateInfo;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

import java.util.ArrayList;

public class HelpAbout extends CMActivity {
    private TextView titleView;
    private Button backButton;

    private TextView versionDescriptionView;
    private TextView versionView;
    private TextView websiteView;

    Handler handler;
    Runnable resetClickCountTask;

    /**
     * Taps counted since the last reset; AboutClickListener schedules the reset on the first tap
     * and acts when the count reaches 3.
     */
    int clickCount = 0;

    /**
     * Field initializers run at construction, so this listener and the ones below already hold
     * this activity before onCreate.
     */
    private View.OnClickListener versionClickListener = new AboutClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_page_view);

        // Handlers first, so the tap counter's handler and reset task exist before the version
        // listener can fire.
        initHandlers();
        initViews();
    }

    private void initHandlers() {
        handler = new Handler();
        resetClickCountTask = new ResetClickCountTask(this);
    }

    private void initViews() {
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        titleView = (TextView) findViewById(R.id.secondary_title_text);
        titleView.setText(getResources().getString(R.string.menu_about));
        
        versionDescriptionView = (TextView) findViewById(R.id.version_description_body);
        versionView = (TextView) findViewById(R.id.version_txt);

        websiteView = (TextView) findViewById(R.id.official_website_body);
        checkUpdateButton = (Button) findViewById(R.id.check_update);
        // Width in pixels, half the display width: a 1080-pixel-wide screen gives a 540-pixel
        // button.
        checkUpdateButton.setWidth(getScreenWidth() / 2);
        
        backButton.setOnClickListener(createBackListener());
        checkUpdateButton.setOnClickListener(checkUpdateListener);

        StringBuilder builder = new StringBuilder(500);
        builder.append(getString(R.string.helppage_text_74)).append("\n");
        builder.append(getString(R.string.helppage_text_70));
        versionDescriptionView.setText(builder);

        builder.delete(0, builder.length());
        builder.append(ErrorMessages.getVersionName()).append("\n");
        builder.append(getString(R.string.helppage_text_75)).append("2013.10.10 10:00");
        versionView.setText(builder);
        versionView.setOnClickListener(versionClickListener);

        builder.delete(0, builder.length());
        builder.append(getString(R.string.helppage_text_119)).append("\n");
        builder.append(getString(R.string.helppage_text_120));
        websiteView.setText(builder);
    }

    private View.OnClickListener createBackListener() {
        return new AboutFinishListener(this);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }
    
    /**
     * style goes out as UpgradeDialog.EXTRA_DIALOG_TYPE. CheckUpdateHandler passes 1 for a mandatory
     * update and 3 otherwise. updateUrl must be set before this call, since it is put in the
     * intent here.
     */
    void startUpgradeDialog(int style) {
        Intent upgradeDialogIntent = new Intent(HelpAbout.this, UpgradeDialog.class);
        upgradeDialogIntent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, style);
        upgradeDialogIntent.putExtra("update_url", updateUrl);
        startActivity(upgradeDialogIntent);
    }

    String updateUrl;
    String savePath;
    private LoadingDialog loadingDialog;
    private Button checkUpdateButton;
    UpdatePresenter updatePresenter;
    String logTag = "jdoe";
    View.OnClickListener checkUpdateListener = new CheckUpdateClickListener(this); 
    
    final void showLoading() {
        // A new non-cancelable dialog each call, so the user can't dismiss it while a check runs;
        // hideLoading only reaches the latest one.
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    final void hideLoading() {
        // Does nothing when no dialog was made or it is already gone, so each handler branch may
        // call it without checking.
        if (loadingDialog != null && loadingDialog.isShowing()) { loadingDialog.dismiss(); }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so its
     * messages are handled on that thread.
     */
    Handler updateHandler = new CheckUpdateHandler(this);

    /**
     * Reads the first ClientInfo element and the first child value of each named field into a new
     * UpdateInfo. Any exception, such as an empty element list, is printed and the fields set so
     * far are kept, so the result is never null but may be partly filled.
     */
    UpdateInfo parseUpdateResponse(ResponseData data) {
        UpdateInfo updateInfo = new UpdateInfo();

        try {
            ArrayList<ResponseElement> clientInfoElems = data
                    .getElements("Response.CheckUpdateRsp.ClientInfo");

            ResponseElement clientInfoElem = clientInfoElems.get(0);

            ArrayList<ResponseElement> tempElements = clientInfoElem
                    .getChildren("updateVersion");
            updateInfo.setVersion(tempElements.get(0).getValue());

            tempElements = clientInfoElem.getChildren("updateURL");
            updateInfo.setUpdateUrl(tempElements.get(0).getValue());

            tempElements = clientInfoElem.getChildren("mustUpdate");

            // Boolean.valueOf is true only for "true" in any letter case; null or any other value
            // means the update is optional.
            updateInfo.setMustUpdate(Boolean.valueOf(tempElements.get(0)
                    .getValue()));

            tempElements = clientInfoElem.getChildren("updateMessage");

            updateInfo.setUpdateMessage(tempElements.get(0).getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void resetClickCount() {
        clickCount = 0;
        // Also drops a pending reset, so one scheduled by an earlier tap can't fire later.
        handler.removeCallbacks(resetClickCountTask);
    }
}
