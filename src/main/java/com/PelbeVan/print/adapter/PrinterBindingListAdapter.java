/*
 * Shows bound printer terminals in a list and lets each row ask for its terminal to be unbound.
 * getView fills a row from the TerminalVo at its position: the bind status and line status codes
 * become display labels, and the comma-separated terminal ids become one or two addresses
 * formatted by getMacFormat. A tap on a row's unbind view goes to the listener given to
 * setUnBindingClickListener, so that setter has to run before rows can be tapped.
 * removeAdapterData then drops the matching terminal by id and refreshes the list.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalVo;

import java.util.List;

public class PrinterBindingListAdapter extends ArrayAdapter<TerminalVo> {

    protected LayoutInflater inflater;
    private List<TerminalVo> data;
    private UnBindingClickListener unBindingClickListener;

    /**
     * getView inflates its own row layout, so the resource passed to super is not what the rows
     * show.
     */
    public PrinterBindingListAdapter(Context context, List<TerminalVo> objects) {
        super(context, R.layout.device_item, objects);
        this.data = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_printer_binding, parent, false);
        }
        // The click listener below captures this final reference, so a recycled view always
        // unbinds the terminal it was last bound to.
        final TerminalVo device = data.get(position);
        TextView name = ((TextView) convertView.findViewById(R.id.name));
        TextView address1 = ((TextView) convertView.findViewById(R.id.address1));
        TextView address2 = ((TextView) convertView.findViewById(R.id.address2));
        TextView status = ((TextView) convertView.findViewById(R.id.status));
        TextView lineStatus = ((TextView) convertView.findViewById(R.id.lineStatus));
        TextView unBinding = ((TextView) convertView.findViewById(R.id.unBinding));
        unBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                unBindingClickListener.onUnBinding(device);
            }
        });
       String  statusStr = "";
        // Only codes 0 and 1 have a label; any other bind status clears the text.
        switch (device.getBindStatus()){
            case 0:
                statusStr = "已绑定(打印机未绑定云端)";
                break;
            case 1:
                statusStr = "已绑定";
                break;
            default:
                statusStr = "";
                break;
        }
        status.setText(statusStr);
        lineStatus.setText(getLineStatus(device.getLineStatus()));
        name.setText(device.getDeviceName());
        if (!TextUtils.isEmpty(device.getTerminalIds())) {
            // Ids after the second are ignored; e.g. "A1B2C3D4E5F6,112233445566" shows
            // "A1:B2:C3:D4:E5:F6" and "11-22-33-44-55-66".
            String[] split = device.getTerminalIds().split(",");
            if (split.length > 1) {
                address1.setText(getMacFormat(split[0], ":"));
                address2.setText(getMacFormat(split[1], "-"));
                address2.setVisibility(View.VISIBLE);
            } else {
                address1.setText(getMacFormat(split[0], ":"));
                address2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Inserts separator after every two characters, then drops the trailing one. For odd-length, empty
     * or null input, the exception is caught and the input is returned unchanged.
     */
    public static String getMacFormat(String str, String separator) {
        try {
            StringBuffer m = new StringBuffer();
            for (int s = 0; s < str.length(); s += 2) {
                m.append(str.charAt(s));
                m.append(str.charAt(s + 1));
                m.append(separator);
            }
            // Drops the separator added after the last pair, e.g. "A1B2C3" with ":" builds
            // "A1:B2:C3:" and returns "A1:B2:C3"; only a one-character separator is removed whole.
            m.deleteCharAt(m.length() - 1);
            return m.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setUnBindingClickListener(UnBindingClickListener unBindingClickListener) {
        this.unBindingClickListener = unBindingClickListener;
    }

    public interface UnBindingClickListener {
        void onUnBinding(TerminalVo terminalVo);
    }
    /**
     * Removes only the first entry whose id equals vo's id, and refreshes even when nothing
     * matched; each id compared must be non-null.
     */
    public void removeAdapterData(TerminalVo vo) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(vo.getId())) {
                data.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Code 0 and any unlisted code, such as 2, get the same label.
     */
    private String getLineStatus(int i) {
        switch (i) {
            case 0:
                return "离线";
            case 1:
                return "在线";
            case 3:
                return "WIFI在线";
            case 5:
                return "GPRS在线";
            case 7:
                return "WIFI/GPRS在线";
            default:
                return "离线";
        }
    }
}
