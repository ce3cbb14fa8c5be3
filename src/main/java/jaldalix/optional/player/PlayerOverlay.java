package jaldalix.optional.player;

/**
 * The player's own overlays: a ControlComponent under the name the views implement.
 */
public interface PlayerOverlay extends ControlComponent {
}
