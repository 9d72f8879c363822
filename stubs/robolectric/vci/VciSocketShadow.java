package vci;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the VCI stand-in (see Vci): an RFCOMM socket. It connects only to the VCI while that is
 * bonded and switched on (the ACL link's coming up and going down are broadcast); what is written
 * goes to the VCI, and the VCI's answers wait in the input stream.
 */
@Implements(BluetoothSocket.class)
public class VciSocketShadow extends ShadowBluetoothSocket {

    private BluetoothDevice device;
    private boolean connected;
    private boolean closed;
    /** The VCI's answers not read yet. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    static BluetoothSocket create(BluetoothDevice device) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ((VciSocketShadow) Shadow.extract(socket)).device = device;
        return socket;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        synchronized (this) {
            if (closed) {
                throw new IOException("socket closed");
            }
            if (device.getBondState() != BluetoothDevice.BOND_BONDED || !Vci.accept(this, device.getAddress())) {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            connected = true;
        }
        Vci.broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Implementation
    @Override
    protected synchronized boolean isConnected() {
        return connected;
    }

    @Implementation
    @Override
    protected void close() {
        synchronized (this) {
            closed = true;
        }
        drop();
    }

    /** The link ends (closed here, or the VCI went away): reads end, writes fail. */
    void drop() {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            notifyAll();
        }
        Vci.release(this);
        Vci.broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return input;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return output;
    }

    private final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            synchronized (VciSocketShadow.this) {
                while (pending.size() == 0 && connected) {
                    try {
                        VciSocketShadow.this.wait();
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    }
                }
                if (pending.size() == 0) {
                    throw new IOException("bt socket closed, read return: -1");
                }
                byte[] all = pending.toByteArray();
                int n = Math.min(length, all.length);
                System.arraycopy(all, 0, buffer, offset, n);
                pending.reset();
                pending.write(all, n, all.length - n);
                return n;
            }
        }

        @Override
        public int available() {
            synchronized (VciSocketShadow.this) {
                return pending.size();
            }
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            synchronized (VciSocketShadow.this) {
                if (!connected) {
                    throw new IOException("Broken pipe");
                }
                if (length == 0) {
                    return;
                }
                byte[] frame = new byte[length];
                System.arraycopy(buffer, offset, frame, 0, length);
                byte[] answer = Vci.answer(frame);
                pending.write(answer, 0, answer.length);
                VciSocketShadow.this.notifyAll();
            }
        }
    };
}
