/*
 * Runs a Bluetooth printer screen where the user picks a device, connects, queries status,
 * disconnects or opens the template print screen. onCreate creates one Channel, stores it on the
 * application object and registers the activity in ListenerRegistry as a PrinterListener; the
 * channel's connection field is then repointed at whichever Connection is current. Status and data
 * callbacks move their work onto the UI thread, where they update the device label, the list of
 * connections and the button states. The label's tag holds 1 when a device is selected and -1 when
 * none is, and onClick reads it before connecting or disconnecting. The address of the last picked
 * device is saved in preferences and reconnected on the next launch.
 */
package com.printer.example.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.device.BluetoothEdrConfigBean;
import com.a.a.a.device.PacketData;
import com.a.a.b.connection.Connection;
import com.printer.library.state.ConnectionState;
import com.a.a.e.channelfactory.ChannelFactory;
import com.a.a.e.channelfactory.DefaultChannelFactory;
import com.a.a.e.connectionfactory.BluetoothConnectionFactory;
import com.a.a.f.listener.ListenerRegistry;
import com.a.a.f.listener.PrinterListener;
import com.a.a.g.channel.Channel;
import com.a.a.h.codec.PacketParser;
import com.a.a.h.codec.StatusCode;
import com.printer.example.app.BaseActivity;
import com.printer.example.app.BaseApplication;
import com.printer.example.app.TipDialogRunnable;
import com.printer.example.bluetooth.BluetoothDeviceDialog;
import com.printer.example.util.LogUtil;
import com.printer.example.util.PrintStatusParser;
import com.printer.example.util.ToastUtil;
import com.sparkitcs.pease.mobile.R;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, PrinterListener {

    /**
     * Ties the enable-Bluetooth intent to its result in onActivityResult.
     */
    private final int enableBluetoothRequestCode = 101;
    SharedPreferences preferences;
    private Button templatePrintButton;
    /**
     * Copied onto the application object as mode in onCreate.
     */
    private int printMode = 1;
    /**
     * Single channel shared with the application object; its connection field is swapped when the
     * user picks or connects a device.
     */
    private Channel channel = null;
    private ProgressBar progressBar;
    private ChannelFactory factory;
    /**
     * Connections that reported CONNECTED, in the order they arrived. Disconnect events remove
     * them, and the connected-list dialog shows them by config label.
     */
    private ArrayList<Connection> connections = new ArrayList<>();
    private Button connectButton;
    private Button connectedListButton;
    private Button disconnectButton;
    /**
     * Connection last reported as connected or last picked from the list; a disconnect event
     * clears it.
     */
    private Connection currentConnection = null;
    private TextView selectedDeviceText;
    /**
     * Config bean for the picked device. It is cast to BluetoothEdrConfigBean for connect and
     * compared by toString in isConnected.
     */
    private Object selectedDevice;
    private int status = 0;
    private String tag = "MainActivity";
    private Button printStatusButton;
    private Button printStatusButton2;
    /**
     * Request code sent with the location permission request.
     */
    int requestCode = 1;
    /**
     * Permissions that onCreate checks and, if any is missing, requests.
     */
    String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Returns false at the first permission that is not granted. A null array or an empty argument
     * list yields true, so nothing is requested.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lists connected devices by config label. Picking one points the shared channel and
     * currentConnection at it and sets the buttons from its live state. An empty list shows a
     * prompt instead of items.
     */
    private void showConnectedList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_connected_devlist);
        String[] list = new String[this.connections.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = this.connections.get(i).config.toString();
        }
        if (list.length > 0) {
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // which is the item index, and it matches the connections order used to build
                    // the labels.
                    Connection connection = MainActivity.this.connections.get(which);
                    MainActivity.this.selectedDeviceText.setText(connection.config.toString());
                    MainActivity.this.channel.connection = connection;
                    // Tag 1 lets the connect and disconnect buttons treat a device as selected.
                    MainActivity.this.selectedDeviceText.setTag(1);
                    MainActivity.this.currentConnection = connection;
                    if (connection.getState() == ConnectionState.CONNECTED) {
                        MainActivity.this.setButtonsEnabled(true);
                    } else {
                        MainActivity.this.setButtonsEnabled(false);
                    }
                }
            });
        } else {
            builder.setMessage(R.string.pls_connect_printer_first);
        }
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    /**
     * Builds a fresh connection for the config, makes it the channel's target and opens it through
     * send, which DefaultChannel turns into connection.connect. The connection is not added to
     * connections here; that happens only when a CONNECTED status arrives.
     */
    private void connect(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        Connection connection = new BluetoothConnectionFactory().createConnection();
        connection.config = bluetoothEdrConfigBean;
        // The channel must point at the new connection before send, because send skips a null
        // connection.
        this.channel.connection = connection;
        try {
            this.channel.send(bluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
            // Shown as a connect that fails on the socket: no progress bar, "disconnected" toast.
            onStatusChanged(connection, ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Enables the action buttons only when obj matches a connected entry, for example a freshly
     * picked device that is already connected.
     */
    private void updateButtons(Object obj) {
        setButtonsEnabled(isConnected(obj));
    }

    /**
     * Connect is enabled exactly when the other action buttons are disabled. The connected-list
     * button is never touched here, so it stays usable in both states.
     */
    private void setButtonsEnabled(boolean enabled) {
        this.templatePrintButton.setEnabled(enabled);
        this.connectButton.setEnabled(!enabled);
        this.disconnectButton.setEnabled(enabled);
        this.printStatusButton.setEnabled(enabled);
        this.printStatusButton2.setEnabled(enabled);
    }

    /**
     * Opens the device picker. A choice updates the label, keeps a config bean for connect and
     * saves the address under "mac" for the reconnect in onCreate.
     */
    private void showDeviceDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.listener = new BluetoothDeviceDialog.DeviceSelectListener() {
            @Override
            public final void onDeviceSelected(BluetoothDevice bluetoothDevice) {
                if (TextUtils.isEmpty(bluetoothDevice.getName())) {
                    MainActivity.this.selectedDeviceText.setText(bluetoothDevice.getAddress());
                } else {
                    MainActivity.this.selectedDeviceText.setText(bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]");
                }
                MainActivity.this.selectedDevice = new BluetoothEdrConfigBean(bluetoothDevice);
                SharedPreferences.Editor editor = MainActivity.this.preferences.edit();
                editor.putString("mac", bluetoothDevice.getAddress());
                // commit writes synchronously, so the address is stored before the picker callback
                // returns.
                editor.commit();
                MainActivity.this.selectedDeviceText.setTag(1);
                // Picking a device that is already connected enables the action buttons; otherwise
                // only connect is enabled.
                MainActivity.this.updateButtons(MainActivity.this.selectedDevice);
            }
        };
        bluetoothDeviceDialog.show(getFragmentManager(), null);
    }

    /**
     * Matches obj.toString against each connection's config label, so two separate beans count as
     * the same device when their strings agree. The entry must also be CONNECTED, and obj must not
     * be null.
     */
    private boolean isConnected(Object obj) {
        for (int i = 0; i < this.connections.size(); i++) {
            Connection connection = this.connections.get(i);
            if (obj.toString().equals(connection.config.toString()) && connection.getState() == ConnectionState.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onStatusChanged(final Connection connection, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The progress bar is hidden for every status.
                MainActivity.this.progressBar.setVisibility(View.GONE);
                switch (status) {
                    case ConnectionState.DISCONNECTED:
                        // The label prefix needs a config; without a connection or config, the
                        // toast shows only the disconnected text.
                        if (connection == null || connection.config == null) {
                            MainActivity.this.showToast(MainActivity.this.getString(R.string._main_disconnect));
                        } else {
                            MainActivity.this.showToast(connection.config.toString() + MainActivity.this.getString(R.string._main_disconnect));
                        }
                        LogUtil.log("RT连接断开：", System.currentTimeMillis());
                        MainActivity.this.selectedDeviceText.setText(R.string.please_connect);
                        MainActivity.this.selectedDeviceText.setTag(-1);
                        MainActivity.this.currentConnection = null;
                        // Removing a connection that was never added, such as one that failed
                        // inside connect, leaves the list unchanged.
                        MainActivity.this.connections.remove(connection);
                        MainActivity.this.setButtonsEnabled(false);
                        MainActivity.this.templatePrintButton.setEnabled(false);
                        return;
                    case ConnectionState.CONNECTED:
                        LogUtil.log("RT连接end：", System.currentTimeMillis());
                        // Unlike the disconnect branch, this branch needs a non-null connection
                        // with a non-null config.
                        MainActivity.this.showToast(connection.config.toString() + MainActivity.this.getString(R.string._main_connected));
                        MainActivity.this.selectedDeviceText.setText(connection.config.toString());
                        MainActivity.this.selectedDeviceText.setTag(1);
                        MainActivity.this.currentConnection = connection;
                        // Each CONNECTED report appends, so connecting the same device twice gives
                        // two entries with the same label.
                        MainActivity.this.connections.add(connection);
                        // Repoints the shared channel so that status queries and disconnects go to
                        // this connection.
                        MainActivity.this.channel.connection = connection;
                        MainActivity.this.setButtonsEnabled(true);
                        MainActivity.this.templatePrintButton.setEnabled(true);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public final void onDataReceived(final byte[] bytes) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                PacketData packetData = PacketParser.parse(bytes);
                if (packetData.type == StatusCode.PRINT_RESULT) {
                    if (packetData.success) {
                        ToastUtil.showToast(MainActivity.this, "print ok");
                    } else {
                        ToastUtil.showToast(MainActivity.this, PacketParser.format(packetData));
                    }
                } else if (packetData.type == StatusCode.STATUS) {
                    ToastUtil.showToast(MainActivity.this, "print status：" + PacketParser.format(packetData));
                } else if (packetData.type == StatusCode.STATUS_REPORT) {
                    String statusText = PrintStatusParser.getStatusText(packetData);
                    if (!statusText.isEmpty()) {
                        ToastUtil.showToast(MainActivity.this, "print status：" + statusText);
                    }
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker opens only after Bluetooth has been enabled.
        if (requestCode == enableBluetoothRequestCode && resultCode == RESULT_OK) {
            showDeviceDialog();
        }
    }

    /**
     * After the default back handling, System.exit ends the whole process instead of only closing
     * the screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    /**
     * Dispatches on the clicked view id. Template print opens the wrapper screen, the device label
     * opens the picker or asks to turn Bluetooth on first, and the remaining ids go through the
     * switch.
     */
    public void onClick(View view) {
        int selection;
        int id = view.getId();
        if (id != R.id.btn_template_print) {
            if (id != R.id.tv_device_selected) {
                switch (id) {
                    case R.id.btn_connect:
                        // The tag is parsed as an int. -1 means no device is picked, so a tip
                        // dialog appears instead of a connect attempt.
                        selection = Integer.parseInt(this.selectedDeviceText.getTag().toString());
                        if (selection == -1) {
                            runOnUiThread(new TipDialogRunnable(this, getString(R.string.main_pls_choose_device)));
                            return;
                        }
                        // The progress bar stays visible until onStatusChanged hides it.
                        this.progressBar.setVisibility(View.VISIBLE);
                        LogUtil.log("RT连接start：", System.currentTimeMillis());
                        this.status = 0;
                        connect((BluetoothEdrConfigBean) this.selectedDevice);
                        return;
                    case R.id.btn_print_status:
                        // A status query is the STATUS type byte alone.
                        this.channel.write(new byte[]{(byte) StatusCode.STATUS});
                        return;
                    case R.id.btn_connected_list:
                        showConnectedList();
                        return;
                    case R.id.btn_disConnect:
                        // Disconnect runs only when a device is picked. The label and buttons
                        // reset at once, without waiting for a DISCONNECTED report.
                        selection = Integer.parseInt(this.selectedDeviceText.getTag().toString());
                        if (selection != -1) {
                            // disconnect dereferences the connection, so it is called only when
                            // one is attached.
                            if (this.channel != null && this.channel.connection != null) {
                                this.channel.disconnect();
                            }
                            this.selectedDeviceText.setText(getString(R.string.please_connect));
                            this.selectedDeviceText.setTag(-1);
                            setButtonsEnabled(false);
                            // break reaches the end of the method, which here is the same as
                            // return.
                            break;
                        }
                        return;
                    default:
                        return;
                }
            } else if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                showDeviceDialog();
                return;
            } else {
                // Asks the system to turn Bluetooth on; the answer comes back tagged with
                // enableBluetoothRequestCode.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableBluetoothRequestCode);
            }
        } else {
            // CLEAR_TASK together with NEW_TASK clears the current task, so this screen is
            // finished and the wrapper becomes the task's root.
            Intent intent = new Intent(this, com.printer.example.pwawrapper.MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected void onDestroy() {
        // A recreated screen registers itself again in onCreate.
        ListenerRegistry.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Sets up in order: preferences, the permission request, views and click listeners, the shared
     * channel and listener registration, then the restored device and its reconnect. The channel
     * must exist before that reconnect, because connect assigns its connection and calls send.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Installs a VM policy with nothing enabled, replacing any earlier one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Asks for coarse location only when it is missing. The request is asynchronous, so
        // startup continues without waiting for the answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }

        setContentView(R.layout.activity_main);
        this.connectButton = (Button) findViewById(R.id.btn_connect);
        this.disconnectButton = (Button) findViewById(R.id.btn_disConnect);
        this.selectedDeviceText = (TextView) findViewById(R.id.tv_device_selected);
        this.templatePrintButton = (Button) findViewById(R.id.btn_template_print);
        this.connectedListButton = (Button) findViewById(R.id.btn_connected_list);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_connect);
        this.printStatusButton = (Button) findViewById(R.id.btn_print_status);
        this.printStatusButton2 = (Button) findViewById(R.id.btn_print_status2);
        // The hidden button still receives a click listener.
        this.printStatusButton2.setVisibility(View.GONE);
        // Stores these values on the shared application object.
        BaseApplication.instance.commandType = 1;
        this.factory = new DefaultChannelFactory();
        // The channel starts with currentConnection, which is still null here, so send does
        // nothing until a device is attached.
        this.channel = this.factory.createChannel();
        this.channel.connection = this.currentConnection;
        // The application holds this same channel object, so connection swaps made here are
        // visible through it too.
        BaseApplication.getInstance().channel = this.channel;
        BaseApplication.getInstance().mode = this.printMode;
        ListenerRegistry.getInstance().listeners.add(this);
        this.connectButton.setOnClickListener(this);
        this.disconnectButton.setOnClickListener(this);
        this.templatePrintButton.setOnClickListener(this);
        this.selectedDeviceText.setOnClickListener(this);
        this.connectedListButton.setOnClickListener(this);
        this.printStatusButton.setOnClickListener(this);
        // The hidden button's id has no case in onClick, so its clicks fall to the default branch
        // and do nothing.
        this.printStatusButton2.setOnClickListener(this);

        // Restore the last selected printer and reconnect to it
        String mac = preferences.getString("mac", "");
        // The reconnect runs only when an address was saved earlier.
        if (!mac.equalsIgnoreCase("")) {
            BluetoothDevice device;
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice builds a device object from the saved address without contacting it.
            // The name may be empty, so the label falls back to the address.
            device = mBluetoothAdapter.getRemoteDevice(mac);

            if (TextUtils.isEmpty(device.getName())) {
                this.selectedDeviceText.setText(device.getAddress());
            } else {
                this.selectedDeviceText.setText(device.getName() + " [" + device.getAddress() + "]");
            }
            this.selectedDevice = new BluetoothEdrConfigBean(device);
            this.selectedDeviceText.setTag(1);
            // On a fresh launch connections is still empty, so isConnected finds no match and only
            // connect is enabled.
            updateButtons(this.selectedDevice);
            // Reconnects at once, without showing the progress bar that the connect button shows.
            connect((BluetoothEdrConfigBean) this.selectedDevice);
        }
    }
}
