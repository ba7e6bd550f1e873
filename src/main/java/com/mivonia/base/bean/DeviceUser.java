package com.mivonia.base.bean;

/**
 * 设备登录用户, DeviceLoginService.DeviceBinder.startLogin 的参数(暂未使用, 没有字段被读取)
 */
public class DeviceUser {
}
