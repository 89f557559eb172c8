/*
 * Robolectric tests of the printer library below the UI. They cover reply parsing and formatting,
 * hex conversion, and a Bluetooth channel run against the fake printer socket in PrinterSide. The
 * channel test registers two registry listeners and connects. It then checks that writes arrive
 * whole and in order, feeds one reply, disconnects during a write and finally reconnects the same
 * channel.
 */
package com.a.a;

import static com.printer.example.PrinterSide.printer;
import static com.printer.example.PrinterSide.reply;
import static com.printer.example.PrinterSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.a.a.a.device.BluetoothEdrConfigBean;
import com.a.a.a.device.PacketData;
import com.a.a.b.connection.Connection;
import com.a.a.e.channelfactory.DefaultChannelFactory;
import com.a.a.e.connectionfactory.BluetoothConnectionFactory;
import com.a.a.f.listener.ListenerRegistry;
import com.a.a.f.listener.PrinterListener;
import com.a.a.g.channel.Channel;
import com.a.a.h.codec.HexUtil;
import com.a.a.h.codec.PacketParser;
import com.a.a.h.codec.StatusCode;
import com.printer.example.PrinterSide;
import com.printer.example.util.PrintStatusParser;
import com.printer.library.state.ConnectionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterLibraryTest {

    /**
     * Listeners live in one registry for the whole process, so clearing it after each test keeps
     * one test's listeners from hearing the next test's events.
     */
    @After
    public void forgetListeners() {
        ListenerRegistry.getInstance().listeners.clear();
    }

    @Test
    public void repliesParseAndFormat() {
        // Type 1 with status 0: a successful print result, and getStatusText gives an empty
        // string.
        PacketData printed = PacketParser.parse(new byte[]{1, 0});
        assertEquals(StatusCode.PRINT_RESULT, printed.type);
        assertTrue(printed.success);
        assertEquals("print result: ok", PacketParser.format(printed));
        assertEquals("", PrintStatusParser.getStatusText(printed));

        // 0x85 has bits 0x80, 0x04 and 0x01 set. format shows the whole byte, while getStatusText
        // names only the two known bits.
        PacketData faults = PacketParser.parse(new byte[]{3, (byte) 0x85});
        assertEquals(StatusCode.STATUS_REPORT, faults.type);
        assertFalse(faults.success);
        assertEquals("status report: fault 0x85", PacketParser.format(faults));
        assertEquals("paper out, overheated", PrintStatusParser.getStatusText(faults));
        // Status 8 matches no named bit and is not OK, so the raw value is shown.
        assertEquals("fault 0x08", PrintStatusParser.getStatusText(PacketParser.parse(new byte[]{2, 8})));
        // The third byte, 9, is ignored and only status 2 is shown.
        assertEquals("status: fault 0x02", PacketParser.format(PacketParser.parse(new byte[]{2, 2, 9})));

        // Empty input: type and status both stay 0, so it reads as an OK reply of unnamed type 0.
        assertEquals("type 0: ok", PacketParser.format(PacketParser.parse(new byte[0])));
        // A lone type byte leaves the status at 0, so it reads as ok.
        assertEquals("print result: ok", PacketParser.format(PacketParser.parse(new byte[]{1})));
        // 200 stays unsigned after masking and has no name, so the number itself is shown.
        assertEquals("type 200: ok", PacketParser.format(PacketParser.parse(new byte[]{(byte) 200, 0})));
    }

    @Test
    public void hexTextAndBytes() {
        // With odd-length text the leading digit stands alone, so "ABC" gives 0x0A and then 0xBC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, HexUtil.fromHexString("ABC"));
        assertArrayEquals(new byte[0], HexUtil.fromHexString(""));
        // Only the first 2 of the 3 bytes are converted, in uppercase, so -1 and -128 become FF
        // and 80.
        assertEquals("FF80", HexUtil.toHexString(new byte[]{-1, -128, 5}, 2));
    }

    @Test
    public void channelConnectsWritesInOrderAndEveryListenerHears() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        List<byte[]> data = new ArrayList<>();
        List<Connection> connections = new ArrayList<>();
        // Two listeners are added to the same lists, so every status and every reply is expected
        // twice.
        for (int i = 0; i < 2; i++) {
            ListenerRegistry.getInstance().listeners.add(new PrinterListener() {
                @Override
                public void onStatusChanged(Connection conn, int status) {
                    connections.add(conn);
                    statuses.add(status);
                }

                @Override
                public void onDataReceived(byte[] bytes) {
                    data.add(bytes);
                }
            });
        }
        // The channel is built empty and given a Bluetooth connection; send with the printer's
        // config then starts connecting, which finishes on another thread.
        Channel channel = new DefaultChannelFactory().createChannel();
        channel.connection = new BluetoothConnectionFactory().createConnection();
        channel.send(new BluetoothEdrConfigBean(printer()));
        // Each of the two listeners reports status 1, CONNECTED, once.
        waitFor(() -> statuses.size() == 2);
        assertEquals(ConnectionState.CONNECTED, channel.connection.getState());
        assertEquals(List.of(1, 1), statuses);
        // The listener gets the same connection object the channel holds.
        assertSame(channel.connection, connections.get(0));

        // 600 bytes whose values wrap every 256, so a lost or reordered byte shows up in the
        // comparison.
        byte[] ticket = new byte[600];
        for (int i = 0; i < ticket.length; i++) {
            ticket[i] = (byte) i;
        }
        List<PacketData> results = new ArrayList<>();
        // This per-connection callback gets parsed PacketData, while the registry listeners get
        // raw bytes.
        channel.connection.setListener(results::add);
        channel.write(ticket);
        // Four one-byte writes are queued straight after the large one; they must arrive after it,
        // in order, as -1 to -4.
        for (int i = 1; i <= 4; i++) {
            channel.write(new byte[]{(byte) -i});
        }
        byte[] sent = PrinterSide.read(604);
        assertArrayEquals(ticket, Arrays.copyOf(sent, 600));
        assertArrayEquals(new byte[]{-1, -2, -3, -4}, Arrays.copyOfRange(sent, 600, 604));

        // One reply, type 1 with status 2, must give exactly one parsed result and also reach both
        // registry listeners.
        reply(1, 2);
        waitFor(() -> results.size() == 1);
        assertEquals(2, results.get(0).status);
        // Two entries, one per listener. The second entry is the second listener's copy of the
        // same two bytes.
        assertEquals(2, data.size());
        assertArrayEquals(new byte[]{1, 2}, data.get(1));

        // A disconnect during a write lets the write end first.
        channel.write(ticket);
        // Waits up to 5 s until the write has started putting bytes on the socket, so that the
        // disconnect below falls in the middle of the write.
        InputStream sink = shadowOf(PrinterSide.socket()).getOutputStreamSink();
        for (long end = System.currentTimeMillis() + 5000; sink.available() == 0 && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        channel.disconnect();
        // All 600 bytes still arrive, which shows the disconnect waited for the write to end.
        assertArrayEquals(ticket, PrinterSide.read(600));
        assertEquals(ConnectionState.DISCONNECTED, channel.connection.getState());
        // After the two connected reports, each listener reports 0, DISCONNECTED.
        assertEquals(List.of(1, 1, 0, 0), statuses.subList(0, 4));

        // Resets Robolectric's Bluetooth device shadows, so that a second connect to the same
        // printer starts fresh.
        ShadowBluetoothDevice.reset();
        channel.send(new BluetoothEdrConfigBean(printer()));
        // The same channel and connection must be able to connect again after a disconnect.
        waitFor(() -> channel.connection.getState() == ConnectionState.CONNECTED);
    }
}
