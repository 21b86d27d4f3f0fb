/*
 * Runs one background thread that keeps a connected UDP socket and sends a fixed heartbeat packet
 * built from a token. getInstance creates and starts the thread. setToken fills the packet and
 * pauseSending/resumeSending toggle sending, and each of them calls notify to cut the loop's wait
 * short. The run loop holds the object's monitor while it sends, reconnects when flagged and then
 * waits, so waiting releases the monitor to those callers. Interrupting the thread closes the
 * socket and ends the loop. A separate static helper copies one file to another byte by byte with
 * Okio.
 */
package com.elrotro.mgarden.heartbeat;

import com.elrotro.mgarden.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

/**
 * 定时向服务器发送 UDP 心跳包的线程
 */
public class HeartbeatThread extends Thread {

    /**
     * The shared thread, created lazily under the class lock in getInstance and cleared by
     * shutdown.
     */
    static HeartbeatThread instance;
    static String host = "www.server.example";
    static int port = 9966;
    private String token;
    /**
     * Shared payload that stays all zeros until setToken fills it; sendHeartbeat sends nothing
     * before a token is set.
     */
    static byte[] heartbeatBuffer = new byte[21];
    private DatagramSocket socket;
    private boolean paused = false;
    /**
     * Stays true until a connect succeeds, and becomes true again when a send or connect throws
     * anything other than a read timeout.
     */
    private boolean needReconnect = true;
    /**
     * Backoff in seconds, raised by one per failed attempt up to 10 and reset to 0 on a successful
     * connect.
     */
    private int retryCount = 0;

    private HeartbeatThread() {
        this.setName("Heartbeat Thread");
        // The thread starts from the constructor, so run begins as soon as getInstance first
        // builds it.
        this.start();
    }

    public static HeartbeatThread getInstance() {
        synchronized (HeartbeatThread.class) {
            if (instance == null) {
                instance = new HeartbeatThread();
            }
        }
        return instance;
    }

    public void shutdown() {
        synchronized (HeartbeatThread.class) {
            if (instance != null) {
                try {
                    instance.interrupt();
                    synchronized (instance) {
                        notify();
                    }
                    instance = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing while the socket is fine. Otherwise it closes any old socket, then either opens
     * a new one or waits the growing retryCount seconds, releasing the monitor while it waits.
     */
    synchronized void connect() throws SocketException {
        if (!needReconnect)
            return;
        if (socket != null) {
            try {
                socket.close();
            } finally {
                socket = null;
            }
        }
        if (isNetworkAvailable()) {
            socket = new DatagramSocket();
            socket.setSoTimeout(10000);
            // For UDP this only fixes the peer address, which sendHeartbeat then reads back as the
            // packet's destination.
            socket.connect(new InetSocketAddress(host, port));
            needReconnect = false;
            retryCount = 0;
        }else {
            if(retryCount < 10)retryCount++;
            try {
                this.wait(retryCount * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNetworkAvailable() {
        return true;
    }

    void sendHeartbeat() throws IOException {
        System.out.println("sendHeartbeat");
        if (paused)
            return;
        // Skips silently while there is no socket or no token.
        if (socket != null && isNetworkAvailable() && token != null && token.length() != 0) {
            DatagramPacket packet = new DatagramPacket(heartbeatBuffer, heartbeatBuffer.length);
            packet.setSocketAddress(socket.getRemoteSocketAddress());
            socket.send(packet);
        }
    }

    public synchronized void setToken(String token) {
        // Ignores a null or empty token and one equal to the current token ignoring case;
        // otherwise it rebuilds the payload and wakes the loop.
        if (token != null && token.length() > 0 && !token.equalsIgnoreCase(this.token)) {
            this.token = token;
            // The layout is 0x01 0x01 0x00, then the digest, then a two-byte zero char; in the
            // 21-byte buffer a 16-byte digest fills it exactly.
            ByteBuffer.wrap(heartbeatBuffer)
                    .put((byte) 0x01)
                    .put((byte) 0x01)
                    .put((byte) 0x00)
                    .put(Md5Utils.md5Bytes(token))
                    .putChar('\0');
            this.notify();
        }
    }

    public synchronized void pauseSending() {
        this.paused = true;
        this.notify();
    }

    public synchronized void resumeSending() {
        this.paused = false;
        this.notify();
    }

    @Override
    public void run() {

        try {
            connect();
        } catch (SocketException e) {
            needReconnect = true;
        }

        while (true) {
            synchronized (this) {
                try {
                    sendHeartbeat();

                    connect();

                } catch (Exception e) {
                    // A read timeout leaves the connection as it is; any other exception forces a
                    // reconnect.
                    if (!(e instanceof SocketTimeoutException)) {
                        needReconnect = true;
                    }
                } finally {
                    try {
                        if (!needReconnect) {
                            // When connected this waits 5000 ms between heartbeats; when paused it
                            // waits 86,400,000 ms (one day) unless notified.
                            this.wait(paused ? 86400 * 1000 : 5000);
                        } else {
                            // The failure backoff waits 1 s after the first failure, 2 s after the
                            // second, and 10 s from the tenth on.
                            if (retryCount < 10) retryCount++;
                            this.wait(retryCount * 1000);
                        }
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again, because throwing InterruptedException
                        // cleared it, so the check below sees it.
                        this.interrupt();
                    } catch (Exception e) {
                    }
                    // On interrupt the loop closes and drops the socket, then ends the thread.
                    if (this.isInterrupted()) {
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception e) {

                            } finally {
                                socket = null;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies H.txt to HH.txt in the working directory one byte at a time, then prints the elapsed
     * milliseconds.
     */
    public static void copyFile(String[] args){
        try {
            long l = System.currentTimeMillis();
            FileInputStream fileInputStream = new FileInputStream(new File("H.txt"));
            BufferedSink readWriteSink = Okio.buffer(Okio.sink(new FileOutputStream("HH.txt")));


            int read;
            while (-1 != (read = fileInputStream.read())){
                readWriteSink.write(ByteString.of((byte) read));
            }
            // Writes the buffered bytes through to HH.txt; without this the Okio buffer may keep
            // them.
            readWriteSink.flush();
            System.out.println(System.currentTimeMillis() - l);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
