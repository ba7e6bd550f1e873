package com.PelbeVan.print.wifiprint;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * TCP客户端 for the printer activation: connects and hands each whole Message frame to the handler.
 */
public class NettyClientTest {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int MAX_FRAME = 64 * 1024;

    /**
     * The activity's handler. Sharable (inherited by the subclasses), as one instance serves every
     * connect of a screen.
     */
    @ChannelHandler.Sharable
    public static abstract class MyChannelInboundHandlerAdapter extends ChannelInboundHandlerAdapter {
        /**
         * 连接失败
         */
        public abstract void channelConnError(Exception e);
    }

    /**
     * Connects to host:port and returns once connected; the event loop ends when the channel
     * closes. A failed connect goes to handler.channelConnError.
     */
    public void start(String host, int port, final MyChannelInboundHandlerAdapter handler) {
        final EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // frame: int version, int length of the rest, then the rest
                            ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME, 4, 4), handler);
                        }
                    });
            ChannelFuture future = bootstrap.connect(host, port).sync();
            future.channel().closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) {
                    group.shutdownGracefully();
                }
            });
        } catch (Exception e) {
            group.shutdownGracefully();
            handler.channelConnError(e);
        }
    }
}
