/*
 * Loads app firewall settings from a properties file into per-instance regex lists and class-wide
 * thread pool sizes. The static block sets a default path under the conf folder of the server.home
 * system property. The constructor may replace that shared path with a file under WEB-INF named by
 * a filter init parameter, then loads it. loadProperties reads the file and initializeProperties
 * applies each known key. Because the thread sizes are static, any later load that sets those keys
 * changes them for every instance.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.appfirewall.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;

public class AppFirewallProperties
{
    private static final Logger LOGGER = Logger.getLogger (AppFirewallProperties.class.getName ());

    /**
     * Shared by all instances: once a constructor sets it from the init parameter, any later
     * loadProperties(null) reads that file.
     */
    private static String propertyFilePath = null;

    /**
     * Passed to String.split, so it is treated as a regex; the default splits on each single
     * space.
     */
    private String patternDelimiter  = " ";

    private Properties properties = new Properties ();

    private List<Pattern> filePatternList = new ArrayList<Pattern>();

    private List<String> filePatternStringList = new ArrayList<String> ();

    private List<Pattern> urlPatternList = new ArrayList<Pattern>();

    private List<String> urlPatternStringList = new ArrayList<String> ();

    /**
     * Static defaults of 10 threads and 100 queued tasks hold unless a loaded file sets
     * af.maxthread.size or afthread.queue.size; AppFirewallThreadExecutor reads them without an
     * instance.
     */
    private static int afMaxThreadSize = 10;

    private static int afThreadQueueSize = 100;

    static {


        String serverHome = System.getProperty ("server.home");

        // Without server.home the path stays null, and a constructor with no init parameter loads
        // nothing.
        if(serverHome != null){

            try {

                propertyFilePath = new File (serverHome).getCanonicalPath ()+"/conf/appfirewall.properties";

            } catch (IOException e) {

                LOGGER.log (Level.WARNING, "IO Exception occurred while initializing appfirewall property file path . Server home : {0} & Reason : \n"+e, serverHome);
            }

        }

    }


    public AppFirewallProperties (FilterConfig filterConfig) throws Exception {

        String appFirewallConfigPath = filterConfig.getInitParameter("appfirewall-config-file");
        // The init parameter is resolved relative to WEB-INF; for example "conf/af.properties"
        // becomes <webapp>/WEB-INF/conf/af.properties.
        String webContextPath = filterConfig.getServletContext ().getRealPath ("WEB-INF") + File.separator;
        if(appFirewallConfigPath != null){

            File appFirewallConfigFile = new File (webContextPath+appFirewallConfigPath );

            if(appFirewallConfigFile.exists ()) {

                propertyFilePath = appFirewallConfigFile.getCanonicalPath ();

            } else {

                // A configured but missing file fails construction instead of falling back to the
                // server.home default.
                throw new RuntimeException ("App Firewall configuration file is not available in the path : "+appFirewallConfigPath);

            }
        }

        loadProperties (propertyFilePath);

    }

    /**
     * Returns null when Util supplies no SecurityFilterProperties.
     */
    public static AppFirewallProperties getInstance () {

        SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties ();

        if(filterProperties != null ){

            return filterProperties.getAppFirewallProperties ();
        }
        return null;
    }



    /**
     * A null path falls back to propertyFilePath, and a missing file is skipped silently. Load or
     * parse errors are logged, not thrown, so keys applied before the failure stay in effect. Each
     * call appends to the pattern lists rather than replacing them.
     */
    public void loadProperties (String path)
    {
        if(path == null){
            path = propertyFilePath;
        }
        if(path != null ) {
            File appFirePropFile = new File (path);

            if (appFirePropFile.exists ())
            {
                FileInputStream propStream = null;
                try
                {
                    propStream = new FileInputStream (appFirePropFile);
                    properties.load (propStream);
                    initializeProperties ();
                }
                catch (Exception ex) {

                    // Logs propertyFilePath, which can differ from the path actually read when one
                    // was passed in.
                    LOGGER.log (Level.SEVERE, "Exception occurred while initializing appfirewall properties from : {0} & Reason : \n " + ex, propertyFilePath);

                }
                finally {
                    if(propStream != null){
                        try { propStream.close (); } catch (IOException e) { //No-Op
                        }
                    }

                }
            }
        }
    }

    private void initializeProperties ()
    {
        // The delimiter is read first so that it governs how the two pattern keys below are split.
        if(properties.containsKey ("pattern.delimiter"))
        {
            patternDelimiter = properties.getProperty ("pattern.delimiter");
        }

        if(properties.containsKey ("filepath.pattern"))
        {
            setFilePathPattern (properties.getProperty ("filepath.pattern"));
        }

        if(properties.containsKey("url.remotepath.pattern"))
        {
            setURLRemotePathPattern (properties.getProperty("url.remotepath.pattern"));
        }
        if(properties.containsKey("afthread.queue.size"))
        {
            // A non-numeric value throws NumberFormatException, which loadProperties catches;
            // af.maxthread.size is then not applied.
            afThreadQueueSize = Integer.parseInt (properties.getProperty("afthread.queue.size"));
        }

        if(properties.containsKey("af.maxthread.size"))
        {
            afMaxThreadSize = Integer.parseInt (properties.getProperty ("af.maxthread.size"));
        }

    }

    private void setFilePathPattern (String patternStr)
    {
        if(SecurityUtil.isValid (patternStr))
        {
            // Each piece becomes its own regex; for example "a.* b.*" yields two patterns, and its
            // raw text is kept in the matching string list.
            String [] patterns = patternStr.split (patternDelimiter);

            for(String pattern : patterns)
            {
                filePatternStringList.add (pattern);
                filePatternList.add (Pattern.compile (pattern));
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Pattern> getFilePathPatternList ()
    {
        return filePatternList;
    }

    public List<String> getFilePathPatternStringList () {

        return filePatternStringList;
    }

    private void setURLRemotePathPattern (String patternStr)
    {
        if(SecurityUtil.isValid (patternStr))
        {
            String [] patterns = patternStr.split (patternDelimiter);

            for(String pattern : patterns)
            {
                urlPatternStringList.add (pattern);
                urlPatternList.add (Pattern.compile (pattern));
            }
        }
    }

    public List<Pattern> getURLRemotePathPatternList ()
    {
        return urlPatternList;
    }

    public List<String> getURLRemotePathPatternStringList () {

        return urlPatternStringList;
    }

    public static int getAppFirewallThreadQueueSize () {

        return afThreadQueueSize;

    }

    public static int getAppFirewallMaxThreadSize () {

        return afMaxThreadSize;

    }
}
