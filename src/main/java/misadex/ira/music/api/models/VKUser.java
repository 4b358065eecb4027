/*
 * Plain VK user record. The no-argument constructor leaves id at 0, which isEmpty reads as no
 * profile loaded yet.
 */
package misadex.ira.music.api.models;

public class VKUser {
    public int id;
    public String firstName;
    public String lastName;

    public VKUser() {
    }

    public VKUser(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public boolean isEmpty() {
        return id == 0;
    }
}
