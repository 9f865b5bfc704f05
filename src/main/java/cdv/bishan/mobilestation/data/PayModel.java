package cdv.bishan.mobilestation.data;

/**
 * Payment parameters from gotoPay: the payment page's address and the query string to add to it.
 */
public class PayModel {
    private String url;
    private String param;

    public String getUrl() {
        return url;
    }

    public String getParam() {
        return param;
    }
}
