package payload;

/**
 * One entry of the stored payload list ("newPayload" JSON, array "payload").
 */
public final class PayloadItem {
    public String type;
    public String name;
    public String detail;
    public String payload;
    public String proxy;
    public String port;
}
