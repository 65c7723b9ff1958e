/*
 * Models SMTP access as a resource rule that is read from an XML element or built from a boolean,
 * and written back as a self-closing element.
 */
package com.zoho.security.appfirewall;

import org.w3c.dom.Element;

/**
 * Carries only the sync flag. toString begins with the element name, so toXMLString yields <smtp
 * sync="..." />.
 */
public class SMTPAccessRule extends ResourceAccessRule
{
  /**
   * Only a case-insensitive "true" sets sync; an absent or other value leaves it false.
   */
  public SMTPAccessRule(Element element)
  {
    super.sync =   "true".equalsIgnoreCase(element.getAttribute("sync"));
  }
  public SMTPAccessRule(boolean sync)
  {
    super.sync = sync;
  }
  
  @Override
  public RESOURCE_TYPE getResourceType()
  {
    return RESOURCE_TYPE.SMTP;
  }
  
  public String toXMLString()
  {
    return new StringBuilder()
                     .append("<")
                     .append(this.toString())
                     .append(" />")
                     .toString();
  }
  
  @Override
  public String toString()
  {
    // Uses the attribute name the Element constructor reads.
    return new StringBuilder().append("smtp sync=\"").append(
        sync).append("\"").toString();
  }
}
