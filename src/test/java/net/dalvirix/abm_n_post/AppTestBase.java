package net.dalvirix.abm_n_post;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.telephony.ISms;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.AcademyServer;

// Plays the phone's part: a granted phone permission, a line-1 number, an SMS service, the server stand-in on a free local port
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String CODE = "HK0001";
    static final AtomicInteger inFlight = new AtomicInteger();
    static final ExecutorService network = Executors.newSingleThreadExecutor();
    static long delay; // ms before each server call, as on a phone's network
    AcademyServer server;
    Application app;

    @Before
    public void phoneAndServer() throws Exception {
        MainActivity.hk_code = null;
        MainActivity.hk_name = null;
        MainActivity.hk_won_name = null;
        MainActivity.app_use = false;
        MainActivity.pro_exit = false;
        MainActivity.seqS = "";
        SMS_Service.count = 0;
        delay = 0;
        app = RuntimeEnvironment.getApplication();
        // the screens' AsyncTasks run one at a time, as on the phone, and the tests can tell when none is left
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            inFlight.incrementAndGet();
            network.execute(() -> {
                try {
                    Thread.sleep(delay);
                    task.run();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        // SmsManager.divideMessage asks the phone's SMS service for its subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
        server = new AcademyServer(Path.of("stubs/server/seed.tsv"));
        MainActivity.net_string = "127.0.0.1:" + server.start(0);
    }

    @After
    public void stopServer() {
        pause(); // what the screen still has to do, it does against this server
        server.stop();
    }

    // Starts the app as its launcher does and answers the permission request it makes
    MainActivity startMain() {
        return answer(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    // Answers the main screen's permission request with what the phone has granted now
    MainActivity answer(MainActivity main) {
        var request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = main.checkSelfPermission(request.requestedPermissions[i]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return main;
    }

    void storeCode(String code, String name, Integer b_i) {
        SQLiteDatabase db = app.openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS CODE_HAN(reg_id text,hk_code text,hk_name text,b1 text,b2 text,b_i INTEGER,b2_i INTEGER)");
        db.execSQL("INSERT INTO CODE_HAN(hk_code,hk_name,b_i) VALUES (?,?,?)", new Object[]{code, name, b_i});
        db.close();
    }

    // The activity that the last started intent names, built and shown
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T openFromMenu(int button, Class<T> type) {
        storeCode(CODE, "한빛학원", null);
        MainActivity main = startMain();
        waitFor(() -> "한빛학원".equals(MainActivity.hk_won_name));
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(button).performClick();
        T screen = next(type);
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Runs the main thread until the condition holds, while the app's network and timer threads work
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    // Clicks, then answers the alert with the server's message
    static void clickAndAnswer(Activity screen, int id, String message) {
        click(screen, id);
        waitFor(() -> message.equals(alert()));
        positive();
    }

    // Runs the main thread until no call to the server is left in flight
    static void settle() {
        do waitFor(() -> inFlight.get() == 0); while (inFlight.get() > 0);
    }

    // Picks the item once the spinner lists it, as a user does
    static void select(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        waitFor(() -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        settle();
    }

    static int position(Spinner spinner, String item) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        return -1;
    }

    // Ticks the row's check box in a list of listview_chul rows
    static void tick(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(true);
    }

    // Answers the alert as a user does, after the screen's own reload (started on a timer) is done
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pause();
    }

    static void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        settle();
    }

    // A course with a class and its students (name, parent's phone) on the server
    void seedClass(String course, String ban, String... students) {
        call("hk_code", CODE, "fun_name", "grade_save", "grade_name_save", course);
        call("hk_code", CODE, "fun_name", "ban_save", "grade_name", course, "ban_name", ban);
        for (int i = 0; i < students.length; i += 2)
            call("hk_code", CODE, "fun_name", "won_new_save1", "grade_name", course, "ban_name", ban, "card_num", "", "name", students[i],
                    "hphone", students[i + 1], "tel", "", "bigo", "", "hp1", "", "sms_chk", "1", "wonbi_day", "0");
    }

    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    List<String[]> rows(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = app.openOrCreateDatabase("care_DB", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }

    String call(String... keyValues) {
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) q.put(keyValues[i], keyValues[i + 1]);
        return server.answer(q);
    }
}
