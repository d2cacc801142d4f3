/** An entry of the list screen. */
public class Task {
    /**
     * The text of this entry's row on the selection screen.
     */
    String name;

    Task(String name) {
        this.name = name;
    }
}
