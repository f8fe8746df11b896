/*
 * Checks the Binder plumbing of the activation interface within one process. An anonymous stub
 * plays the remote service, answering each method with its own number from 1 to 7 and recording
 * its arguments. A proxy built over that stub sends every call through parcels, so return values
 * and arguments can be compared end to end.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IYActivateConnTest {
    private final List<String> calls = new ArrayList<>();

    /** The market's side of the connection, answering each call with a number of its own. */
    private final IYActivateConn$Stub service = new IYActivateConn$Stub() {
        public int activateAbort() {
            calls.add("abort");
            return 7;
        }

        public int activateCancelled(int reason) {
            calls.add("cancelled " + reason);
            return 5;
        }

        public int activateError(int error) {
            calls.add("error " + error);
            return 6;
        }

        public int checkClientSession() {
            calls.add("session");
            return 1;
        }

        public int isSecretSaved() {
            calls.add("saved");
            return 2;
        }

        public int prepareLibrary(boolean flag, byte[] buffer) {
            calls.add("prepare " + flag + " " + buffer.length);
            buffer[0] = 42;
            return 3;
        }

        public int saveSecret(int type, byte[] secret, int mode) {
            calls.add("secret " + type + " " + secret.length + " " + mode);
            return 4;
        }
    };

    @Test
    public void eachCallIsMarshalledByTheProxyAndAnsweredByTheStub() throws Exception {
        // asInterface finds the local stub and returns it unwrapped, so only the explicit proxy
        // exercises the parcels.
        assertSame(service, IYActivateConn$Stub.asInterface(service));
        IYActivateConn proxy = new IYActivateConn$Stub$Proxy(service);
        byte[] buffer = new byte[4];
        assertEquals(1, proxy.checkClientSession());
        assertEquals(2, proxy.isSecretSaved());
        assertEquals(3, proxy.prepareLibrary(true, buffer));
        assertEquals(4, proxy.saveSecret(9, new byte[] {1, 2}, 8));
        assertEquals(5, proxy.activateCancelled(11));
        assertEquals(6, proxy.activateError(12));
        assertEquals(7, proxy.activateAbort());
        // The 42 the service wrote into its copy of the buffer reached the caller's array, so the
        // proxy copies the array back from the reply.
        assertArrayEquals(new byte[] {42, 0, 0, 0}, buffer);
        assertEquals(List.of("session", "saved", "prepare true 4", "secret 9 2 8", "cancelled 11", "error 12",
                "abort"), calls);
    }

    @Test
    public void descriptorQueryIsAnsweredWithTheInterfaceName() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, to which a stub replies with its descriptor
        // string; the request parcel stays empty.
        service.transact(1598968902, data, reply, 0);
        assertEquals("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn", reply.readString());
        // A null binder gives a null interface.
        assertEquals(null, IYActivateConn$Stub.asInterface(null));
    }
}
