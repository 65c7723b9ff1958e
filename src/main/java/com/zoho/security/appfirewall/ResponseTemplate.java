/*
 * Builds the HTML pages returned after learned firewall rules are populated or cleaned, with one
 * success page and one error page for each step. The success pages name the service from
 * SecurityFilterProperties. The error pages show the exception message, and the population error
 * page also links to the learned-data cleaning URL from AppFirewallDataPopulation.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityFilterProperties;

public class ResponseTemplate
{
  static String getDataPopulationSuccessResponse()
  {
    return "<h2 align=\"center\"><font color=\"green\">Application Firewall</font></h2>"
               + "<br/><div align=\"center\"> Application Firewall Rules are populated for the service : "+SecurityFilterProperties.getServiceName()+"</div>";
  }
  
  static String getDataPopulationErrorResponse(Exception ex)
  {
    // The message is concatenated straight into the markup, so a null message from getMessage
    // appears as the text null.
    StringBuilder exceptionResponse = new StringBuilder();
    exceptionResponse.append("<h2 align=\"center\"><font color=\"red\">Exception Occurred</font></h2>")
                     .append("<br/><div>")
                     .append("        <table name=\"restable\" align=\"center\">")
                     .append("                <tr>")
                     .append("                        <td><font color=\"green\">Exception</font></td>")
                     .append("                        <td>: "+ex.getMessage()+"</td>")
                     .append("                </tr>")
                     .append("        </table>")
                     .append("</div>")
                     .append("<div>")
                     .append("        <p>If Exception occurred due to the DB Rule already defined . Invoke the below URL to clean the learned data in memory</p>")
                     .append("        <a href=\""+AppFirewallDataPopulation.getLearnedDataCleaningURL()+"\">link</a>")
                     .append("</div>");
    return exceptionResponse.toString();
  }
  
  /**
   * Reads the service name at call time, so the page reflects the current SecurityFilterProperties
   * value.
   */
  static String getLearnedDataCleaningSuccessResponse()
  {
    return "<h2 align=\"center\"><font color=\"green\">Application Firewall</font></h2>"
        + "<br/><div align=\"center\"> Application Firewall Rules are cleaned from memory for the service : "+SecurityFilterProperties.getServiceName()+"</div>";
  }

  static String getLearnedDataCleaningErrorResponse(Exception ex)
  {
    // Uses the same table layout as the population error page but without the cleaning link.
    StringBuilder exceptionResponse = new StringBuilder();
    exceptionResponse.append("<h2 align=\"center\"><font color=\"red\">Exception Occurred</font></h2>")
    .append("<br/><div>")
    .append("        <table name=\"restable\" align=\"center\">")
    .append("                <tr>")
    .append("                        <td><font color=\"green\">Exception</font></td>")
    .append("                        <td>: "+ex.getMessage()+"</td>")
    .append("                </tr>")
    .append("        </table>")
    .append("</div>");
    return exceptionResponse.toString();
  }
}
