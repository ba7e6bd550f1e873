/*
 * Netty inbound handler for the printer activation exchange: on connect it writes the act message.
 * Each received frame is logged as hex, its command is read from the header and, for 163, answered
 * with a connect request. A closing channel is only logged, and errors are printed before default
 * handling.
 */
package com.PelbeVan.print.wifiprint;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Activation client that sends act on connect and handles only 161 and 163. Unlike the activity's
 * handler, it sends no config.
 */
public class HelloClientIntHandler  extends ChannelInboundHandlerAdapter {

    private Channel channel;
    private boolean isRead = false;

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf bufRead = (ByteBuf) msg;
        Message message = new Message();

        isRead = true;

        // 获取服务器返回的数据
        byte bytes[] = new byte[bufRead.readableBytes()];
        bufRead.getBytes(0, bytes);
        HexUtility.toHex(bytes);

        // 协议首部    4 字节, then the length; the command is the third int
        bufRead.readInt();
        bufRead.readInt();
        int command = bufRead.readInt();
        if (command == 161) {
            message.decodeAct(bufRead);
        } else if (command == 163) {
            ctx.writeAndFlush(message.requestConnect());
        }
        // Released because the frame is consumed here and not passed on.
        bufRead.release();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Log.i("netty", "连接 channelActive");
        ctx.writeAndFlush(new Message().act());
        channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        Log.i("netty", "连接 channelInactive");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        super.exceptionCaught(ctx,cause);

    }


}
