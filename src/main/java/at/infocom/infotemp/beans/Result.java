package at.infocom.infotemp.beans;

/**
 * One stored row of the unsent records table: its row id and its stored request JSON text.
 */
public class Result {

    private String id;
    private String value;

    public Result(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
