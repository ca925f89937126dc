/*
 * Looks up a server row's views once, when the holder is created. It keeps the flag image, heading
 * and total text in fields that ServerAdapter fills on each bind, so scrolling reuses them without
 * new lookups.
 */
package app.server;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import worldvpn.worldvpn.appvpn.R;

public final class ServerViewHolder extends  RecyclerView.ViewHolder {
    public ImageView flag;
    public TextView serverHead;
    public TextView total;

    public ServerViewHolder(View itemView) {
        super(itemView);
        LinearLayout layout    = itemView.findViewById(R.id.group_online);
        // findViewById returns null when the inflated layout lacks the id, so binding would then
        // fail with a NullPointerException on this field.
        flag      = itemView.findViewById(R.id.flagServer);
        serverHead      = itemView.findViewById(R.id.server_head);
        TextView sub      = itemView.findViewById(R.id.server_online_ais);
        TextView result      = itemView.findViewById(R.id.server_online_dtac);
        TextView serverOnline      = itemView.findViewById(R.id.server_online_true);
        total      = itemView.findViewById(R.id.total);
        ImageView ic_device      = itemView.findViewById(R.id.ic_device);
    }
}
