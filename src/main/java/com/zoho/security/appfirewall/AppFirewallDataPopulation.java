package com.zoho.security.appfirewall;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.URLRule;
import com.zoho.security.appfirewall.util.SecurityXML;
import com.zoho.security.appfirewall.util.Util;
import com.zoho.security.appfirewall.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * AppFirewallDataPopulation is used to populate App Firewall rules into security*.xml files and to clean
 * the learned data from memory
 */
public class AppFirewallDataPopulation
{
    private static final Logger LOGGER = Logger.getLogger(AppFirewallDataPopulation.class.getName());

    /**
     * To specify whether all contents of the file needs to be cleaned/populated
     */
    public static final int ALL = 0;

    /**
     * To specify whether all files contents needs to be cleaned/populated
     */
    public static final int FILE = 1;

    /**
     * App Firewall rule population URL
     */
    private static final String LEARNED_DATA_POPULATION_URL = "/zsec/appfirewall/populatelearneddata";

    /**
     * learned data cleaning URL
     */
    private static final String LEARNED_DATA_CLEANING_URL = "/zsec/appfirewall/cleanlearneddata";

    /**
     * Files which needs to be excluded while populating the App Firewall rules
     */
    private static final ArrayList<String> FILEEXCLUDES = new ArrayList<String>();

    static
    {
        FILEEXCLUDES.add("security-common.xml");
        FILEEXCLUDES.add("security-properties.xml");
    }

    /**
     * "learnModeEnabledContexts" contains the context name that has learn mode enabled list
     */
    private static List<String> learnModeEnabledContexts = new ArrayList<String> ();

    /**
     * "configMap" contains the security config of each context, keyed by context name
     */
    private static Map<String, Element> configMap = new HashMap<String, Element>();

    /**
     * Checks whether the request URL is App Firewall specific URL,
     * <ul>
     * <li>Populate the learned datas to the security*.xml </li>
     * <li>Clean the learned datas from memory</li>
     * </ul>
     *
     * @param request
     * The HTTP request received by the servlet container
     *
     * @param response
     * The HTTP response returned by the servlet container
     *
     * @return boolean
     * true - if the request URL is App firewall specific URL
     * false - if the request URL is not an App Firewall Specific URL
     */
    public static boolean isAppFirewallURLRequested (HttpServletRequest request, HttpServletResponse response)
    {
        String url = request.getRequestURI();
        if (url != null && url.contains ("/zsec/appfirewall"))
        {
            return handleAppFirewallURL (request, response);
        }
        return false;
    }

    /**
     * Handles App Firewall URL requests such as learned data cleaning and data population URLs there by writing back the appropriate response to the client
     *
     * @param request
     * @param response
     * @return boolean
     *
     * true  - if the URL identified and responses sent back to client
     * false - if not identified and no response written
     */
    private static boolean handleAppFirewallURL (HttpServletRequest request, HttpServletResponse response)
    {
        String url = request.getRequestURI();
        if (LEARNED_DATA_POPULATION_URL.equalsIgnoreCase (url))
        {
            try
            {
                ResourceFirewall provider = Util.getSecurityFilterProperties ().getAppFirewallProvider ();
                // initialize resource firewall
                Util.initResourceFirewall (provider);

                disableAppFirewallLearnMode ();
                if (Util.isFileStorageImplementation (provider))
                {
                    provider.populateAppFirewallRules ();
                }
                else {
                    cleanLearnedDatasFromMemory ();
                    storeTheLearnedDataToMemory (provider.populateAppFirewallRules (SecurityFilterProperties.getServiceName ()));
                }
                response.getWriter ().println (ResponseTemplate.getDataPopulationSuccessResponse ());
            }
            catch (Exception ex)
            {
                try
                {
                    response.getWriter ().println (ResponseTemplate.getDataPopulationErrorResponse (ex));
                }
                catch (IOException e) { //No-Op
                }

                LOGGER.log (Level.SEVERE, "Unable to populate the app firewall rule data Reason : \n " + ex);
            }
            finally
            {
                enableAppFirewallLearnMode ();
            }
            return true;
        }
        else if (LEARNED_DATA_CLEANING_URL.equalsIgnoreCase (url))
        {
            try
            {
                cleanLearnedDatasFromMemory ();
                response.getWriter ().println (ResponseTemplate.getLearnedDataCleaningSuccessResponse ());
            }
            catch (IOException ex)
            {
                try
                {
                    response.getWriter ().println (ResponseTemplate.getLearnedDataCleaningErrorResponse (ex));
                }
                catch (IOException e) { //No-Op
                }

                LOGGER.log (Level.SEVERE, "Unable to clean the app firewall rule data from memory Reason : \n" + ex);
            }
            return true;
        }
        return false;
    }

    /**
     * Clean the App Firewall learned datas from memory
     */
    private static void cleanLearnedDatasFromMemory()
    {
        for (SecurityFilterProperties filterProperties : SecurityFilterProperties.FILTER_INSTANCES.values ())
        {
            for (URLRule urlRule : filterProperties.getAllURLRule ())
            {
                for (ActionRule actionRule : urlRule.getAllActionRule ())
                {
                    actionRule.getAppFirewallActionRule ().cleanAppFirewallLearnedDatas ();
                }
            }
        }
    }

    /**
     * Parses the security xml files and writes the App Firewall rules of each URL into
     * security*.xml.orig and security*.xml.misc files
     *
     */
    public static void populateAppFirewallRules ()
    {
        for(String context : SecurityFilterProperties.getServiceWebContexts ()) {
            context = Util.getContextName(context);
        SecurityFilterProperties filterProperties = SecurityFilterProperties.FILTER_INSTANCES.get (context);
        if (filterProperties == null)
        {
            continue;
        }
        List<File> securityFiles = filterProperties.getSecurityConfigFiles ();
        List<SecurityXML> configFiles = securityFiles.size () > 0 ? new ArrayList<SecurityXML> () : Collections.emptyList ();
        for (File file : securityFiles)
        {
            String fileName = file.getName ();
            if (FILEEXCLUDES.contains (fileName))
            {
                continue;
            }
            try
            {
                configFiles.add (SecurityXML.parse (file.getCanonicalPath ()));
            }
            catch (Exception e)
            {
                LOGGER.log (Level.WARNING, "Error occured while parsing xml file : {0} , reason : \n " + e, new Object[]{file.getPath (), e});
            }
        }
        Collection<URLRule> allURLRule = filterProperties.getAllURLRule ();

        //Writes the app firewall rules into the security .orig file
        populateAppFirewallRule (allURLRule, configFiles, ".orig", ALL);
        //Writes the app firewall rules into the security .misc file
        populateAppFirewallRule (allURLRule, configFiles, ".misc", FILE);
    }
}

    /**
     * Populates the App Firewall rule to the security xml file. Write the populated file in file path .orig/.misc
     *
     * @param allURLRule
     * @param configFiles
     * @param fileExtension
     * @param xmlType
     */
    private static void populateAppFirewallRule(Collection<URLRule> allURLRule, List<SecurityXML> configFiles, String fileExtension, int xmlType)
    {

        for (URLRule urlRule : allURLRule)
        {
            for (ActionRule actionRule : urlRule.getAllActionRule ())
            {
                if (actionRule.getAppFirewallActionRule ().isAppFirewallRuleExists ())
                {
                    for (SecurityXML configFile : configFiles)
                    {
                        //Replaces the URL node to appropriate position
                        replaceUrl (actionRule, configFile, actionRule.getAppFirewallActionRule ().toXMLString(xmlType));
                    }
                }
            }
        }
        // Updates and writes the xml to file
        for (SecurityXML configFile : configFiles)
        {
            try
            {
                configFile.write (configFile.getDocumentPath () + fileExtension);
                configFile.reset ();
            }
            catch (IOException e)
            {
                configFile.reset ();
                LOGGER.log (Level.SEVERE, "Unable to write file into disk Reason: \n " + e);
            }
            catch (Exception e)
            {
                LOGGER.log (Level.SEVERE, "Unable to reset xml document Reason: \n " + e);
            }
        }
    }

    /**
     * Replaces the Xml string to the given ActionRule in secucrity xml file.
     *
     * @param actionRule - ActionRule of a URL
     * @param parser - SecurityXML instance of the app firewall rule contained context document
     * @param xmlStr - string type xml
     */
    private static void replaceUrl(ActionRule actionRule, SecurityXML parser, String xmlStr)
    {
        String operationParam = actionRule.getOperationParam ();
        String operationValue = actionRule.getOperationValue ();
        String path = actionRule.getPath ();
        Element url = null;
        try
        {
            if (SecurityUtil.isValid (operationParam) && SecurityUtil.isValid (operationValue))
            {
                url = parser.findUrlNode (path, operationParam, operationValue);
            }
            else
            {
                url = parser.findUrlNode (path);
            }
            if (url != null)
            {
                String sourceXML = XMLUtil.nodeToString (url);
                int i = -1;
                if ((i = sourceXML.indexOf ("</url>")) == -1)
                {
                    i = sourceXML.lastIndexOf ('/');
                    xmlStr = sourceXML.substring (0, i) + ">" + xmlStr + "</url>";
                }
                else {
                    xmlStr = sourceXML.substring (0, i) + xmlStr + "</url>";
                }
                parser.replaceUrl (url, xmlStr);
            }
            else {
                LOGGER.log (Level.FINE, "Cannot find this url : {0} in file {1}", new String[]{Util.getUniquePathValue (actionRule), parser.getDocumentPath ()});
            }
        }
        catch (Exception e)
        {
            LOGGER.log (Level.WARNING, "Error occuring while finding given action rule : {0}  from security xml file : {1}. Reason: \n " + e, new Object[]{actionRule, parser.getDocumentPath ()});
        }
    }

    /**
     * Get App Firewall rule population URL
     *
     * @return String
     */
    static String getLearnedDataPopulationURL ()
    {
        return LEARNED_DATA_POPULATION_URL;
    }

    /**
     * Get App Firewall learned data cleaning URL
     *
     * @return String
     */
    static String getLearnedDataCleaningURL ()
    {
        return LEARNED_DATA_CLEANING_URL;
    }

    /**
     * Disables App Firewall learn mode for each context that has it enabled and remembers those contexts
     */
    private static void disableAppFirewallLearnMode()
    {
        for (String context : SecurityFilterProperties.FILTER_INSTANCES.keySet ())
        {
            SecurityFilterProperties filterProperties = SecurityFilterProperties.FILTER_INSTANCES.get (context);
            if (filterProperties.isAFLearningModeEnabled ())
            {
                filterProperties.disableAppFirewallLearnMode ();
                learnModeEnabledContexts.add (context);
            }
        }
    }

    /**
     * Enables the App Firewall learn mode again for the contexts that had it enabled
     */
    private static void enableAppFirewallLearnMode()
    {
        for (String context : SecurityFilterProperties.FILTER_INSTANCES.keySet ())
        {
            if (learnModeEnabledContexts.contains (context))
            {
                SecurityFilterProperties filterProperties = SecurityFilterProperties.FILTER_INSTANCES.get (context);
                filterProperties.enableAppFirewallLearnMode ();
            }
        }
        learnModeEnabledContexts = new ArrayList<String> ();
    }

    /**
     * Stores the learned data of the given configuration xml into memory and populates the rules to the security xml files
     *
     * @param configurations
     * @throws SAXException
     * @throws IOException
     */
    private static void storeTheLearnedDataToMemory(String configurations) throws SAXException, IOException
    {
        if(configurations != null) {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Element rootElement = builder.parse(new ByteArrayInputStream(configurations.getBytes())).getDocumentElement();
            configMap.clear();
            NodeList contextConfigList = rootElement.getElementsByTagName("context");
            if (contextConfigList.getLength() > 0) {
                for (int i = 0; i < contextConfigList.getLength(); i++) {
                    Element securityConfigElem = (Element) contextConfigList.item(i);
                    String contextName = securityConfigElem.getAttribute("name");
                    configMap.put(contextName, securityConfigElem);
                }
            }
            for (String contextPath : SecurityFilterProperties.getServiceWebContexts()) {
                String contextName = Util.getContextName(contextPath);
                if (configMap.containsKey(contextName)) {
                    Element securityConfig = configMap.get(contextName);
                    NodeList urlConfigList = securityConfig.getElementsByTagName("url");
                    if (urlConfigList.getLength() > 0) {
                        for (int i = 0; i < urlConfigList.getLength(); i++) {
                            Element urlElement = (Element) urlConfigList.item(i);
                            String uniqueURL = urlElement.getAttribute("path");
                            AppFirewallActionRule rule = Util.getActionRule(uniqueURL).getAppFirewallActionRule();
                            NodeList dbConfigList = urlElement.getElementsByTagName("table");
                            if (dbConfigList.getLength() > 0) {
                                for (int j = 0; j < dbConfigList.getLength(); j++) {
                                    Element dbElement = (Element) dbConfigList.item(j);
                                    DBAccessRule dbAccessRule = new DBAccessRule(dbElement);
                                    rule.addDBAccessControlRule(dbAccessRule);
                                }
                            }
                            NodeList fileConfigList = urlElement.getElementsByTagName("hdd");
                            if (fileConfigList.getLength() > 0) {
                                for (int j = 0; j < fileConfigList.getLength(); j++) {
                                    Element fileElement = (Element) fileConfigList.item(j);
                                    FileAccessRule fileAccessRule = new FileAccessRule(fileElement);
                                    rule.addFileAccessControlRule(fileAccessRule);
                                }
                            }
                            NodeList urlAccessConfigList = urlElement.getElementsByTagName("internal-url");
                            if (urlAccessConfigList.getLength() > 0) {
                                for (int j = 0; j < urlAccessConfigList.getLength(); j++) {
                                    Element urlAccessElement = (Element) urlAccessConfigList.item(j);
                                    URLAccessRule urlAccessRule = new URLAccessRule(urlAccessElement);
                                    rule.addURLAccessControlRule(urlAccessRule);
                                }
                            }
                            NodeList urlExtAccessConfigList = urlElement.getElementsByTagName("external-url");
                            if (urlExtAccessConfigList.getLength() > 0) {
                                for (int j = 0; j < urlExtAccessConfigList.getLength(); j++) {
                                    Element urlAccessElement = (Element) urlExtAccessConfigList.item(j);
                                    URLAccessRule urlAccessRule = new URLAccessRule(urlAccessElement);
                                    rule.addURLAccessControlRule(urlAccessRule);
                                }
                            }
                            NodeList zfsAccessConfigList = urlElement.getElementsByTagName("zfs");
                            if (zfsAccessConfigList.getLength() > 0) {
                                for (int j = 0; j < zfsAccessConfigList.getLength(); j++) {
                                    Element zfsAccessElement = (Element) zfsAccessConfigList.item(j);
                                    ZFSAccessRule zfsAccessRule = new ZFSAccessRule(zfsAccessElement);
                                    rule.addZFSAccessControlRule(zfsAccessRule);
                                }
                            }
                            NodeList dfsAccessConfigList = urlElement.getElementsByTagName("dfs");
                            if (dfsAccessConfigList.getLength() > 0) {
                                for (int j = 0; j < dfsAccessConfigList.getLength(); j++) {
                                    Element dfsAccessElement = (Element) dfsAccessConfigList.item(j);
                                    DFSAccessRule dfsAccessRule = new DFSAccessRule(dfsAccessElement);
                                    rule.addDFSAccessControlRule(dfsAccessRule);
                                }
                            }
                            NodeList smtpAccessConfigList = urlElement.getElementsByTagName("smtp");
                            if (smtpAccessConfigList.getLength() > 0) {
                                for (int j = 0; j < smtpAccessConfigList.getLength(); j++) {
                                    Element smtpAccessElement = (Element) smtpAccessConfigList.item(j);
                                    SMTPAccessRule smtpAccessRule = new SMTPAccessRule(smtpAccessElement);
                                    rule.addSMTPAccessControlRule(smtpAccessRule);
                                }
                            }
                        }
                    }
                }
            }
        }
        populateAppFirewallRules ();
    }
}
