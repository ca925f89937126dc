/*
 * Feeds a Spinner with server rows, each showing a name, a device-count label, a flag and a second
 * icon. createView first resets the row to a gray zero label. It then either hides the label for a
 * custom proxy host, reuses a cached StatusLabel, or enqueues an HTTP request. For that request,
 * ResponseCallback and DeviceCountTask later fill the position-keyed cache and repaint the
 * captured views on the main thread. The flag and the second icon come from keyword matches on the
 * lower-cased name.
 */
package app.serverlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import app.images.ImageLoader;
import worldvpn.worldvpn.appvpn.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ServerSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final Spinner spinner;
    public final List<ServerEntry> items;
    /**
     * Maps a list position to the label parsed from its last status response. DeviceCountTask
     * writes it on the main looper and createView reads it.
     */
    public final HashMap<Integer, StatusLabel> cache;
    public final OkHttpClient client;
    /**
     * Bound to the main looper, so tasks that ResponseCallback posts here run on the UI thread.
     */
    public final Handler handler;
    public final ImageLoader flagLoader;
    /**
     * A single switch for the whole list, since isEnabled returns it for every position.
     */
    public boolean enabled = true;

    /**
     * The raw List is assigned directly, so its elements must be ServerEntry; createView, getItem
     * and getItemAt read them without checks.
     */
    public ServerSpinnerAdapter(Context context, List items, Spinner spinner) {
        this.context = context;
        this.spinner = spinner;
        this.items = items;
        this.cache = new HashMap<Integer, StatusLabel>();
        this.client = new OkHttpClient();
        this.handler = new Handler(Looper.getMainLooper());
        this.flagLoader = new ImageLoader(context);
    }

    public final ServerEntry getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, true);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, false);
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Shared by the closed spinner view and its drop-down rows. position must be a valid index
     * into items, and the view returned is either the recycled convertView or a newly inflated
     * layout_spinner_item.
     */
    public final View createView(final int position, View convertView, ViewGroup parent, boolean isDropDown) {
        SpinnerItemViews views;
        // The layout is inflated once and its child views are cached as a SpinnerItemViews tag, so
        // recycled rows read the tag instead of searching the view tree again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_spinner_item, parent, false);

            views = new SpinnerItemViews();
            views.background = convertView.findViewById(R.id.layout_bg_server);
            views.onlineLayout = convertView.findViewById(R.id.LinearLayout_spinner_online);
            views.itemText = convertView.findViewById(R.id.spinner_item_txt);
            views.onlineText = convertView.findViewById(R.id.spinner_item_text_online);
            views.onlineImage = convertView.findViewById(R.id.spinner_item_image_online);
            views.flagImage = convertView.findViewById(R.id.spinner_item_image_flag);
            views.simImage = convertView.findViewById(R.id.spinner_item_image_sim);

            convertView.setTag(views);
        } else {
            views = (SpinnerItemViews) convertView.getTag();
        }

        ServerEntry entry = items.get(position);
        // Keywords are matched in lower case, so capitalized names such as "Singapore" match too.
        final String name = entry.name.toLowerCase(Locale.ENGLISH);
        final String host = entry.host;

        // The displayed name keeps its original case; only the keyword matching uses the
        // lower-cased copy.
        views.itemText.setText(entry.name);
        // Resets the label to gray with "0" and "0" before any branch below, so a recycled row
        // never keeps another position's count while its own request is pending.
        bindLabel(views.onlineImage, views.onlineText,
                String.format(Locale.ENGLISH, context.getString(R.string.active_device), "0", "0"),
                ContextCompat.getColor(context, R.color.colorGray));
        // Visibility is restored here because a recycled row may have been hidden by the
        // custom-proxy branch.
        views.onlineLayout.setVisibility(View.VISIBLE);

        // A host equal to the literal CustomProxy sends no request and shows no device count.
        if (host.equals("CustomProxy")) {
            views.onlineLayout.setVisibility(View.GONE);
        } else if (cache.containsKey(position)) {
            StatusLabel label = cache.get(position);
            if (label != null) bindLabel(views.onlineImage, views.onlineText, label.text, label.color);
        } else {
            // Before the status URL is built, one of four ":443@" markers is cut from the host.
            // Each branch removes a fixed count of trailing characters chosen for its marker, and
            // hosts without any marker are used unchanged.
            String onlineUrl = host;
            if (host.contains(":443@www.speedtest.net")) {
                onlineUrl = host.substring(0, host.length() - 23);
            } else if (host.contains(":443@ www.speedtest.net")) {
                onlineUrl = host.substring(0, host.length() - 24);
            } else if (host.contains(":443@www.speeedtest.net")) {
                onlineUrl = host.substring(0, host.length() - 25);
            } else if (host.contains(":443@app.dtac.co.th")) {
                onlineUrl = host.substring(0, host.length() - 19);
            }

            final TextView onlineTextFinal = views.onlineText;
            final ImageView onlineImageFinal = views.onlineImage;

            // The url_total resource is formatted with the trimmed host as its one argument. The
            // callback keeps this row's position and views so the result is cached and drawn for
            // them.
            String url = String.format(context.getString(R.string.url_total), onlineUrl);
            Request request = new Request.Builder().url(url).build();
            ResponseCallback callback = new ResponseCallback(ServerSpinnerAdapter.this, position, onlineImageFinal, onlineTextFinal);
            // The call runs on the client's dispatcher; the callback posts the result to the main
            // looper.
            client.newCall(request).enqueue(callback);
        }

        ImageView flagImage = views.flagImage;
        // Branches are tried in order and the first matching substring wins. For "south africa",
        // the za branch matches on "africa" before the th branch is reached, even though "south"
        // would also hit it.
        String flagName = null;
        if (name.contains("buct") || name.contains("bd") || name.contains("bangladesh") ||
                name.contains("BUCT") || name.contains("BD") || name.contains("BANGLADESH")) {
            flagName = "flag_bd";
        } else if (name.contains("cat") || name.contains("iris") || name.contains("th_cat") ||
                name.contains("CAT") || name.contains("IRIS") || name.contains("TH_CAT")) {
            flagName = "flag_th";
        } else if (name.contains("kh") || name.contains("phnompenh") || name.contains("cambodia") ||
                name.contains("KH") || name.contains("PHNOMPENH") || name.contains("CAMBODIA")) {
            flagName = "flag_kh";
        } else if (name.contains("ph") || name.contains("philippines") || name.contains("PH") || name.contains("PHILIPPINES")) {
            flagName = "flag_ph";
        } else if (name.contains("cl") || name.contains("chl") || name.contains("chile") ||
                name.contains("CL") || name.contains("CHL") || name.contains("CHILE")) {
            flagName = "flag_cl";
        } else if (name.contains("au") || name.contains("aus") || name.contains("australia") ||
                name.contains("AU") || name.contains("AUS") || name.contains("AUSTRALIA")) {
            flagName = "flag_au";
        } else if (name.contains("indonesia") || name.contains("id") || name.contains("INDONESIA") || name.contains("ID")) {
            flagName = "flag_id";
        } else if (name.contains("lao") || name.contains("LAO")) {
            flagName = "flag_la";
        } else if (name.contains("th_bangmod") || name.contains("TH_BANGMOD") || name.contains("bangmod") || name.contains("BANGMOD")) {
            flagName = "flag_th";
        } else if (name.contains("my") || name.contains("malaysia") || name.contains("MY") || name.contains("MALAYSIA")) {
            flagName = "flag_my";
        } else if (name.contains("th_inet") || name.contains("TH_INET") || name.contains("inet") || name.contains("INET") ||
                name.contains("th_ready") || name.contains("TH_READY") || name.contains("ready") || name.contains("READY") ||
                name.contains("th_sheeplink") || name.contains("TH_SHEEPLINK") || name.contains("metrabyte") || name.contains("METRABYTE")) {
            flagName = "flag_th";
        } else if (name.contains("za") || name.contains("south-africa") || name.contains("africa") ||
                name.contains("ZA") || name.contains("SOUTH-AFRICA") || name.contains("AFRICA")) {
            flagName = "flag_za";
        } else if (name.contains("ca") || name.contains("canada") || name.contains("CA") || name.contains("CANADA")) {
            flagName = "flag_ca";
        } else if (name.contains("th") || name.contains("thailand") || name.contains("TH") ||
                name.contains("THAILAND") || name.contains("thai") || name.contains("THAI")) {
            flagName = "flag_th";
        } else if (name.contains("ge") || name.contains("de") || name.contains("germany") ||
                name.contains("GE") || name.contains("DE") || name.contains("GERMANY")) {
            flagName = "flag_de";
        } else if (name.contains("hk") || name.contains("hongkong") || name.contains("HK") || name.contains("HONGKONG")) {
            flagName = "flag_hk";
        } else if (name.contains("jp") || name.contains("japan") || name.contains("JP") || name.contains("JAPAN")) {
            flagName = "flag_jp";
        } else if (name.contains("kr") || name.contains("south korea") || name.contains("korea") ||
                name.contains("KR") || name.contains("SOUTH KOREA") || name.contains("KOREA")) {
            flagName = "flag_kr";
        } else if (name.contains("sg") || name.contains("singapore") || name.contains("SG") || name.contains("SINGAPORE")) {
            flagName = "flag_sg";
        } else if (name.contains("us") || name.contains("usa") || name.contains("US") || name.contains("USA")) {
            flagName = "flag_us";
        } else if (name.contains("uk") || name.contains("UK")) {
            flagName = "flag_uk";
        } else if (name.contains("vn") || name.contains("vietnam") || name.contains("VN") || name.contains("VIETNAM")) {
            flagName = "flag_vn";
        } else if (name.contains("zcom") || name.contains("ZCOM")) {
            flagName = "flag_th";
        } else if (name.contains("in") || name.contains("india") || name.contains("IN") || name.contains("INDIA")) {
            flagName = "flag_in";
        }

        // Names that matched a keyword go to flagLoader; names with no match fall back to the
        // launcher icon.
        if (flagName != null) flagLoader.load(flagName, flagImage);
        else flagImage.setImageResource(R.mipmap.ic_launcher);

        // The second icon is chosen by three name keywords, each with its own drawable. Any other
        // name gets the check icon tinted with the accent color, which is why the filter is
        // cleared first.
        ImageView simImage = views.simImage;
        // A recycled row may still carry the fallback icon's tint.
        simImage.clearColorFilter();
        if (name.contains("dtac") || name.contains("DTAC") || name.contains("Dtac")) {
            simImage.setImageResource(R.drawable.dtac);
        } else if (name.contains("true") || name.contains("TRUE") || name.contains("True")) {
            simImage.setImageResource(R.drawable.truemove);
        } else if (name.contains("ais") || name.contains("AIS") || name.contains("Ais")) {
            simImage.setImageResource(R.drawable.ais);
        } else {
            simImage.setImageResource(R.drawable.ic_done);
            simImage.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        }

        // In the drop-down, the selected position gets the spin_select background and
        // accent-colored text. Other rows get a transparent background and black text, which also
        // undoes the highlight on recycled rows.
        if (isDropDown) {
            if (position == spinner.getSelectedItemPosition()) {
                views.background.setBackgroundColor(context.getResources().getColor(R.color.spin_select));
                views.itemText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                views.background.setBackgroundColor(Color.TRANSPARENT);
                views.itemText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        } else {
            // The closed spinner shows the drop-down arrow in the second icon slot, replacing the
            // icon chosen above.
            views.simImage.setImageResource(R.drawable.drop_down);
        }

        return convertView;
    }

    /**
     * Makes the text visible, colors it, and tints the status image with the same color. It is
     * used for default, cached and freshly parsed labels alike.
     */
    public final void bindLabel(ImageView image, TextView text, String value, int color) {
        text.setVisibility(View.VISIBLE);
        text.setText(value);
        text.setTextColor(color);
        image.setColorFilter(color);
    }
}
