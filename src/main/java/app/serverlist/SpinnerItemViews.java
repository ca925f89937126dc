/*
 * Holds one spinner row's child views, stored as the row's tag so recycled rows skip repeated
 * findViewById lookups.
 */
package app.serverlist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SpinnerItemViews {
    public LinearLayout background, onlineLayout;
    public TextView itemText;
    public TextView onlineText;
    public ImageView onlineImage;
    public ImageView flagImage;
    public ImageView simImage;
}
