package us.tordalor.creditcardnumber;

/**
 * Implementations pair a numeric value with a readable description.
 */
interface ServiceCodeType
{

  String getDescription();

  int getValue();

}
