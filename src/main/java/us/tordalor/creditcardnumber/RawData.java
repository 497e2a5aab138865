package us.tordalor.creditcardnumber;

public interface RawData
{

  boolean exceedsMaximumLength();

  void clearRawData();

  String getRawData();

  /**
   * Lets callers check for stored text before calling getRawData.
   */
  boolean hasRawData();
}
