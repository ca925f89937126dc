package net.alrolin.openvpn;

import java.util.HashMap;
import java.util.Map;

import o2.p_2;

import p2.i_2;

/**
 * @noinspection ALL
 */
public final class OpenVPNClientFiles extends i_2 {

        public   OpenVPNClientFiles(String url, p_2.b_2 listener1, p_2.a_2 listener2) {
            super(1, url, listener1, listener2);

        }

        @Override
        public final Map<String, String> p() {
            HashMap<String, String> params = new HashMap<>();
            params.put("Files", "Files");

            params.put("PassFile", "PassFile");
            params.put("VersionFile", "VersionFile");

            params.put("MessageFileEn", "MessageFileEn");
            params.put("MessageFileMy", "MessageFileMy");
            params.put("MessageFileTh", "MessageFileTh");
            return params;
        }



}
