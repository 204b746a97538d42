// Stand-in for the ONE store IAP SDK v16 (com.skplanet.dodo), which Maven Central does not serve.
package com.skplanet.dodo.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }
}
