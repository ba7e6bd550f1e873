package com.PelbeVan.print.wifiprint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 打印机激活报文 (Wi-Fi over TCP, or Bluetooth inside the BTCY frame).
 * A frame is: int Cmd.ProtocolVersion, int length of what follows (command and data), int command,
 * data; ints big-endian, each string an int byte count and its bytes in Cmd.DEFAULT_ENCODE.
 * Exchange: act 0xA0 → printer 0xA1 (its own strings, decodeAct) → sendConfig 0xA2 → printer 0xA3 →
 * requestConnect 0xA4 → printer 0xA5 activated. As in Cmd, each answer is the request plus one.
 */
public class Message {
    private static final int ACT = 0xA0;
    private static final int CONFIG = 0xA2;
    private static final int CONNECT = 0xA4;

    private static final Charset CHARSET = Charset.forName(Cmd.DEFAULT_ENCODE);

    /**
     * 请求激活
     */
    public ByteBuf act() {
        return frame(ACT);
    }

    /**
     * 解析打印机对激活请求的应答 (0xA1): the strings after the command, in order.
     * @param buf read from just after the command
     */
    public List<String> decodeAct(ByteBuf buf) {
        List<String> values = new ArrayList<String>();
        while (buf.isReadable()) {
            byte[] bytes = new byte[buf.readInt()];
            buf.readBytes(bytes);
            values.add(new String(bytes, CHARSET));
        }
        return values;
    }

    /**
     * 下发配置: the shop Wi-Fi the printer joins and the cloud server it reports to.
     */
    public ByteBuf sendConfig(String ssid, String password, String cloudServerIP, String cloudServerName, String cloudServerPort) {
        return frame(CONFIG, ssid, password, cloudServerIP, cloudServerName, cloudServerPort);
    }

    /**
     * 请求连接服务器, which finishes the activation
     */
    public ByteBuf requestConnect() {
        return frame(CONNECT);
    }

    private ByteBuf frame(int command, String... values) {
        ByteBuf data = Unpooled.buffer();
        data.writeInt(command);
        for (String value : values) {
            byte[] bytes = value.getBytes(CHARSET);
            data.writeInt(bytes.length);
            data.writeBytes(bytes);
        }
        ByteBuf buf = Unpooled.buffer(8 + data.readableBytes());
        buf.writeInt(Cmd.ProtocolVersion);
        buf.writeInt(data.readableBytes());
        buf.writeBytes(data);
        data.release();
        return buf;
    }
}
