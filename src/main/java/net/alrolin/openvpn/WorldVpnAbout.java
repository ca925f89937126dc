package net.alrolin.openvpn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.vpn.ui.DialogActionListener;
import app.vpn.ui.DialogToggleListener;
import app.vpn.ui.PanelToggleListener;
import app.vpn.ui.ProsimResponseHandler;
import app.vpn.ui.ToggleVisibilityListener;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import storage.PreferenceStore;

import config.AppConfig;

import core.RequestQueues;

import org.json.JSONException;
import org.json.JSONObject;

import task.RefreshTask;

import worldvpn.worldvpn.appvpn.R;

/**
 * The about screen: the app's name and version, and the backend's "prosim" data (one promotion
 * text per SIM carrier), each carrier in a card that a tap opens and closes. The stored data shows
 * at once; the backend's answer (ProsimResponseHandler) replaces it.
 */
public class WorldVpnAbout extends AppCompatActivity {
    public PreferenceStore prefs;
    public NetworkHelper networkHelper;
    public RefreshTask loadingDialog;
    /** The last stored prosim object; empty until the backend has answered once. */
    public JSONObject prosim = new JSONObject();
    public ViewGroup contentRoot, rootLayout, panelRoot, cardLayout, dtacCard;
    // dtac card (DialogToggleListener), true card (PanelToggleListener), ais card (ToggleVisibilityListener):
    // the full text, the one-line text, the open icon and the close icon of each.
    public View infoPanel, infoPanelAlt, summaryPanel, summaryPanelAlt;
    public View firstPanel, secondPanel, thirdPanel, fourthPanel;
    public View expandedSection, collapsedSection, expandIcon, collapseIcon;
    public TextView versionText, updateText;
    public Button refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        prefs = new PreferenceStore(this);
        networkHelper = new NetworkHelper(this);
        contentRoot = rootLayout = findViewById(R.id.about_root);
        versionText = findViewById(R.id.about_version);
        updateText = findViewById(R.id.about_update);
        refreshButton = findViewById(R.id.about_refresh);
        dtacCard = findViewById(R.id.card_dtac);
        infoPanel = findViewById(R.id.dtac_full);
        infoPanelAlt = findViewById(R.id.dtac_short);
        summaryPanel = findViewById(R.id.dtac_less);
        summaryPanelAlt = findViewById(R.id.dtac_more);
        panelRoot = findViewById(R.id.card_true);
        firstPanel = findViewById(R.id.true_full);
        secondPanel = findViewById(R.id.true_short);
        thirdPanel = findViewById(R.id.true_less);
        fourthPanel = findViewById(R.id.true_more);
        cardLayout = findViewById(R.id.card_ais);
        expandedSection = findViewById(R.id.ais_full);
        collapsedSection = findViewById(R.id.ais_short);
        collapseIcon = findViewById(R.id.ais_less);
        expandIcon = findViewById(R.id.ais_more);
        dtacCard.setOnClickListener(new DialogToggleListener(this, 0));
        panelRoot.setOnClickListener(new PanelToggleListener(this, 1));
        cardLayout.setOnClickListener(new ToggleVisibilityListener(this, 2));
        refreshButton.setOnClickListener(new DialogActionListener(this, 2));
        applyProsim();
        updateViews();
        updateLabels();
        updateButtons();
        // Opening fetches quietly: the loading dialog and the "updated" toast are for a tap on refresh.
        if (networkHelper.isAvailable()) refreshData();
    }

    /** Asks the backend for the prosim data; the answer goes to ProsimResponseHandler. */
    public final void refreshData() {
        RequestQueues.of(this).add(new StringRequest(Request.Method.GET, AppConfig.server() + "/prosim",
                new ProsimResponseHandler(this), error -> {
                    // A failed refresh ends it: the next answer is a quiet one again.
                    prefs.putInt("prosim_refresh_check", 0);
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_prosim), Toast.LENGTH_SHORT).show();
                }));
    }

    /** Reads the stored prosim object; stored text that is not JSON leaves the last one. */
    public final void applyProsim() {
        try {
            prosim = new JSONObject(prefs.getString("prosim", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Each card's full and one-line text is its carrier's promotion. */
    public final void updateViews() {
        setCardText(infoPanel, infoPanelAlt, "dtac");
        setCardText(firstPanel, secondPanel, "true");
        setCardText(expandedSection, collapsedSection, "ais");
    }

    public final void setCardText(View full, View oneLine, String carrier) {
        ((TextView) full).setText(prosim.optString(carrier));
        ((TextView) oneLine).setText(prosim.optString(carrier));
    }

    /** The app's name and version, and the date of the prosim data. */
    public final void updateLabels() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        versionText.setText(getString(R.string.about_version, getString(R.string.app_name), version));
        updateText.setText(getString(R.string.last_update, prosim.optString("update", "-")));
    }

    /** A carrier card can be tapped only when that carrier has a promotion, so only those show. */
    public final void updateButtons() {
        dtacCard.setVisibility(prosim.optString("dtac").isEmpty() ? View.GONE : View.VISIBLE);
        panelRoot.setVisibility(prosim.optString("true").isEmpty() ? View.GONE : View.VISIBLE);
        cardLayout.setVisibility(prosim.optString("ais").isEmpty() ? View.GONE : View.VISIBLE);
    }
}
