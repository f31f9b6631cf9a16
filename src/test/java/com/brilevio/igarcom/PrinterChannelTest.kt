/*
 * Exercises the irest/bluetooth_printer channel: the permission request
 * solicitarPermissaoBluetooth, and imprimirBytesFallback, which must answer false on any missing
 * permission, input or enabled adapter. Printed bytes are checked both as the socket chunks in
 * PrinterSocket.writes and as the one transcript line a socket gives when it closes. Two nested
 * shadows, enabled per test with @Config, make the service-record socket fail or make cancelling
 * discovery need the scan permission.
 */
package com.brilevio.igarcom

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class PrinterChannelTest {
    private val dart by lazy { DartSide(false) }
    private val channel = "irest/bluetooth_printer"
    private val connect = "android.permission.BLUETOOTH_CONNECT"

    private fun print(arguments: String) = dart.run("call $channel imprimirBytesFallback $arguments")

    @Test
    fun grantedPermissionThenPrintsInPacedChunks() {
        dart.run("grant $connect")
        dart.run("call $channel solicitarPermissaoBluetooth")
        dart.run("bluetooth on")
        // Sends 300 bytes of 65, the letter A.
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": ${(1..300).map { 65 }}}""")
        dart.finish()
        // 300 bytes are expected as chunks of 128, 128 and 44, each a separate socket write.
        assertEquals(listOf(128, 128, 44), PrinterSocket.writes.map { it.size })
        assertEquals(
            listOf(
                "reply $channel solicitarPermissaoBluetooth: success true",
                "printer <- 300 bytes: ${"A".repeat(300)}",
                "reply $channel imprimirBytesFallback: success true",
            ),
            dart.out,
        )
    }

    @Test
    fun permissionDialogAnswersOnce() {
        dart.run("call $channel solicitarPermissaoBluetooth")
        // The permission dialog is expected under request code 4101.
        assertEquals(4101, shadowOf(dart.activity).lastRequestedPermission.requestCode)
        dart.run("answer denied")
        dart.run("call $channel solicitarPermissaoBluetooth")
        dart.run("answer granted")
        shadowOf(dart.activity.application).denyPermissions(connect)
        dart.run("call $channel solicitarPermissaoBluetooth")
        // An empty result array answers the pending call false. The call at 491 opened a new
        // dialog, since the permission had been denied again.
        dart.activity.onRequestPermissionsResult(4101, arrayOf(connect), IntArray(0))
        // A second result for the same request gets no reply, so only three replies appear in all.
        dart.activity.onRequestPermissionsResult(4101, arrayOf(connect), intArrayOf(0))
        assertEquals(listOf(false, true, false).map { "reply $channel solicitarPermissaoBluetooth: success $it" }, dart.out)
    }

    @Test
    fun printingAnswersFalseWithoutPermissionInputOrAdapter() {
        // Discovery is started first, so the test can show that a refused print leaves it running.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        adapter.enable()
        adapter.startDiscovery()
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": [1]}""")
        dart.finish()
        assertTrue("the adapter is left alone", adapter.isDiscovering)
        dart.run("grant $connect")
        // An empty address, a missing address and an empty byte list each answer false without
        // touching the adapter.
        print("""{"enderecoBT": "", "bytes": [1]}""")
        print("""{"bytes": [1]}""")
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": []}""")
        dart.finish()
        assertTrue(adapter.isDiscovering)
        dart.run("bluetooth off")
        // With the adapter off, the fifth refusal follows.
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": [1]}""")
        dart.finish()
        dart.run("call $channel imprimir")
        assertEquals(
            List(5) { "reply $channel imprimirBytesFallback: success false" } + "reply $channel imprimir: notImplemented",
            dart.out,
        )
        // None of the refusals opened or wrote to a socket.
        assertTrue(PrinterSocket.writes.isEmpty())
    }

    /**
     * With the service-record socket throwing, the same bytes must still arrive at a socket and
     * the call must answer true.
     */
    @Test
    @Config(shadows = [NoServiceRecord::class])
    fun printsOverChannelOneWhenTheServiceRecordSocketFails() {
        dart.run("grant $connect")
        dart.run("bluetooth on")
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": [72, 105]}""")
        dart.finish()
        assertEquals(listOf("printer <- 2 bytes: Hi", "reply $channel imprimirBytesFallback: success true"), dart.out)
    }

    /**
     * With only BLUETOOTH_CONNECT granted and a discovery running, the print must still succeed,
     * even though cancelling discovery throws under ScanNeedsPermission.
     */
    @Test
    @Config(shadows = [ScanNeedsPermission::class])
    fun printsWithConnectPermissionAloneWhileAnotherAppDiscovers() {
        dart.run("grant $connect")
        dart.run("bluetooth on")
        BluetoothAdapter.getDefaultAdapter().startDiscovery()
        print("""{"enderecoBT": "00:11:22:AA:BB:CC", "bytes": [72, 105]}""")
        dart.finish()
        assertEquals(listOf("printer <- 2 bytes: Hi", "reply $channel imprimirBytesFallback: success true"), dart.out)
    }

    /** Android 12 and later: cancelling discovery takes the scan permission. */
    @Implements(BluetoothAdapter::class)
    class ScanNeedsPermission : ShadowBluetoothAdapter() {
        @Implementation
        override fun cancelDiscovery(): Boolean {
            // 0 is PackageManager.PERMISSION_GRANTED; any other result throws, as the scan
            // permission rule needs.
            if (RuntimeEnvironment.getApplication().checkSelfPermission("android.permission.BLUETOOTH_SCAN") != 0) {
                throw SecurityException("Need android.permission.BLUETOOTH_SCAN")
            }
            return super.cancelDiscovery()
        }
    }

    /**
     * Every service-record socket request fails with IOException.
     */
    @Implements(BluetoothDevice::class)
    class NoServiceRecord : ShadowBluetoothDevice() {
        @Implementation
        override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket = throw IOException("no SDP record")
    }
}
