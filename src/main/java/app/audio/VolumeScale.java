/*
 * Maps an input value linearly from -48..-1 onto 0..100, clamping anything outside that range, and
 * reports where -48 sits on a fixed range 60 wide.
 */
package app.audio;

public class VolumeScale {

  public static final double RANGE = Math.abs(-48.0) + Math.abs(12.0);

  private double m_minInput = -48.0;
  private double m_maxInput = -1.0;
  private double m_minOutput = 0.0;
  private double m_maxOutput = 100.0;
  private double m_scale = (m_maxOutput - m_minOutput) / (m_maxInput - m_minInput);
  /**
   * With these defaults the slope is 100/47 and the offset is about 102.13, so -48 maps to 0,
   * -24.5 to 50 and -1 to 100.
   */
  private double m_transform = m_scale * (m_minOutput - m_maxInput) + m_maxOutput;

  public float scale(float value) {

    double l_volume = (m_scale * value + m_transform);
    if (l_volume < m_minOutput) {
      l_volume = m_minOutput;
    } else if (l_volume > m_maxOutput) {
      l_volume = m_maxOutput;
    }

    return (float) l_volume;
  }

  /**
   * Get the position of the -48 threshold within {@link #RANGE}.
   *
   * @return percentage as integer (0..100)
   */
  public static int getThresholdPercent() {
    // 48 / 60 of 100 gives 80; the cast truncates any fraction.
    return (int) (100 * (Math.abs(-48.0) / RANGE));
  }
}
