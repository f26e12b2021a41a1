/*
 * Holds an author's first and last name, readable only through getters.
 */
package live.newscom.models.response;

public class Author {

    String firstName;
    String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
