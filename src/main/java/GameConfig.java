/**
 * The project's own settings.
 */
final class GameConfig {

    /** How many splash logos paintLogo shows: logo0.png and logo1.png. */
    static final int logoCount = 2;

    private GameConfig() {
    }
}
