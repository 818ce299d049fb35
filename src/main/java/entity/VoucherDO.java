package entity;

/**
 * Account and password of one database.
 */
public class VoucherDO {

    private String account;

    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
