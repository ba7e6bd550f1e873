/*
 * Parses a push payload, or order detail JSON with the same field names, into this object with
 * Gson and builds an ESC/POS cancelled-order receipt from it. cancelOrder is the entry point: it
 * checks the printer connection unless called from a push, parses the JSON, and passes the
 * commands from toCancelCommand to PrinterUtil.executeAndCutter. toCancelCommand prints each
 * optional field only when it is present and gets the platform name from getPlatformName.
 */
package com.PelbeVan.print.bean.order;

import android.content.Context;

import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.google.gson.Gson;
import com.mivonia.base.base.BaseActivity;

import java.util.List;

/**
 * 订单推送附带的数据 {"msgType":..,"oCode":..,"orderId":..,...};
 * 订单详情(OrderDetailVo)的JSON字段相同, 也按此解析
 */
public class JPushExtraOrderVo {

    private String orderId;
    private String oCode;
    private String serialNo;
    /** 1 美团, 2 饿了么, 3 饿百 */
    private int platformType;
    private String storeName;
    private String userName;
    private String userPhone;
    private String userAddress;
    private String orderCreateTime;
    private String totalFee;
    private List<OrderDetailVo.ProductListBean> productList;

    /**
     * 打印取消订单小票(蓝牙)
     *
     * @param json     推送的订单数据或订单详情的JSON
     * @param fromPush 来自推送时调用方已确认打印机连接; 否则(订单详情补打)先检查连接
     */
    public static void cancelOrder(Context context, String json, boolean fromPush) {
        // A push caller has already checked the connection; a reprint from order detail checks
        // here and returns silently when no printer is connected.
        if (!fromPush && !MainActivity.isPrinterConnection(context)) {
            return;
        }
        // Gson fills fields by matching JSON names, so any field absent from the JSON stays null
        // or 0 and its line is skipped.
        JPushExtraOrderVo vo = new Gson().fromJson(json, JPushExtraOrderVo.class);
        PrinterUtil.executeAndCutter(vo.toCancelCommand());
    }

    /**
     * 取消订单小票: 标题、平台、门店、流水号、订单号、下单时间、商品、合计、顾客、打印时间;
     * 没有的内容不打印
     */
    public EscCommand toCancelCommand() {
        EscCommand esc = new EscCommand();
        // Resets the printer first, so modes left over from an earlier job do not carry into this
        // receipt.
        esc.addInitializePrinter();
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        // Title mode: bold, double height and double width on, underline off.
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
        esc.addText("订单已取消");
        esc.addPrintAndLineFeed();
        // Back to normal size for the body; every later enlargement is reset the same way straight
        // after its text.
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
        String platform = getPlatformName();
        // An unknown platform code gives null, so no platform line is printed.
        if (platform != null) {
            esc.addText(platform);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(storeName)) {
            esc.addText(storeName);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(serialNo)) {
            // The serial number is printed large with a # prefix, for example 12 prints as #12,
            // and the mode is reset at once so the lines below stay normal.
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
            esc.addText("#" + serialNo);
            esc.addPrintAndLineFeed();
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
        }
        // The header above is centered; everything from the first 32-dash divider down is
        // left-aligned.
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        // orderId wins; oCode is used only when isNotEmpty rejects orderId, so orderId "" with
        // oCode "A1" prints 订单号: A1.
        String code = BaseActivity.isNotEmpty(orderId) ? orderId : oCode;
        if (BaseActivity.isNotEmpty(code)) {
            esc.addText("订单号: " + code);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(orderCreateTime)) {
            esc.addText("下单时间: " + orderCreateTime);
            esc.addPrintAndLineFeed();
        }
        // The product block and its divider appear only when there is at least one product.
        if (productList != null && productList.size() > 0) {
            esc.addText("--------------------------------");
            esc.addPrintAndLineFeed();
            for (OrderDetailVo.ProductListBean product : productList) {
                esc.addText(product.getProductName());
                // Quantity starts at absolute position 220 and price at 290, so names, quantities
                // and prices line up as three columns on every row.
                esc.addSetAbsolutePrintPosition((short) 220);
                esc.addText("x" + product.getProductNum());
                esc.addSetAbsolutePrintPosition((short) 290);
                // productPrice is the line subtotal of ProductListBean, not a unit price.
                esc.addText(product.getProductPrice());
                esc.addPrintAndLineFeed();
            }
        }
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        if (BaseActivity.isNotEmpty(totalFee)) {
            esc.addText("合计: ￥" + totalFee);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(userName)) {
            esc.addText("顾客: " + userName);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(userPhone)) {
            esc.addText("电话: " + userPhone);
            esc.addPrintAndLineFeed();
        }
        if (BaseActivity.isNotEmpty(userAddress)) {
            esc.addText("地址: " + userAddress);
            esc.addPrintAndLineFeed();
        }
        // The print time is taken from the device clock at build time, not from the order data.
        esc.addText("打印时间: " + BaseActivity.getCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
        esc.addPrintAndLineFeed();
        // Two blank lines feed the paper on before executeAndCutter runs.
        esc.addText("\r\n\r\n");
        return esc;
    }

    /**
     * Maps 1, 2 and 3 to the three platform names; any other value returns null, including 0 when
     * the JSON has no platformType.
     */
    private String getPlatformName() {
        switch (platformType) {
            case 1:
                return "美团外卖";
            case 2:
                return "饿了么";
            case 3:
                return "饿百零售";
        }
        return null;
    }
}
