/*
 * Robolectric tests of the printer screen, which is the app's launcher activity. They cover
 * choosing a paired or discovered printer, connecting, disconnecting and the connected list. They
 * also cover replies shown as toasts, reconnecting to a saved printer at start and opening the web
 * app. Static helpers start the screen from the manifest and drive it to a connected state, and
 * WebAppScreenTest reuses connected(). Every test talks to the single fake socket in PrinterSide.
 */
package com.printer.example.activity;

import static com.printer.example.PrinterSide.ADDRESS;
import static com.printer.example.PrinterSide.printer;
import static com.printer.example.PrinterSide.reply;
import static com.printer.example.PrinterSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.f.listener.ListenerRegistry;
import com.printer.example.PrinterSide;
import com.printer.example.app.BaseApplication;
import com.sparkitcs.pease.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrinterScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetScreens() {
        // Screens register themselves in the listener registry for the whole process; clearing it
        // keeps a screen from an earlier test from receiving later events.
        ListenerRegistry.getInstance().listeners.clear();
    }

    /** Starts the launcher activity of the manifest, as a device would. */
    static Activity start() throws Exception {
        // The activity class is taken from the manifest's launch intent rather than named here, so
        // the tests follow whatever the manifest declares as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create through resume and makes the screen visible, so start-up work such
        // as the permission request has already happened.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Starts the printer screen, picks the paired printer and connects it. */
    public static Activity connected() throws Exception {
        // Bluetooth on and one bonded printer, so tapping the device line opens the picker
        // straight away with a single paired entry.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer()));
        Activity activity = start();
        click(activity, R.id.tv_device_selected);
        // Item 0 is the only paired device, the fake printer.
        shadowOf(list(R.id.lv_dialog_choose_bluetooth_device_paired_devices)).performItemClick(0);
        click(activity, R.id.btn_connect);
        // The connect finishes on another thread; the disconnect button turning enabled marks the
        // connection as up.
        waitFor(() -> button(activity, R.id.btn_disConnect).isEnabled());
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(int id) {
        // The lists belong to the newest dialog, which is the device picker after the device line
        // was tapped.
        return (ListView) ShadowAlertDialog.getLatestDialog().findViewById(id);
    }

    static Button button(Activity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    static String line(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_device_selected)).getText().toString();
    }

    /**
     * Connect is enabled only when not connected, and disconnect and template print are enabled
     * only when connected.
     */
    static void assertButtons(Activity activity, boolean connected) {
        assertEquals(!connected, button(activity, R.id.btn_connect).isEnabled());
        assertEquals(connected, button(activity, R.id.btn_disConnect).isEnabled());
        assertEquals(connected, button(activity, R.id.btn_template_print).isEnabled());
    }

    @Test
    public void startsFromLauncher() throws Exception {
        Activity activity = start();

        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof BaseApplication);
        // With no printer chosen, the device line shows the please_connect prompt.
        assertEquals(app.getString(R.string.please_connect), line(activity));
        assertEquals(View.VISIBLE, button(activity, R.id.btn_connect).getVisibility());
        // No permission was granted in this test, so the screen asks for coarse location at start.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A second screen is built directly and recreated, as a rotation would do.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rotated = screen.get();
        screen.recreate();
        // The destroyed instance must be gone from the registry and the new one present, or
        // replies would reach a dead screen.
        assertFalse(ListenerRegistry.getInstance().listeners.contains(rotated));
        assertTrue(ListenerRegistry.getInstance().listeners.contains(screen.get()));
    }

    @Test
    public void choosingAPrinterTurnsBluetoothOnAndSavesTheAddress() throws Exception {
        // Bluetooth is off, so tapping the device line must first ask for Bluetooth to be turned
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer()));
        Activity activity = start();

        click(activity, R.id.tv_device_selected);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Accepting the request lets the picker open after the main looper idles.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list(R.id.lv_dialog_choose_bluetooth_device_paired_devices)).performItemClick(0);

        // After picking, the line reads name [address]; after connecting it reads name|address.
        assertEquals("Printer [" + ADDRESS + "]", line(activity));
        // The address is saved under "mac" in the default preferences, the key that
        // savedPrinterIsConnectedAgainAtStart also uses.
        assertEquals(ADDRESS, PreferenceManager.getDefaultSharedPreferences(app).getString("mac", ""));
        // Picking a printer alone does not connect it.
        assertButtons(activity, false);
    }

    @Test
    public void searchListsImagingDevicesOnceAndHideTogglesThePairedList() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = start();
        click(activity, R.id.tv_device_selected);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // No bonded devices were set, so the paired list's empty view is visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_paired_devices_empty).getVisibility());
        View search = dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_search_device);
        View progress = dialog.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar);
        View foundEmpty = dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_found_devices_empty);

        search.performClick();
        // Search shows the progress bar until discovery finishes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.GONE, progress.getVisibility());
        // A discovery that found nothing shows the empty view of the found list.
        assertEquals(View.VISIBLE, foundEmpty.getVisibility());

        search.performClick();
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // The other device gets class 0x200 and the printer 0x600; only the printer is expected in
        // the found list.
        shadowOf(phone).setBluetoothClass(bluetoothClass(0x200));
        shadowOf(printer()).setBluetoothClass(bluetoothClass(0x600));
        // The printer is reported twice and must still be listed only once.
        for (BluetoothDevice device : new BluetoothDevice[]{printer(), phone, printer()}) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView found = list(R.id.lv_dialog_choose_bluetooth_device_found_devices);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(printer(), found.getAdapter().getItem(0));
        assertEquals(View.GONE, foundEmpty.getVisibility());
        // Search can be used again once discovery has finished.
        assertTrue(search.isEnabled());

        Button hide = (Button) dialog.findViewById(R.id.btn_hide);
        hide.performClick();
        assertEquals(View.GONE, list(R.id.lv_dialog_choose_bluetooth_device_paired_devices).getVisibility());
        // While the paired list is hidden the button offers to show it; a second click shows the
        // list again.
        assertEquals("Show_↓↓↓", hide.getText().toString());
        hide.performClick();
        assertEquals(View.VISIBLE, list(R.id.lv_dialog_choose_bluetooth_device_paired_devices).getVisibility());
    }

    private void broadcast(Intent intent) {
        // Sent through the application so the screen's registered receivers get it; idling
        // delivers it before the next check.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BluetoothClass bluetoothClass(int value) {
        // BluetoothClass is built by reflection because its int constructor is not public API.
        return ReflectionHelpers.callConstructor(BluetoothClass.class, ReflectionHelpers.ClassParameter.from(int.class, value));
    }

    @Test
    public void connectOpensTheConnectionAndEnablesTheButtons() throws Exception {
        Activity activity = connected();

        // The shared fake socket is connected, so the app did open it.
        assertTrue(PrinterSide.socket().isConnected());
        // The toast is name|address followed by the connected string.
        assertEquals("Printer|" + ADDRESS + app.getString(R.string._main_connected), ShadowToast.getTextOfLatestToast());
        assertEquals("Printer|" + ADDRESS, line(activity));
        assertButtons(activity, true);
    }

    @Test
    public void connectWithNoDeviceGivesTheTip() throws Exception {
        Activity activity = start();
        // With no printer chosen, connect shows a tip dialog instead of connecting.
        click(activity, R.id.btn_connect);

        assertEquals(app.getString(R.string.main_pls_choose_device),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void printerRepliesBecomeToasts() throws Exception {
        Activity activity = connected();

        reply(1, 0);
        // A print result with status 0 gives the short toast "print ok".
        waitFor(() -> "print ok".equals(ShadowToast.getTextOfLatestToast()));
        reply(1, 1);
        // A failed print result shows the formatted reply: the type name and the status in hex.
        waitFor(() -> "print result: fault 0x01".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.btn_print_status);
        // The print-status button sends the single request byte 2.
        assertArrayEquals(new byte[]{2}, PrinterSide.read(1));
        reply(2, 0);
        // A status reply with OK status is shown as the formatted reply after the "print status："
        // prefix.
        waitFor(() -> "print status：status: ok".equals(ShadowToast.getTextOfLatestToast()));
        reply(3, 2);
        // A status report with bit 0x02 is shown by its fault name.
        waitFor(() -> "print status：cover open".equals(ShadowToast.getTextOfLatestToast()));
        // Of the next two replies only the print result adds a toast. An OK status report gives no
        // toast at all, and the count shows it.
        int shown = ShadowToast.shownToastCount();
        reply(3, 0);
        reply(1, 0);
        waitFor(() -> "print ok".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void connectedListMakesThePickedConnectionCurrent() throws Exception {
        Activity activity = connected();
        click(activity, R.id.btn_connected_list);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each connected printer is listed as name|address.
        assertEquals("Printer|" + ADDRESS, shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);

        // Picking the entry makes that connection current, so the device line and the buttons
        // follow it.
        assertEquals("Printer|" + ADDRESS, line(activity));
        assertButtons(activity, true);
    }

    @Test
    public void connectedListWithNoConnectionSaysToConnectFirst() throws Exception {
        Activity activity = start();
        // With no connection yet, the list shows a tip dialog instead.
        click(activity, R.id.btn_connected_list);

        assertEquals(app.getString(R.string.pls_connect_printer_first),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void disconnectClosesTheConnection() throws Exception {
        Activity activity = connected();
        click(activity, R.id.btn_disConnect);

        // The disconnect finishes on another thread, and its toast marks the end.
        waitFor(() -> ("Printer|" + ADDRESS + app.getString(R.string._main_disconnect)).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrinterSide.socket().isConnected());
        // The line goes back to the prompt and the buttons go back to the unconnected state.
        assertEquals(app.getString(R.string.please_connect), line(activity));
        assertButtons(activity, false);
    }

    @Test
    public void savedPrinterIsConnectedAgainAtStart() throws Exception {
        // The permission is granted first, so the screen has no need to ask; the assertNull below
        // checks that.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Called only to give the device its name before the screen starts.
        printer();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mac", ADDRESS).commit();
        // The connect is held back, so the state before it completes (name [address]) can be
        // checked.
        shadowOf(PrinterSide.socket()).blockConnect();
        Activity activity = start();

        assertEquals("Printer [" + ADDRESS + "]", line(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Releasing the block lets the automatic reconnect finish.
        shadowOf(PrinterSide.socket()).unblockConnect();
        waitFor(() -> button(activity, R.id.btn_disConnect).isEnabled());
        assertEquals("Printer|" + ADDRESS, line(activity));
    }

    @Test
    public void templatePrintOpensTheWebAppInANewTask() throws Exception {
        Activity activity = start();
        click(activity, R.id.btn_template_print);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.printer.example.pwawrapper.MainActivity.class.getName(), intent.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts the web app in a new task, replacing whatever
        // that task held before.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
