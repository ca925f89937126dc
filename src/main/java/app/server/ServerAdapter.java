/*
 * Binds ServerItem rows into one list layout. For each row it picks a flag image by testing the
 * server name against an ordered chain of substrings, where the first match wins, then fills the
 * heading and device-total text. Row views come from ServerViewHolder, and every flag is loaded
 * through one ImageLoader per adapter.
 */
package app.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.images.ImageLoader;

import worldvpn.worldvpn.appvpn.R;

public final class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * The list holds Object, but onBindViewHolder casts each entry to ServerItem, so any other
     * type throws ClassCastException when it is bound.
     */
    public final List<Object> items;
    public final ImageLoader flagLoader;

    public ServerAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        this.flagLoader = new ImageLoader(context);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row inflates the same layout; attachToRoot is false
        // because RecyclerView attaches item views itself.
        return new ServerViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_online, parent, false));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ServerViewHolder.
        ServerViewHolder vh = (ServerViewHolder) holder;
        ServerItem item = (ServerItem) items.get(position);
        // Order decides ties, because a name can contain several keys: "us_aa" matches "aa" here
        // and gets flag_ca; "cat" is tested before "ca", so it gets flag_th; "aus" matches "au"
        // before "us". Each check is only all-lowercase or all-uppercase, so a mixed-case name
        // such as "Jp" matches neither form.
        if(item.name.contains("aa") || item.name.contains("AA")) {
            flagLoader.load("flag_ca", vh.flag);
        } else if(item.name.contains("buct") || item.name.contains("BUCT")) {
            flagLoader.load("flag_bd", vh.flag);
        } else if(item.name.contains("cat") || item.name.contains("CAT") || item.name.contains("th_cat") || item.name.contains("TH_CAT")) {
            flagLoader.load("flag_th", vh.flag);
        } else if(item.name.contains("au") || item.name.contains("AU")) {
            flagLoader.load("flag_au", vh.flag);
        } else if(item.name.contains("my") || item.name.contains("MY")) {
            flagLoader.load("flag_my", vh.flag);
        } else if(item.name.contains("th_bangmod") || item.name.contains("TH_BANGMOD") || item.name.contains("th_inet") || item.name.contains("TH_INET") || item.name.contains("th_metra") || item.name.contains("TH_METRA") || item.name.contains("th_ready") || item.name.contains("TH_READY") || item.name.contains("th_sheeplink") || item.name.contains("TH_SHEEPLINK")) {
            flagLoader.load("flag_th", vh.flag);
        } else if(item.name.contains("ca") || item.name.contains("CA")) {
            flagLoader.load("flag_ca", vh.flag);
        } else if(item.name.contains("th") || item.name.contains("TH")) {
            flagLoader.load("flag_th", vh.flag);
        } else if(item.name.contains("ge") || item.name.contains("GE")) {
            flagLoader.load("flag_de", vh.flag);
        } else if(item.name.contains("hk") || item.name.contains("HK")) {
            flagLoader.load("flag_hk", vh.flag);
        } else if(item.name.contains("jp") || item.name.contains("JP")) {
            flagLoader.load("flag_jp", vh.flag);
        } else if(item.name.contains("kr") || item.name.contains("KR")) {
            flagLoader.load("flag_kr", vh.flag);
        } else if(item.name.contains("sg") || item.name.contains("SG")) {
            flagLoader.load("flag_sg", vh.flag);
        } else if(item.name.contains("uk") || item.name.contains("UK")) {
            flagLoader.load("flag_uk", vh.flag);
        } else if(item.name.contains("us") || item.name.contains("US")) {
            flagLoader.load("flag_us", vh.flag);
        } else if(item.name.contains("zcom") || item.name.contains("ZCOM")) {
            flagLoader.load("flag_th", vh.flag);
        } else if(item.name.contains("in") || item.name.contains("IN")) {
            flagLoader.load("flag_in", vh.flag);
        } else {
            // A name with no match gets the launcher icon, set explicitly so a recycled row does
            // not keep the image from its previous binding.
            vh.flag.setImageResource(R.mipmap.ic_launcher);
        }
        String head = context.getString(R.string.server_prompt)+" "+item.name;
        vh.serverHead.setText(head);
        // The text is joined by plain concatenation, so a deviceCount of 12 shows as the total
        // string, then 12, then the device string, separated by spaces.
        String total = context.getString(R.string.total)+" "+item.deviceCount+" "+context.getString(R.string.device);
        vh.total.setText(total);
    }
}
