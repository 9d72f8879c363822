package com.ixteto.baselibrary.diagnose.bluetool;

/**
 * 
 * 类名称：BluetoothTransport
 * 类描述：与系统相关的蓝牙传输数据接口，封装Android系统内不同的蓝牙传输实现，包括经典蓝牙和BLE
 *
 */
public interface BluetoothTransport {

    /**
     * 确认蓝牙传输是否打开
     */
    public boolean isOpen();
    
    /**
     * 发送数据
     * @param bytes: 需要发送的数据
     * @return != -1 (发送成功) , -1 (发送失败)
     */
    public int send(byte[] bytes);

    /**
     * 发送接收数据请求
     */
    public void requestReceive();
    
    /**
     * 接收数据
     */
    public byte[] receive();
    
    /**
     * 关闭蓝牙传输连接
     * @return true (成功) , false (失败)
     */
    public boolean close();
}
