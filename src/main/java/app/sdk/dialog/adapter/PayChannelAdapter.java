/*
 * Supplies rows for a list of pay channels. Each row shows the channel's title and an icon fetched
 * through the HttpDispatcher request queue, and the row at selectedIndex is highlighted. Rows are
 * recycled through a ViewHolder kept in the row's tag. The icon view's tag holds the row's
 * PayChannel so that BitmapResponseListener can drop bitmaps for rebound rows. Changes to items or
 * selectedIndex appear only when rows are bound again.
 */
package app.sdk.dialog.adapter;

import lib.http.util.BitmapRequest;
import sdk.http.core.request.util.SdkUtils;
import app.net.request.HttpDispatcher;
import app.sdk.dialog.model.PayChannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<PayChannel> items;

    public Context context;

    /**
     * -1 matches no position, so no row is highlighted.
     */
    public int selectedIndex = -1;

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public PayChannelAdapter(Context context, List<PayChannel> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the id lookups by resource name happen only for a new view. The holder
        // stored as the tag lets recycled views skip them.
        if (convertView == null) {
            convertView = inflater.inflate(SdkUtils.getResourceIdOfType("layout","kkkkt_list_pay_item"), null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_iv_pay"));
            holder.title = convertView.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_pay"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).title);
        // A recycled row drops the old channel's icon, and only its own channel's icon is shown.
        holder.icon.setImageDrawable(null);
        holder.icon.setTag(items.get(position));
        if (!TextUtils.isEmpty(items.get(position).iconUrl)) {
            // A request is queued on every bind, including a rebind of the same position. RGB_565
            // stores 2 bytes per pixel with no alpha.
            BitmapRequest imageRequest = new BitmapRequest(items.get(position).iconUrl,
                    new BitmapResponseListener(this, holder.icon), 0, 0,
                    ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                    new ErrorResponseListener(this));
            HttpDispatcher.getInstance().getRequestQueue().add(imageRequest);
        }

        // Example: with selectedIndex 2, position 2 gets the deep blue background and the selected
        // state. Every other row is reset to white, which a recycled view that was highlighted
        // needs.
        if (position == selectedIndex) {
            convertView.setBackgroundColor(context.getResources().getColor(SdkUtils.getResourceIdOfType("color", "ddddw_deep_blue")));
            convertView.setSelected(true);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setSelected(false);
        }


        return convertView;
    }
}
