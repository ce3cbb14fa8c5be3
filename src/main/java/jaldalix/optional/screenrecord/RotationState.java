/*
 * Holds one of four screen orientations as an int and answers queries about it. The setter accepts
 * any int, so for an unlisted value every is- check returns false.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;

public class RotationState {
  public static ChangeQuickRedirect changeQuickRedirect;
  public static final int PORTRAIT = 0;
  public static final int LANDSCAPE = 1;
  public static final int REVERSE_PORTRAIT = 2;
  public static final int REVERSE_LANDSCAPE = 3;

  private int rotationState = PORTRAIT;

  public int getRotationState() {
    return rotationState;
  }

  public void setRotationState(int rotationState) {
    this.rotationState = rotationState;
  }

  public boolean isReverseLandscape() {
    return rotationState == REVERSE_LANDSCAPE;
  }

  public boolean isLandscape() {
    return rotationState == LANDSCAPE;
  }

  public boolean isPortrait() {
    return rotationState == PORTRAIT;
  }

  public boolean isReversePortrait() {
    return rotationState == REVERSE_PORTRAIT;
  }

  /**
   * Maps both landscape states to 2 and every other value, including unlisted ones, to 0.
   */
  public int getRotation() {
    return rotationState == LANDSCAPE || rotationState == REVERSE_LANDSCAPE ?
        2 : 0;
  }
}
