/*
 * STAND-IN for the car's head unit (a device that cannot be had here).
 * A plain peer on loopback that plays the head unit's side of the phone connection: it announces
 * itself the way a head unit does on the network (UDP JSON on the phone's broadcast port), accepts
 * the phone's TCP connection, or connects to the phone's announced TCP port, and then exchanges
 * raw bytes of the mySPIN wire protocol that it writes and reads itself.
 * Address and port come from the settings "myspin.headunit.host" (default 127.0.0.1) and
 * "myspin.headunit.port" (default 0: any free port).
 */
package com.bosch.myspin.headunit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HeadUnitStandIn implements Closeable {

    private final String host;
    private final ServerSocket server;
    private Socket socket;

    /** Opens the head unit's TCP port at the configured address. */
    public HeadUnitStandIn() throws IOException {
        host = System.getProperty("myspin.headunit.host", "127.0.0.1");
        int port = Integer.getInteger("myspin.headunit.port", 0);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        server.setSoTimeout(5000);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Announces this head unit to the phone's broadcast listener, as a head unit does: a UDP
     * datagram with a JSON object naming its address, TCP port, protocol version and identity.
     */
    public void announce(int phoneUdpPort, String manufacturer, String model, String vendor, String version)
            throws IOException {
        String json = "{\"hostname\":\"" + host + "\",\"port\":" + getPort() + ",\"version\":1,"
                + "\"identification\":{\"manufacturer\":\"" + manufacturer + "\",\"model\":\"" + model
                + "\",\"vendor\":\"" + vendor + "\",\"version\":\"" + version + "\"}}";
        sendDatagram(phoneUdpPort, json);
    }

    /** Sends any text as a datagram to the phone's port on the configured address. */
    public void sendDatagram(int phoneUdpPort, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), phoneUdpPort));
        }
    }

    /** Waits for the phone to open the TCP connection to this head unit. */
    public Socket accept() throws IOException {
        socket = server.accept();
        socket.setSoTimeout(5000);
        return socket;
    }

    /** Connects to the phone's TCP port, as a head unit does after hearing the phone's announcement. */
    public Socket connectToPhone(int phoneTcpPort) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(InetAddress.getByName(host), phoneTcpPort), 5000);
        socket.setSoTimeout(5000);
        return socket;
    }

    /** Writes raw bytes to the phone. */
    public void write(byte[] bytes) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** Reads exactly {@code count} bytes from the phone. */
    public byte[] read(int count) throws IOException {
        byte[] bytes = new byte[count];
        new DataInputStream(socket.getInputStream()).readFully(bytes);
        return bytes;
    }

    /** @return whether the phone closed the connection (read returns end of stream) */
    public boolean isClosedByPhone() throws IOException {
        InputStream in = socket.getInputStream();
        return in.read() < 0;
    }

    /** Little helpers to write the wire bytes by hand. */
    public static final class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Bytes u8(int v) {
            out.write(v & 0xFF);
            return this;
        }

        public Bytes u16be(int v) {
            return u8(v >> 8).u8(v);
        }

        public Bytes u32be(int v) {
            return u16be(v >> 16).u16be(v);
        }

        public Bytes u16le(int v) {
            return u8(v).u8(v >> 8);
        }

        public Bytes u32le(int v) {
            return u16le(v).u16le(v >> 16);
        }

        public Bytes raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        public byte[] toArray() {
            return out.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
