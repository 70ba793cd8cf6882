/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

/**
 * A search: its text, the user it is made for, the fields wanted and whether facets are.
 */
public class Query {

    private final String text;
    private User user = new User("");
    private boolean facetsEnabled = true;
    private String[] fields = new String[0];

    public Query(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the user, whose id is empty when there is none
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isFacetsEnabled() {
        return facetsEnabled;
    }

    public void setFacetsEnabled(boolean facetsEnabled) {
        this.facetsEnabled = facetsEnabled;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String... fields) {
        this.fields = fields;
    }
}
