package eltabex.legacy.v172.domain.output;

import java.io.ObjectStreamException;

import eltabex.domain.Composite;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;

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

  /**
   * Statistics are devices now: the category becomes a devices category holding them (statistics
   * read from files older than this layout arrive as they were, and are converted here).
   */
  private Object readResolve() throws ObjectStreamException
  {
    DeviceManager devices = new DeviceManager();
    for (Object stat : getMembers())
      devices.add(stat instanceof AMsrStat msrStat ? msrStat.toDevice() : (IDevice) stat);
    return devices;
  }

}
