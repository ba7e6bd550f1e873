/*
 * Holds the server endpoint addresses as public static strings, almost all built by appending a
 * path to BASE_URL, plus a method that moves them to another host at run time. The fields are
 * mutable shared state: setBaseUrlHost rewrites them in place through reflection, so code that
 * reads a field after that call sees the new host, while a value copied out earlier keeps the old
 * one.
 */
package com.PelbeVan.print;

/**
 * Each derived URL below is built once, when this class initializes, from the value BASE_URL has
 * at that moment. Assigning BASE_URL later changes none of them: setBaseUrlHost reassigns them all.
 */
public class Urls {
    /**
     * Not final, so setBaseUrlHost can rewrite it; it matches its own prefix test and becomes the
     * new base itself.
     */
    public static String BASE_URL ="https://test.printservice.example/printapp/";
    /**
     * Being final, it fails the modifier test in setBaseUrlHost and keeps its host whatever host
     * is set.
     */
    public static final String UPDATE_URL="http://update.printservice.example/";
    /**
     * These hold bare host names, not values starting with BASE_URL, so setBaseUrlHost leaves both
     * of them unchanged.
     */
    public static String baseUrl_2_1_17 = "test.printservice.example";
    public static String baseUrl_2_1_18="order.printservice.example";

    /**
     * Each derived field starts with the full BASE_URL text, which is what lets setBaseUrlHost
     * find it by prefix and swap only that prefix.
     */
    public static String LOGIN_URL = BASE_URL + "user/loginUser";
    public static String REGISTERUSER_URL = BASE_URL + "user/registerUser";
    public static String COMPLETEINFO_URL = BASE_URL + "user/completeInfo";
    public static String SENDAUTHCODE_URL = BASE_URL + "user/sendAuthCode";
    public static String RESETPASSWORD_URL = BASE_URL + "user/resetPassword";
    public static String LISTTEMPLATE_URL = BASE_URL + "order/listTemplate";
    public static String SAVETEMPLATE_URL = BASE_URL + "order/saveTemplate";
    public static String LISTQZIMAGE_URL = BASE_URL + "/picture/listQZImage";
    public static String LISTALLIMAGETYPE_URL = BASE_URL + "/picture/listAllImageType";
    public static String CHANGEPASSWORD_URL = BASE_URL + "/user/changePassword";
    public static String LISTALLIMAGE_URL = BASE_URL + "picture/listAllImage";
    public static String FILEUPLOAD_URL = BASE_URL + "picture/fileUpload";
    public static String SAVEIMAGE_URL = BASE_URL + "picture/savePicture";
    public static String GETSTOREBIND_URL = BASE_URL + "storebind/getStoreBind";
    public static String MEITUAN_BIND_URL = BASE_URL + "storebind/meituan/bind";
    public static String BAIDU_BIND_URL = BASE_URL + "storebind/baidu/bind";
    public static String ELEME_BIND_URL = BASE_URL + "storebind/eleme/bind";
    public static String MEITUAN_UNBIND_URL = BASE_URL + "storebind/meituan/unbind";
    public static String BAIDU_UNBIND_URL = BASE_URL + "storebind/baidu/unbind";
    public static String GETBUSSTAT_URL = BASE_URL + "order/getBusStat";
    public static String GETCURRENTBUSSTAT_URL = BASE_URL + "order/getCurrentBusStat";
    public static String LISTORDER_URL = BASE_URL + "order/listOrder";
    public static String CONFIGAUTOORDER_URL = BASE_URL + "order/configAutoOrder";
    public static String GETAUTOORDERSTATUS_URL = BASE_URL + "order/getAutoOrderStatus";
    public static String GETPRINT_LIST_URL = BASE_URL + "storebind/listBindPrinter";
    public static String GETCUTSWITCH_URL = BASE_URL + "sysconfig/getCutSwitch";
    public static String SAVECUTSWITCH_URL = BASE_URL + "sysconfig/saveCutSwitch";
    public static String LISTTICKETBYUSER_URL = BASE_URL + "ticket/listTicketByUser";
    public static String DELETETICKET_URL = BASE_URL + "ticket/deleteTicket";
    public static String SAVETICKET_URL = BASE_URL + "ticket/saveTicket";
    public static String GETACTIVECONFIG_URL = BASE_URL + "printer/getActiveConfig";
    public static String BINDDEVICE_URL = BASE_URL + "printer/bindDevice";
    public static String UNBINDDEVICE_URL = BASE_URL + "printer/unbindDevice";
    public static String LISTPRODUCTBYUSER_URL = BASE_URL+"product/listProductByUser";
    public static String GETORDERDETAIL_URL=BASE_URL+"order/getOrderDetail";
    public static String CLOUDPRINTBT_URL=BASE_URL+"order/cloudPrintBT";
    public static String SAVEPRODUCT_URL=BASE_URL+"product/saveProduct";
    public static String DELETEPRODUCT_URL=BASE_URL+"product/deleteProduct";
    public static String PRINTTEST_URL=BASE_URL+"printer/printTest";
    public static String PRINTIMAGE_URL=BASE_URL+"printer/printImage";
    public static String CLOUDPRINT_URL=BASE_URL+"order/cloudPrint";
    public static String FLUSHBUFFER_URL=BASE_URL+"printer/cleanTask";
    public static String SETVOLUME_URL=BASE_URL+"printer/setVolume";
    public static String GETVERSION_URL=BASE_URL+"printer/getVersion";
    public static String JPUSH_CLEAR=BASE_URL+"user/jpushClear";

    /**
     * Puts the given host (MyDataSave.getBaseUrlHost) in place of BASE_URL's host, in BASE_URL and in
     * every field built from it.
     */
    public static void setBaseUrlHost(String host) {
        // Captured before the loop, because BASE_URL is itself one of the fields rewritten, and
        // the prefix test for later fields must still compare against the old value.
        String old = BASE_URL;
        String base = old.replaceFirst("//[^/]+/", "//" + host + "/");
        try {
            // getFields returns only public fields, which covers every URL field here since all
            // are declared public static.
            for (java.lang.reflect.Field field : Urls.class.getFields()) {
                Object value = field.get(null);
                // Only non-final String fields whose value begins with the old base are touched,
                // so UPDATE_URL and the bare host fields are skipped.
                if (!java.lang.reflect.Modifier.isFinal(field.getModifiers()) && value instanceof String && ((String) value).startsWith(old)) {
                    // Keeps the path after the old base: LOGIN_URL ".../printapp/user/loginUser"
                    // becomes base + "user/loginUser".
                    field.set(null, base + ((String) value).substring(old.length()));
                }
            }
        } catch (IllegalAccessException e) {
            // Turns the checked reflection failure into an unchecked one, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
