package entity;

import java.util.Arrays;
import java.util.List;

/**
 * One database row from the database sheet; the account text is kept as its lines.
 */
public class DbInfoVO {

    private String name;

    private List<String> info;

    public String getName() {
        return this.name;
    }

    public List<String> getInfo() {
        return this.info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(String info) {
        this.info = info == null ? Arrays.asList() : Arrays.asList(info.split("\n"));
    }
}
