/*
 * Runs the app's one-time startup through initApplication, which calls the private steps in a
 * fixed order: device utilities, configuration, the temp directory, presenter binding and error
 * messages, a startup task, data managers, the database flag check and the optional resident
 * memory service. The steps share state only through the static classes they initialise, so later
 * steps depend on earlier ones. For example, the resident service check reads AppConfig only after
 * initConfig has initialised and loaded it. The last step sets FileUtils.apiVersion from the
 * platform SDK level.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseFlags;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.memoryresident.ReaderResidentMemoryService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.DataInitializer;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;

import java.io.File;

public class AppStartup {

    private void ensureTempDir() {

        File tempDir = new File("/data/data/com.obletec.bplusc/temp");
        // mkdir creates only the last directory level and its boolean result is ignored, so if the
        // parent is missing the directory stays absent and no error is raised.
        if (!tempDir.exists())
            tempDir.mkdir();
    }

    private void initConfig(Context context) {
        AppConfig.init(context);
        // The process id is stored in AppConfig before load runs, so it is set by the time any
        // later step reads the configuration.
        AppConfig.setProcessId(android.os.Process.myPid());
        AppConfig.load();
    }

    private void initPresenters(Context context) {
        AbsPresenter.bindNativeService(context.getApplicationContext());
        ErrorMessages.init(context.getApplicationContext());

    }

    private void initDataManagers(Context context) {
        DataInitializer.init();
        OfflineBookManager.getInstance(context).initialize();
    }

    private void runStartupTask(Context context) {
        new StartupTask(context).execute();
    }


    private void startResidentService(Context context) {
        // Checked after initConfig has run, so the flag comes from the loaded configuration; when
        // it is false no service is started.
        if(AppConfig.isResidentServiceEnabled()) {

            Intent readerMemServiceIntent = new Intent(context, ReaderResidentMemoryService.class);
            context.startService(readerMemServiceIntent);
        }
    }

    private void checkDatabaseFlag(Context context) {
        if (DatabaseFlags.dirty) {
        }
    }

    private void initServices(Context context) {
        DeviceUtil.init(context.getApplicationContext());
    }

    public void initApplication(Context context) {
        initServices(context);
        initConfig(context);
        ensureTempDir();
        initPresenters(context);


        runStartupTask(context);

        initDataManagers(context);
        checkDatabaseFlag(context);
        startResidentService(context);

        // API levels below 9 get "2.0" and all others get "3.0"; for example SDK_INT 8 gives "2.0"
        // and SDK_INT 21 gives "3.0".
        if(Build.VERSION.SDK_INT < 9)
            FileUtils.apiVersion="2.0";
        else
            FileUtils.apiVersion = "3.0";
    }
}
