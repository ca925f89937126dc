package net.alrolin.openvpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The system's side of VpnService.Builder.establish(), which Robolectric leaves null: a file stands for the tun device. */
@Implements(VpnService.Builder.class)
public class CoreStandInShadowBuilder {
  @Implementation
  protected ParcelFileDescriptor establish() throws IOException {
    File tun = File.createTempFile("tun", null);
    tun.deleteOnExit();
    return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
  }
}
