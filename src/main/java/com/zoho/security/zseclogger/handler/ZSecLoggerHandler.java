/*
 * Base class that loads the XML configuration and posts log data through one LogAPI instance
 * created when the class loads. A subclass constructor calls init, which opens the given file or
 * the default classpath resource and parses its root element. It passes that element to the
 * subclass's initMetaData, then records the file name. trigger posts Map data as a map and
 * anything else as its string form, under the handler's logType and the shared logService.
 */
package com.zoho.security.zseclogger.handler;

import com.zoho.logs.logclient.logger.LogAPI;
import com.zoho.logs.manager.agent.AgentConf;
import com.zoho.security.zseclogger.ZSecLoggerException;
import com.zoho.security.zseclogger.ZSecLoggerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * This class is Loggerfactory super class of all Eventlogger and Appverselogger
 * classes. this class act's as Configurable class to configure metadata Files
 * configured by developers of this zseclogger.
 * 
 */
public abstract class ZSecLoggerHandler {
    public static final Logger LOGGER = Logger.getLogger(ZSecLoggerHandler.class.getName());
    /**
     * These are static and shared by every handler. The last initLogAPIConfigurations to set
     * logService wins.
     */
    static String logService = null;
    static LogAPI logAPI = null;

    String logType = null;
    InputStream stream = null;
    String fileName;

    static {
        // Runs once when the class loads. On any failure, including errors such as a missing
        // class, logAPI stays null and every trigger logs SEVERE instead of posting.
        try {
            logService = AgentConf.globalConf.getServiceName();
            logAPI = new LogAPI();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while initializing the LogAPI instance : {0}", e.getMessage());
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while initializing the servicename/LogAPI instance : {0}", e.getMessage());
        }
    }

    /**
     * Initialize metadata by reading the configuration file
     * 
     * @param configFile
     *     Configuration file with the metadata; when null the default file is
     *     loaded from the context ClassLoader
     */
    void init(File configFile) {
        // This default name is recorded as fileName when the classpath resource is used.
        String filename = "zseclogger-metadata.xml";
        try {
            if (configFile == null) {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                stream = classLoader.getResourceAsStream("zseclogger-metadata.xml");
                LOGGER.log(Level.INFO, "zseclogger-metadata.xml Successfully loaded from ClassLoader");
            } else {
                filename = configFile.getName();
                LOGGER.log(Level.INFO, configFile.getName() + " File loaded from directory :: {0}", configFile.getPath());
                stream = new FileInputStream(configFile);
            }
            Element root = ZSecLoggerUtil.getRootElement(stream);
            initMetaData(root);
            // Set only after initMetaData returns, so a subclass reading fileName during
            // initMetaData sees null.
            setFileName(filename);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception Occured while Initiating Event Logger MetaData : exception " + e);
            // Only the message is kept, so callers lose the original exception type and stack
            // trace.
            throw new ZSecLoggerException(e.getMessage());
        } finally {
            try {
                // stream is an instance field; it is closed here whether parsing succeeded or not,
                // and a failure to close is only logged.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, " Exception Occured while closing Stream: exception " + e);
            }
        }
    }

    public static String getLogService() {
        return logService;
    }

    /**
     * Send data to Log-central.
     */
    public void trigger(Object data) {
        if (data != null) {
            try {
                if (logAPI != null) {
                    // The unchecked cast assumes the map's keys are strings.
                    if (data instanceof Map<?, ?>) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) data;
                        logAPI.log(this.logType, logService, map);
                    } else {
                        logAPI.log(this.logType, logService, data.toString());
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Log API instance is not initialized. Please check the exception trace of initialization exception");
                }
            } catch (Exception e) {
                throw new ZSecLoggerException("Unable to push the log " + e.getMessage());
            }
        }
    }

    /**
     * Called by init once loading succeeds; the handlers quote fileName in errors for unconfigured
     * names.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public abstract void initMetaData(Element root);

}
