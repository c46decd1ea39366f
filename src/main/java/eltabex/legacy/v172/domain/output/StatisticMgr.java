package eltabex.legacy.v172.domain.output;

import eltabex.domain.Composite;

/**
 * Holds measurement statistics and accepts only IMeasurementStat elements.
 */
public class StatisticMgr extends Composite<IMeasurementStat>
{
  static final long serialVersionUID = 1L;

  public StatisticMgr()
  {
    // Created with an empty name.
    super("", IMeasurementStat.class);
  }

}
