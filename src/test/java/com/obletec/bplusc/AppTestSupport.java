package com.obletec.bplusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.norsavio.client.R;
import com.norsavio.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.book.BookReader;

import stub.StoreServer;

/** The setup, waits and view look-ups the app's tests share. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The app's settings point at the store server replacement. */
    public static void useServer(Application app, StoreServer server) {
        AppConfig.init(app);
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.save();
    }

    /** The host's part: MainService's own binder is what a bind to the native service gets. */
    public static void bindNativeService(Application app) {
        Intent bind = new Intent("com.norsavio.client.httpservice.aidl.NativeService")
                .setPackage(app.getPackageName());
        MainService service = Robolectric.buildService(MainService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), service.onBind(bind));
    }

    /**
     * The host's part: a SIM and its network (with the line-1 number given, or none if null), and
     * SMS allowed.
     */
    public static void sim(Application app, String line1Number) {
        ShadowTelephonyManager sim =
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimOperator("46000");
        sim.setNetworkOperator("46000");
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSubscriberId("460001234567890");
        if (line1Number != null) {
            sim.setLine1Number(line1Number);
        }
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
    }

    /** What the user's tap on the app's icon starts with. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the app from its launcher and lets the splash pass. */
    public static ActivityController<LocalMainActivity> launcher() {
        ActivityController<LocalMainActivity> controller =
                Robolectric.buildActivity(LocalMainActivity.class, launcherIntent()).setup();
        idle(3000);
        return controller;
    }

    /** Starts the app from its launcher and lets the splash pass. */
    public static LocalMainActivity launch() {
        return launcher().get();
    }

    /** Taps the book of that name on the shelf's grid. */
    public static void tapShelfBook(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.book_title)).getText().toString())) {
                int position = grid.getPositionForView(cell);
                grid.performItemClick(cell, position, position);
                idle(100);
                return;
            }
        }
        throw new AssertionError(name + " not on the shelf");
    }

    /** Taps the book on the launcher's shelf and starts the text reader it asks for. */
    public static ActivityController<BookReader> openBookFromShelf(LocalMainActivity launcher, String name) {
        tapShelfBook((GridView) launcher.findViewById(R.id.local_gridview), name);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BookReader.class, started).setup();
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the store server's replies come in until done, for 10 s at most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** As waitUntil, and then done must hold. */
    public static void waitUntilTrue(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /** The first text view (depth first) showing exactly the text. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first button (depth first) with the text. */
    public static View findButton(View v, String text) {
        if (v instanceof Button && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findButton(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view (depth first) of the type. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * What the end of the app's process does between two runs: its process-wide state goes (the
     * network watch, the bound native service, the login and the phone state), so that the next
     * test's app starts afresh.
     */
    public static void endAppProcess() throws Exception {
        NetStateManager.release();
        for (Class<?> owner : new Class<?>[] {AbsPresenter.class, LoginModel.class, PhoneStateManager.class}) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == owner
                        || field.getType() == NativeService.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Each test is a new app process: the next one reads its SIM and network anew, as the phone
     * and network state singletons do once per process.
     */
    public static void resetPhoneAndNetwork() throws Exception {
        Field initialized = NetStateManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field phone = PhoneStateManager.class.getDeclaredField("instance");
        phone.setAccessible(true);
        phone.set(null, null);
    }
}
