/*
 * Holds connection settings and device data as plain fields with getters and setters, with no
 * logic of its own. It records the current link mode and its connection state, the server address,
 * port and node address, and the Bluetooth device's name and address. It also keeps the local
 * channel, network, group and device ids, and raw send and receive buffers. DeviceAllNetMessage
 * describes one network device entry, and mDeviceAllNetMessage keeps a list of them.
 */
package com.example.de.myapplication;

import java.util.ArrayList;
import java.util.List;

public class ServiceData {

    /**
     * Starts at the int default 0, which equals WIFIMODE, just as NowModeConnectState below starts
     * at 0, which equals DISCONNECTED.
     */
    int NowMode;                                                              //现在模式Wifi和蓝牙
    int NowModeConnectState;                                                    //当前连接状态

    String IPaddress="192.168.1.1";                                                       //服务器ip
    /**
     * Kept as text, unlike the int port in ServiceWifiThread, so passing it there needs a
     * conversion to int.
     */
    String Port="8887";
    String DeviceAddress = "1";                                                        //硬件节点地址

    String BluetoothName="未选择";                                                        //蓝牙名称
    String BluetoothAddress="00:00:00:00:00";

    /**
     * Public and starts as an empty list rather than null, so callers can add entries directly.
     */
    public List<DeviceAllNetMessage>mDeviceAllNetMessage=new ArrayList<DeviceAllNetMessage>();
    int LocalDeviceChannel=0;
    int LocalNetID=0;
    int LocalGroupID=0;
    int LocalDeviceID=0;
    String  LocalDeviceName ="Nc";

    /**
     * Starts null; unlike the receive buffers, it gets no array here.
     */
    byte[] SendCurrentData;
    /**
     * Starts as 1024 bytes, but setRecCurrentData replaces the array, so its length can differ
     * later.
     */
    byte[] RecCurrentData=new byte[1024];                                                      //实时数据
    byte[] RecDealCurrentData=new byte[1024];

    /**
     * These are final instance fields rather than static ones, so reading them needs a ServiceData
     * instance.
     */
    final int WIFIMODE=0,BTMODE=1;
    final int CONNECTED=1,DISCONNECTED=0;

    public int getNowMode() {
        return NowMode;
    }

    public void setNowMode(int mNowMode) {
        this.NowMode = mNowMode;
    }

    public int getNowModeConnectState() {
        return NowModeConnectState;
    }

    public void setNowModeConnectState(int mNowModeConnectState) {
        this.NowModeConnectState = mNowModeConnectState;
    }

    public String getIPaddress() {
        return IPaddress;
    }

    public void setIPaddress(String mIPaddress) {
        this.IPaddress = mIPaddress;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String mPort) {
        this.Port = mPort;
    }

    public String getDeviceAddress() {
        return DeviceAddress;
    }

    public void setDeviceAddress(String mDeviceAddress) {
        this.DeviceAddress = mDeviceAddress;
    }

    /**
     * Returns the stored array itself, so a caller's writes change the buffer this object holds;
     * the setter likewise keeps the caller's array.
     */
    public byte[] getRecCurrentData() {
        return RecCurrentData;
    }

    public void setRecCurrentData(byte[] mRecCurrentData) {
        this.RecCurrentData = mRecCurrentData;
    }

    /**
     * One entry in the device list: network, group and device ids, name, MAC text, a Rssivalue
     * reading and a checked flag.
     */
    public static class DeviceAllNetMessage {
        int GroupNetId;
        int GroupGroupId;
        int GroupDeviceId;
        String DeviceName;
        String DeviceMAC;
        int Rssivalue;
        boolean Checkselect;

        public DeviceAllNetMessage(int mGroupNetId,int mGroupGroupId,int mGroupDeviceId,String mDeviceName,
                                   String mDeviceMAC,int mRssivalue,boolean mCheckselect) {
            GroupNetId = mGroupNetId;
            GroupGroupId = mGroupGroupId;
            GroupDeviceId = mGroupDeviceId;
            DeviceName = mDeviceName;
            DeviceMAC = mDeviceMAC;
            Rssivalue = mRssivalue;
            Checkselect = mCheckselect;
        }

        /**
         * Overwrites all seven fields in the constructor's order, so an existing entry can be
         * refreshed in place instead of being replaced in the list.
         */
        public void setChange(int mGroupNetId,int mGroupGroupId,int mGroupDeviceId,String mDeviceName, String mDeviceMAC,int mRssivalue,boolean mCheckselect) {
            GroupNetId = mGroupNetId;
            GroupGroupId = mGroupGroupId;
            GroupDeviceId = mGroupDeviceId;
            DeviceName = mDeviceName;
            DeviceMAC = mDeviceMAC;
            Rssivalue = mRssivalue;
            Checkselect = mCheckselect;
        }

        public int getGroupNetId() {
            return GroupNetId;
        }

        public int getGroupGroupId() {
            return GroupGroupId;
        }

        public int getGroupDeviceId() {
            return GroupDeviceId;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public int getRssivalue() {
            return Rssivalue;
        }

        public boolean getCheckselect() {
            return Checkselect;
        }

        public void setGroupNetId(int sGroupNetId) {
            GroupNetId = sGroupNetId;
        }
        public void setGroupGroupId(int sGroupGroupId) {
            GroupGroupId = sGroupGroupId;
        }
        public void setGroupDeviceId(int sGroupDeviceId) {
            GroupDeviceId = sGroupDeviceId;
        }
        public void setDeviceName(String sDeviceName) {
            DeviceName = sDeviceName;
        }

        public void setDeviceMAC(String sDeviceMAC) {
            DeviceMAC = sDeviceMAC;
        }

        public void setRssivalue(int sRssivalue) {
            Rssivalue = sRssivalue;
        }

        public void setCheckselect(boolean sCheckselect) {
            Checkselect = sCheckselect;
        }
    }
}
