/*
 * Adds nothing to AMsrStat, so reading one yields a statistics device.
 */
package eltabex.legacy.v172.domain.output;

/** Gas measurement statistic.
 *
 */
public class GasMsrStat extends AMsrStat
{
  static final long serialVersionUID = 1L; 
}
