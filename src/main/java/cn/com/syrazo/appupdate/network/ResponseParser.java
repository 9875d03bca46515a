package cn.com.syrazo.appupdate.network;

import org.json.JSONObject;

/**
 * Reads the server's envelope: Code 0 is success.
 */
public class ResponseParser {
    private final JSONObject response;

    public ResponseParser(JSONObject response) {
        this.response = response;
    }

    public boolean isOk() {
        return response.optInt("Code", -1) == 0;
    }
}
