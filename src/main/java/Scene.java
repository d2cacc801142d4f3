/** Scene flags; flag 1 is 0 while the game loads, which blacks the screen out. */
public class Scene {
    /**
     * run sets flag 1 to -1 once loading ends.
     */
    int[] flags = {0, 0};
}
