package Model;

/**
 * Request body with a name. A field left null is omitted from the JSON.
 */
public class APIv3GeneralRequest {
    private String name;

    public APIv3GeneralRequest(){}

    public void setName(String name) {
        this.name = name;
    }
}
