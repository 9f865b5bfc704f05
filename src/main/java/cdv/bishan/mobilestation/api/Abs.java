package cdv.bishan.mobilestation.api;

/**
 * A server reply: status "1" means success, otherwise msg says why.
 */
public class Abs {
    public String status;
    public String msg;
}
