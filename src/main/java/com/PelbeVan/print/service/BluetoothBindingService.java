/*
 * Bound service that keeps one RFCOMM Bluetooth link to a device chosen by MAC address and exposes
 * it through MyBinder. startConnect spawns ThreadConnectBTdevice, which creates and connects the
 * socket and, on success, starts ThreadConnected. ThreadConnected polls the input stream every 100
 * ms and hands received bytes to the listener, while write sends bytes through its output stream.
 * The isConnectedSuccess flag is shared by all of these threads: it is set after a connect, it
 * keeps the read loop alive and gates writes, and cancel clears it and closes the socket. Listener
 * callbacks fire on the worker threads, and connect results are only reported if a listener is set
 * beforehand.
 */
package com.PelbeVan.print.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothBindingService extends Service {
    private BluetoothAdapter bluetoothAdapter;
    /**
     * A single binder instance is returned to every client, so all bound clients share this
     * connection and its one listener.
     */
    private MyBinder myBinder=new MyBinder();
    /**
     * Set true only after socket.connect() succeeds and cleared by cancel; the read loop in
     * ThreadConnected runs only while it is true.
     */
    private boolean isConnectedSuccess=false;
    private BluetoothConnectListener bluetoothConnectListener;
    /**
     * Serial Port Profile UUID used to create the RFCOMM socket.
     */
    private final String UUID_STRING_WELL_KNOWN_SPP =
            "00001101-0000-1000-8000-00805F9B34FB";
    public ThreadConnectBTdevice myThreadConnectBTdevice;
    public ThreadConnected myThreadConnected;
    public BluetoothBindingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();    //获取蓝牙适配器
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an established connection has a ThreadConnected socket to close here.
        if(isConnectedSuccess&&myThreadConnected!=null){
            myThreadConnected.cancel();  //退出程序断开
        }
    }

    //开启连接线程
    private void start(String macAddress) {
        // Any current link is dropped before dialing the new address; cancel clears the flag so
        // the old read loop ends at its next check.
        if(isConnectedSuccess){
            myThreadConnected.cancel();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
        // exception propagates out of startConnect.
        BluetoothDevice btDev = bluetoothAdapter.getRemoteDevice(macAddress);
        myThreadConnectBTdevice = new ThreadConnectBTdevice(btDev);
        myThreadConnectBTdevice.start();//启动线程
    }
    private void startThreadConnected(BluetoothSocket btSocket) {
        myThreadConnected = new ThreadConnected(btSocket);
        myThreadConnected.start();
    }
    private class ThreadConnectBTdevice extends Thread {
        private BluetoothSocket bluetoothSocket=null;
        private final BluetoothDevice bluetoothDevice;

        private ThreadConnectBTdevice(BluetoothDevice device) {
            this.bluetoothDevice=device;
            try {
                // On IOException the socket stays null, and run() then reports a failed
                // connection.
                bluetoothSocket=device.createRfcommSocketToServiceRecord(UUID.fromString(UUID_STRING_WELL_KNOWN_SPP));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // No socket could be made (e.g. the adapter is off): that is a failed connection.
            if(bluetoothSocket==null){
                if(bluetoothConnectListener!=null) {
                    bluetoothConnectListener.onConnectFailed();
                }
                return;
            }
            try {
                // connect() blocks until the link is up or fails, which is why this runs on its
                // own thread.
                bluetoothSocket.connect();
                isConnectedSuccess=true;
            } catch (IOException e) {
                // A failed connect closes the socket and leaves the flag false, so the branch
                // below reports onConnectFailed.
                try {
                    bluetoothSocket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if(isConnectedSuccess){
                // The read/write thread is created before onConnectSuccess, so the listener can
                // write through the binder from inside that callback.
                startThreadConnected(bluetoothSocket);
                if(bluetoothConnectListener!=null) {
                    bluetoothConnectListener.onConnectSuccess();
                }
            }else {
                if(bluetoothConnectListener!=null) {
                    bluetoothConnectListener.onConnectFailed();
                }
            }
        }
    }

    //数据接收和数据发送的类
    public class ThreadConnected extends Thread{
        private final BluetoothSocket connectedBluetoothSocket;
        private final InputStream connectedInputStream;
        private final OutputStream connectedOutputStream;

        /**
         * If a stream cannot be obtained its field stays null; write then does nothing, and the
         * read loop's first available() call throws, which ends the connection as a disconnection.
         */
        public ThreadConnected(BluetoothSocket socket){
            connectedBluetoothSocket=socket;
            InputStream in=null;
            OutputStream out=null;
            try {
                in=socket.getInputStream();
                out=socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectedInputStream=in;
            connectedOutputStream=out;
        }
        @Override
        public void run() {
            try {
                while (isConnectedSuccess){
                    int bytes;
                    // available() is polled so read() is not entered with nothing waiting; the
                    // buffer is sized to the ready count, e.g. 12 ready bytes give a 12-byte array
                    // passed to onReadData.
                    if((bytes=connectedInputStream.available())>0){
                        byte[] buffer = new byte[bytes];
                        connectedInputStream.read(buffer);
                        if(bluetoothConnectListener!=null){
                            bluetoothConnectListener.onReadData(buffer);
                        }
                    }
                    // A 100 ms pause between polls keeps the loop from spinning.
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // Any exception, such as a read on a dropped link, closes the socket and reports
                // onDisconnection; a cancel caught at the loop check instead ends the loop without
                // this callback.
                cancel();
                if(bluetoothConnectListener!=null){
                    bluetoothConnectListener.onDisconnection();
                }
            }

        }
        public void write(byte[] buffer){
            try {
                // Writes are dropped when the link is down or the stream is missing, and write
                // errors are only printed.
                if(isConnectedSuccess&&connectedOutputStream!=null){
                    connectedOutputStream.write(buffer);
                    connectedOutputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        public void cancel(){
            try {
                // The flag is cleared before closing so the read loop stops at its next check.
                isConnectedSuccess=false;
                if(connectedBluetoothSocket!=null) {
                    connectedBluetoothSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public interface BluetoothConnectListener{
        void onConnectSuccess();
        void onConnectFailed();
        void onReadData(byte[] data);
        void onDisconnection();
    }
    public class MyBinder extends Binder {
        public void setBluetoothStatusListener(BluetoothConnectListener listener) {
           bluetoothConnectListener=listener;
        }
        public void write(byte[] buffer){
            // Ignored before the first successful connection; after a disconnect,
            // ThreadConnected.write drops the data because the flag is false.
            if(myThreadConnected!=null){
                myThreadConnected.write(buffer);
            }
        }
        public void startConnect(String macAddress){
            start(macAddress);
        }
        public void cancel(){
            if(myThreadConnected!=null){
                myThreadConnected.cancel();
            }
        }

    }
}
