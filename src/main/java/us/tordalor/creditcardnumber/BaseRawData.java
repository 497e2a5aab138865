package us.tordalor.creditcardnumber;

import us.fatehi.creditcardnumber.ClearableStringData;

/**
 * Shares raw string storage. Subclasses supply exceedsMaximumLength.
 */
public abstract class BaseRawData
  implements RawData
{

  private final ClearableStringData rawData;

  protected BaseRawData(final String rawData)
  {
    this.rawData = new ClearableStringData(rawData);
  }

  @Override
  public void clearRawData()
  {
    rawData.clearData();
  }

  @Override
  public String getRawData()
  {
    return rawData.getData();
  }

  @Override
  public boolean hasRawData()
  {
    return rawData.hasData();
  }

}
