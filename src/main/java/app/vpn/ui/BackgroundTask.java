/*
 * Runs one of three jobs chosen by mode, and each job casts the stored context to the type it
 * expects. Mode 1 downloads text from the address AppConfig.CheckTotal() returns, hands it to
 * MainOnline, and posts an OnlineLoadTask with the outcome to MainOnline's handler. Mode 0 shows a
 * short payload-update failure toast on an OpenVPNClient. Every other mode closes an
 * InjectorService's sockets, interrupts its worker thread, disconnects its connection and stops
 * its tunnel.
 */
package app.vpn.ui;

import android.content.ContextWrapper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import config.AppConfig;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.getOnline.MainOnline;
import net.alrolin.openvpn.service.InjectorService;

import app.server.OnlineLoadTask;

import worldvpn.worldvpn.appvpn.R;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final ContextWrapper context;

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // For any mode other than 0 and 1 the context must be an InjectorService, or the
                // cast throws ClassCastException; requireNonNull then rejects a null context.
                final InjectorService injectorService = (InjectorService) this.context;

                Objects.requireNonNull(injectorService);
                // All teardown steps share one try, so an exception from any close or stop ends
                // the sequence at that step and is only printed.
                try {
                    if (injectorService.serverSocket != null) {
                        injectorService.serverSocket.close();
                        injectorService.serverSocket = null;
                    }
                    if (injectorService.localSocket != null) {
                        injectorService.localSocket.close();
                    }

                    if (injectorService.proxySocket != null) {
                        injectorService.proxySocket.close();
                        injectorService.proxySocket = null;
                    }

                    if (injectorService.remoteSocket != null) {
                        injectorService.remoteSocket.close();
                        injectorService.remoteSocket = null;
                    }

                    if (injectorService.workerThread != null) {
                        injectorService.workerThread.interrupt();
                    }

                    if (injectorService.connection != null) {
                        injectorService.connection.disconnect();
                    }

                    if (injectorService.tunnel != null) {
                        injectorService.tunnel.stop();
                        injectorService.tunnel = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:

                // Stays 0 unless the body was read and handed over, so the OnlineLoadTask learns
                // whether loading worked.
                int loaded = 0;
                final MainOnline mainOnline = (MainOnline) this.context;
                Objects.requireNonNull(mainOnline);

                try {
                    // This is blocking network I/O, which Android rejects on the main thread; the
                    // result reaches the UI only through mainOnline.handler.
                    final URL url = new URL(AppConfig.CheckTotal());
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    // Any status but 200 skips reading, which leaves loaded at 0 and setOnlineData
                    // uncalled.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        final StringBuilder sb = new StringBuilder();
                        String output;
                        // readLine drops line breaks, so a body with the lines "a" and "b" reaches
                        // setOnlineData as "ab".
                        while ((output = br.readLine()) != null) {
                            sb.append(output);
                        }
                        br.close();
                        mainOnline.setOnlineData(sb.toString());
                        loaded = 1;
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Log.d("MainOnline", String.valueOf(e.getLocalizedMessage()));
                }
                // Posted whether or not the request succeeded, even after an exception, so the UI
                // always gets a result of 1 or 0.
                mainOnline.handler.post(new OnlineLoadTask(mainOnline, loaded));
                break;
            case 0:
                OpenVPNClient activity = (OpenVPNClient) this.context;

                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.update_payload_failed) + "", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public BackgroundTask(final ContextWrapper context, final int i) {
        super();
        this.mode = i;
        this.context = context;
    }
}
